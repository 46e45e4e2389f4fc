package com.renvirex.starrows.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public final class Global { // NOSONAR
  public static int width, height;
  public static boolean isSmallRes;
  public static boolean fastforward = false;
  public static boolean debugCharacterlist = false, debugStructures = false;

  /**
   * Shared scratch vector; its value is not kept between callers.
   */
  public static Vector2 tmp = new Vector2(); // Temporary vector that can be used in a way for computations.

  private static float computedZoom = 0f;

  /**
   * Fetches the zoom level while optimizing its use. The value is computed once, so it is not refreshed when the
   * window is resized.
   * @return zoom level
   */
  public static float computeZoom() {
    // Zero means not yet computed. isSmallRes must be set before the first call, since the result
    // is cached.
    if(computedZoom == 0) {
      int diviser = 4;
      if(Global.isSmallRes) {
        diviser = (int) (diviser*1.5);
      }
      // Example: a 480x800 screen gives (1 + 1) / 4 = 0.5; with small resolution the divisor is 6,
      // giving 0.33.
      computedZoom =  (Const.BASE_RESOLUTION_WIDTH/ (float) Gdx.graphics.getWidth() + Const.BASE_RESOLUTION_HEIGHT/ (float) Gdx.graphics.getHeight()) /diviser;
    }
    return computedZoom;
  }
}
