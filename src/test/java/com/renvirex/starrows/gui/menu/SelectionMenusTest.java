/*
 * Drives the single-player map selection screen and the hero selection screen that follows it by
 * clicking their widgets. openTeamWindow turns custom rules on and returns the AI slot's window,
 * and select and apply choose an item and press the window's button. The tests then check the
 * Start button's state, the screen that is shown, the AI team's commander and faction, and how
 * many button sounds are played. After each test, any Cancel button on the map selection stage is
 * clicked, which leaves custom rules.
 */
package com.renvirex.starrows.gui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.sound.SoundManager;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.SoundPlayer;

/**
 * The single-player map selection with its custom rules, and the hero selection that follows it.
 */
class SelectionMenusTest extends HeadlessTest {

    private MainState mainState;
    private Stage stage;

    @BeforeEach
    void openMapSelection() {
        mainState = Matches.mainState();
        mainState.setScreen(MainState.STATE.MAP_SELECTION);
        stage = Matches.stage(mainState.getScreen());
    }

    @AfterEach
    void leaveCustomRules() {
        for (TextButton button : Matches.find(Matches.stage(mainState.mapSelection).getRoot(), TextButton.class, new Array<TextButton>())) {
            if (button.getText().toString().equals("Cancel")) {
                Matches.click(button);
            }
        }
    }

    @Test
    void startWorksAgainOnceCustomRulesWithoutAnOpponentAreCancelled() {
        Window window = openTeamWindow();
        // Picking "Empty" for the only opponent slot must disable Start until custom rules are
        // cancelled.
        select(window, "Empty");
        Matches.click(apply(window));
        assertTrue(Matches.button(stage, "Start").isDisabled());

        Matches.click(Matches.button(stage, "Cancel"));
        Matches.click(Matches.button(stage, "Start"));

        assertTrue(mainState.getScreen() instanceof HeroSelectionMenu);
    }

    @Test
    void theHeroAndBlessingAppliedInATeamWindowAreTheTeamsAtStart() {
        // The hero box starts at Random.
        Window window = openTeamWindow();
        select(window, "Sun");
        // With "Sun" selected and the first slider set to 11, the AI team at start must have WHITE
        // as its faction and the last bean of heroBeanList as its commander.
        Matches.find(window, Slider.class, new Array<Slider>()).first().setValue(11);
        Matches.click(apply(window));
        Matches.click(Matches.button(stage, "Start"));

        Team ai = mainState.getTeams().get(1);
        assertSame(BeansLists.getInstance().heroBeanList.peek(), ai.commanderBean);
        assertEquals(Faction.WHITE, ai.faction);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aHeroPickedAfterSeveralVisitsPlaysTheButtonSoundOnce() throws ReflectiveOperationException {
        // The hero selection is visited twice through Start, Back and Start before a hero is
        // picked.
        Matches.click(Matches.button(stage, "Start"));
        Matches.click(Matches.button(Matches.stage(mainState.getScreen()), "Back"));
        Matches.click(Matches.button(stage, "Start"));
        List<HeroBean> heroes = Matches.find(Matches.stage(mainState.getScreen()).getRoot(), List.class, new Array<List>()).first();
        AtomicInteger sounds = new AtomicInteger();
        // The sound manager's private soundPlayer is swapped through reflection for a counter and
        // restored in the finally block.
        Field player = SoundManager.class.getDeclaredField("soundPlayer");
        player.setAccessible(true);
        Object before = player.get(MainState.getSoundManager());
        player.set(MainState.getSoundManager(), new SoundPlayer() {
            @Override
            public void play(Sound sound, float volume) {
                sounds.incrementAndGet();
            }

            @Override
            public void onDestroy() {
            }
        });
        try {
            // The index flips between 0 and 1, so the selection always changes. Exactly one sound
            // must be played even though the menu was shown twice.
            heroes.setSelectedIndex(heroes.getSelectedIndex() == 0 ? 1 : 0);
        } finally {
            player.set(MainState.getSoundManager(), before);
        }

        assertEquals(1, sounds.get());
    }

    /** Turns custom rules on and opens the window of the AI slot. */
    private Window openTeamWindow() {
        Matches.click(Matches.button(stage, "Custom Rules"));
        Matches.click(Matches.button(stage, "AI #1"));
        // Returns the first visible window under the stage root, which is the one the AI slot
        // button opened.
        for (Window window : Matches.find(stage.getRoot(), Window.class, new Array<Window>())) {
            if (window.isVisible()) {
                return window;
            }
        }
        throw new AssertionError("no team window");
    }

    /** The window's only button. */
    private static Button apply(Window window) {
        return Matches.find(window, Button.class, new Array<Button>()).first();
    }

    /** Selects the item shown as text in the first select box of the window that lists it. */
    @SuppressWarnings("unchecked")
    private static void select(Window window, String text) {
        // Items are matched by their toString text, and the first match in any select box of the
        // window is selected.
        for (SelectBox<Object> box : Matches.find(window, SelectBox.class, new Array<SelectBox>())) {
            for (Object item : box.getItems()) {
                if (item.toString().equals(text)) {
                    box.setSelected(item);
                    return;
                }
            }
        }
        throw new AssertionError("no item " + text);
    }
}
