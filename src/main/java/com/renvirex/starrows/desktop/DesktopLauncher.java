package com.renvirex.starrows.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.Const;

/**
 * Desktop start: the game in a portrait LWJGL3 window with the desktop platform hooks.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Starrows");
        config.setWindowedMode(Const.BASE_RESOLUTION_WIDTH, Const.BASE_RESOLUTION_HEIGHT);
        // The VERY_HIGH graphics draw hidden units with depth tests, so the window keeps a depth buffer.
        config.setBackBufferConfig(8, 8, 8, 8, 16, 0, 0);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new MainState(new DesktopActionResolver(), new DesktopSoundPlayer()), config);
    }
}
