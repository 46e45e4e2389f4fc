/*
 * Exercises MainState from launch to play: create() on a new MainState, the New Game path clicked
 * through the map, hero and blessing menus, and the benchmark played to its end. The last two
 * tests use the shared MainState from Matches.mainState(), so each must leave it on a screen the
 * next can switch from.
 */
package com.renvirex.starrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.desktop.DesktopActionResolver;
import com.renvirex.starrows.desktop.DesktopSoundPlayer;
import com.renvirex.starrows.entity.team.Blessing;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;

/**
 * The application's screens as MainState joins them: the main menu after create(), a new game
 * through the map, hero and blessing menus, and the benchmark.
 */
class MainStateTest extends HeadlessTest {

    @Test
    void createOpensTheMainMenu() {
        // The shared MainState is created first, so the instance check below proves getInstance
        // follows the one created last.
        Matches.mainState();
        MainState mainState = new MainState(new DesktopActionResolver(), new DesktopSoundPlayer());
        mainState.create();

        assertSame(mainState.menu, mainState.getScreen());
        assertSame(mainState, MainState.getInstance());
    }

    @Test
    @SuppressWarnings("unchecked")
    void newGameStartsTheMatchOnTheChosenMapWithTheChosenHeroAndBlessing() {
        MainState mainState = Matches.mainState();
        // The shared MainState may still show a screen left by an earlier test.
        mainState.setScreen(MainState.STATE.MENU);
        Matches.click(Matches.button(mainState.menu.getStage(), "New Game"));
        assertSame(mainState.mapSelection, mainState.getScreen());

        Stage maps = Matches.stage(mainState.getScreen());
        // The first SelectBox in drawing order is taken as the map list; the raw Array type is why
        // unchecked warnings are suppressed.
        SelectBox<MapBean> mapList = Matches.find(maps.getRoot(), SelectBox.class, new Array<SelectBox>()).first();
        MapBean map = mapList.getItems().peek();
        mapList.setSelected(map);
        Matches.click(Matches.button(maps, "Start"));

        Stage heroes = Matches.stage(mainState.getScreen());
        List<HeroBean> heroList = Matches.find(heroes.getRoot(), List.class, new Array<List>()).first();
        // Index 2 needs at least three heroes in the list, as index 1 below needs two blessings.
        HeroBean hero = heroList.getItems().get(2);
        heroList.setSelected(hero);
        Matches.click(Matches.button(heroes, "Play as"));

        Stage blessings = Matches.stage(mainState.getScreen());
        List<Blessing> blessingList = Matches.find(blessings.getRoot(), List.class, new Array<List>()).first();
        Blessing blessing = blessingList.getItems().get(1);
        blessingList.setSelected(blessing);
        Matches.click(Matches.button(blessings, "Begin"));

        assertInstanceOf(Game.class, mainState.getScreen());
        assertSame(map, Game.map.mapBean);
        assertSame(hero, Game.player.getHeroBean());
        assertSame(blessing.faction, Game.player.team.faction);
        // The player's team always gets id 1, and the loop below requires every other team to be
        // AI.
        assertEquals(1, Game.player.team.id);
        for (Team team : Game.teams) {
            assertSame(team, team.king.team);
            assertTrue(team == Game.player.team || team.isAi(), team.toString());
        }
    }

    @Test
    void benchmarkPlaysAnAiOnlyMatchToItsEnd() {
        MainState mainState = Matches.mainState();
        mainState.setScreen(MainState.STATE.BENCHMARK);
        // Entered directly without menus; the player exists but is not alive, so only the AI
        // plays.
        assertTrue(Game.isBenchmarkMode());
        assertFalse(Game.player.isAlive());
        Team team1 = Game.teams.get(0);
        Team team2 = Game.teams.get(1);
        assertTrue(team1.isAi() && team2.isAi());

        // Four world updates a frame: a frame of 0.08 s advances the timer by 0.32 s.
        Matches.play(Game.BENCHMARK_DURATION / 4f + 1);

        assertTrue(Game.isBenchmarkOver());
        // Both sides still have soldiers and no king fell, so the benchmark ended on its duration,
        // not by a victory.
        assertTrue(Matches.soldiers(team1) > 0 && Matches.soldiers(team2) > 0);
        assertFalse(Game.victory || Game.defeat);
        assertInstanceOf(Game.class, mainState.getScreen());
        // Returns to the menu so the shared MainState is ready for the next test.
        mainState.setScreen(MainState.STATE.MENU);
    }
}
