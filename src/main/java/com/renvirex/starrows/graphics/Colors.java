package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.Color;

/**
 * Colors the game uses besides libGDX's own. They are shared instances, only read or copied.
 */
public class Colors {

    /** Team color of the strongest AI enemies. */
    public static final Color DARK_RED = new Color(0.55f, 0f, 0f, 1f);
    public static final Color HALF_TRANSPARENT = new Color(1f, 1f, 1f, 0.5f);
    public static final Color QUART_TRANSPARENT = new Color(1f, 1f, 1f, 0.25f);
    /** Tint of hidden units and their bows. */
    public static final Color HIDDEN_COLOR = new Color(1f, 1f, 1f, 0.35f);
    public static final Color DARK_PINK = new Color(0.8f, 0.1f, 0.5f, 1f);
    public static final Color DARK_GREEN = new Color(0f, 0.6f, 0f, 1f);
    /** Tint of the clouds layer in the desert weather. */
    public static final Color DESERT = new Color(0.95f, 0.8f, 0.55f, 0.5f);
    public static final Color LIGHT_RED = new Color(1f, 0.5f, 0.5f, 1f);
    public static final Color LIGHT_GREEN = new Color(0.5f, 1f, 0.5f, 1f);
    public static final Color PURPLE = new Color(0.5f, 0f, 0.5f, 1f);

    private Colors() {
    }
}
