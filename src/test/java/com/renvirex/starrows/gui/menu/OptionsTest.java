/*
 * Checks that settings survive a restart, using the skillBtnBottomRight flag of the Save
 * singleton. One test changes it through the options screen's select box and leaves with Back; the
 * other sets it directly and leaves through Exit. Each test then calls Matches.restartSave and
 * reads the flag from the new Save instance.
 */
package com.renvirex.starrows.gui.menu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.utils.Save;

/**
 * A setting changed in the options menu is written when leaving it, and the settings are written
 * when the game is left through Exit; both are read back at the next launch.
 */
class OptionsTest extends HeadlessTest {

    @AfterEach
    void restoreTheSetting() {
        // The flag is put back to true and saved after each test, so the value written by a test
        // does not carry into later tests.
        Save.getInstance().skillBtnBottomRight = true;
        Save.getInstance().save();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSettingChangedInTheOptionsIsKeptAfterARestart() {
        MainState mainState = Matches.mainState();
        mainState.setScreen(MainState.STATE.MENU);
        Matches.click(Matches.button(mainState.menu.getStage(), "Options"));
        Save before = Save.getInstance();
        // Only the select box whose items include "Top Left" is changed. The test expects that
        // choice to clear skillBtnBottomRight.
        for (SelectBox<String> box : Matches.find(Matches.stage(mainState.getScreen()).getRoot(), SelectBox.class, new Array<SelectBox>())) {
            if (box.getItems().contains("Top Left", false)) {
                box.setSelected("Top Left");
            }
        }
        Matches.click(Matches.button(Matches.stage(mainState.getScreen()), "Back"));
        assertSame(mainState.menu, mainState.getScreen());

        Matches.restartSave();

        // A different Save instance shows the settings were read back rather than kept in memory.
        assertNotSame(before, Save.getInstance());
        assertFalse(Save.getInstance().skillBtnBottomRight);
    }

    @Test
    void exitSavesTheSettingsAndClosesTheGame() {
        MainState mainState = Matches.mainState();
        mainState.setScreen(MainState.STATE.MENU);
        Save.getInstance().skillBtnBottomRight = false;
        Application app = Gdx.app;
        AtomicBoolean exited = new AtomicBoolean();
        // Gdx.app is replaced by a proxy that records exit instead of ending the process and
        // forwards every other call to the real application. The finally block puts the real one
        // back even if the click throws.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("exit")) {
                        exited.set(true);
                        return null;
                    }
                    return method.invoke(app, args);
                });
        try {
            Matches.click(Matches.button(mainState.menu.getStage(), "Exit"));
        } finally {
            Gdx.app = app;
        }

        assertTrue(exited.get());
        Matches.restartSave();
        assertFalse(Save.getInstance().skillBtnBottomRight);
    }
}
