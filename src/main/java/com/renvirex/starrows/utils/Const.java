package com.renvirex.starrows.utils;

import com.badlogic.gdx.graphics.Color;

/**
 * Game-wide constants; the debug flags below must stay false outside test sessions.
 */
public final class Const {  // NOSONAR

  //STATIC VALUES
  public static final int BASE_RESOLUTION_WIDTH = 480, BASE_RESOLUTION_HEIGHT = 800;
  public static final int MINIMUM_HEIGHT = 320, MINIMUM_WIDTH = 240;
  public static final int MENU_TITLE_PADDING = 40;

  //DEBUG
  public static final boolean DEBUG = false;
  /**
   * Never leave it on true, it is for test sessions only.
   */
  public static final boolean CHEATS_ENABLED = false;
  public static final boolean DEBUG_MENU = false, DEBUG_PATH = false;
  public static final boolean DEBUG_AI_HERO = false, FAST_DEFENDERS = false;
  public static final boolean DEBUG_ONLINE_TO_LOCAL = false;
  public static final boolean DEMO = false;
  public static final boolean LOG = false;
  /**
   * Use it to force a hero for testing.
   */
  public static final int FORCE_HERO = -1;

  //Texts
  public static final float VERSION = 6.8f;
  /**
   * Rounds to one decimal: 6.8 stays 6.8, while 6.85 would give round(68.5) = 69, so 6.9.
   */
  public static final float ROUNDED_VERSION = (float)Math.round(VERSION*10)/10;                      // = 6.8
  public static final String VERSION_FLAVOUR = "";
  public static final String SAVE_FILE = "quicksave.aro";
  public static final String HISTORIC_FILE = "historic.aro";

  /**
   * libGDX Color is mutable and this instance is shared, so callers must copy it before changing
   * it.
   */
  public static final Color SHADOW_COLOR = new Color(0, 0, 0, 0.5f);

}
