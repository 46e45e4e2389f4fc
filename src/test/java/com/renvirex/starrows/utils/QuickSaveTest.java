/*
 * Each test starts a match with the third hero bean and the green faction and plays it briefly;
 * the quicksave file is deleted afterwards. The first test uses the pause button and "Save and
 * exit", then checks the file, the menu screen and its resume button. The second changes gold and
 * level, saves, returns to the menu and resumes with Gdx.app reporting Desktop. It then checks
 * that teams, king hp, gold, level, timer, heroes and structures come back, and that team
 * references point at the reloaded teams.
 */
package com.renvirex.starrows.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.HeroAI;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.structure.Structure;

/**
 * The quicksave: "Save and exit" of the pause menu writes it, and "Resume last game" reopens the
 * match where it was left.
 */
class QuickSaveTest extends HeadlessTest {

    @BeforeEach
    void startMatch() {
        Matches.start(BeansLists.getInstance().heroBeanList.get(2), Faction.GREEN, (short) 5);
        // Advances the match before each test starts.
        Matches.play(2);
    }

    @AfterEach
    void deleteQuicksave() {
        // Removing the save keeps one test's quicksave from offering a resume in another.
        Gdx.files.local(Const.SAVE_FILE).delete();
    }

    @Test
    void saveAndExitOfThePauseMenuWritesTheQuicksaveAndOffersToResumeIt() {
        MainState mainState = Matches.mainState();
        Matches.click(Game.getGameGUI().getPauseButton());
        // The pause menu's buttons are looked up only once the game is in pause mode.
        assertTrue(Game.isPauseMode());

        Matches.click(Matches.button(Game.getGameGUI().stage, "Save and exit"));

        assertTrue(Gdx.files.local(Const.SAVE_FILE).exists());
        assertSame(mainState.menu, mainState.getScreen());
        // The result is unused, so only the button lookup itself is exercised.
        Matches.button(mainState.menu.getStage(), "Resume last game");
    }

    @Test
    void resumeLastGameReopensTheMatchWhereItWasLeft() {
        Game.player.gold = 1234;
        // Five level-ups, so the saved level differs from a fresh match.
        for (int i = 0; i < 5; i++) {
            Game.player.levelUpXp();
        }
        int level = Game.player.getLevel();
        // The timer is kept exactly, and is compared with plain equality after the reload.
        float timer = Game.timer;
        int structures = Game.entityHandler.structureList.size;
        int heroes = Game.entityHandler.heroList.size;
        Team enemy = Game.teams.get(1);
        int enemyKingHp = enemy.king.stats.hpCur;
        Utils.saveLastGame();
        MainState mainState = Matches.mainState();
        // Back to the menu, whose stage holds the resume button.
        mainState.setScreen(MainState.STATE.MENU);

        // As on desktop, where every resize rebuilds the game's widgets.
        Application headless = Gdx.app;
        // Only getType is answered here, as Desktop; every other call goes to the headless
        // application.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? ApplicationType.Desktop : method.invoke(headless, args));
        try {
            Matches.click(Matches.button(mainState.menu.getStage(), "Resume last game"));
        } finally {
            Gdx.app = headless;
        }

        assertInstanceOf(Game.class, mainState.getScreen());
        assertEquals(2, Game.teams.size);
        // A different object with the same id shows that the team was rebuilt from the save, not
        // left over.
        assertNotSame(enemy, Game.teams.get(1));
        assertEquals(enemy.id, Game.teams.get(1).id);
        assertEquals(enemyKingHp, Game.teams.get(1).king.stats.hpCur);
        // The king must point at the rebuilt team, not at the old one.
        assertSame(Game.teams.get(1), Game.teams.get(1).king.team);
        assertEquals(1234, Game.player.gold);
        assertEquals(level, Game.player.getLevel());
        // The label shows one more than getLevel: a getLevel of 5 displays "6".
        assertEquals(Integer.toString(level + 1), Game.getGameGUI().xpLabel.getText().toString());
        assertEquals(timer, Game.timer);
        assertEquals(heroes, Game.entityHandler.heroList.size);
        assertInstanceOf(HeroAI.class, Game.teams.get(1).getHeroCommander());
        assertEquals(structures, Game.entityHandler.structureList.size);
        // Every structure's and hero's team must be the exact Team object held in Game.teams, not
        // a separate copy.
        for (Structure s : Game.entityHandler.structureList) {
            assertSame(Game.teams.getById(s.team.id), s.team);
        }
        for (Hero h : Game.entityHandler.heroList) {
            assertSame(Game.teams.getById(h.getTeam().id), h.getTeam());
        }
        Matches.play(1);
        // After Matches.play(1), the timer must be one above its saved value, within 0.1. This
        // shows the resumed match runs on from where it was saved.
        assertEquals(timer + 1, Game.timer, 0.1f);
    }
}
