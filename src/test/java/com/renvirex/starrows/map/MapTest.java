/*
 * Starts a fresh match before each test and checks the map in two ways. The first draws layer 1 at
 * VERY_HIGH graphics, then reads the private renderer by reflection to check what shader its batch
 * is left holding. The second has Gdx.app report Android and lets many characters call goTo toward
 * the enemy king at once. It runs the posted runnables on this thread until none is computing,
 * then compares each stored path with one from findPathTo. Gdx.app and the graphics setting are
 * shared statics, so each test puts them back in a finally block.
 */
package com.renvirex.starrows.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.PathFinder;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Save;

/**
 * The map of a running match: its layers as the game draws them, and the paths it finds for the
 * characters, on Android each on its own thread.
 */
class MapTest extends HeadlessTest {

    @BeforeEach
    void startMatch() {
        // Runs before every test, with the second hero bean and the blue faction.
        Matches.start(BeansLists.getInstance().heroBeanList.get(1), Faction.BLUE, (short) 5);
    }

    @Test
    void theWaterLayerAtVeryHighGraphicsLeavesTheMapsBatchWithoutTheWaterShader() throws Exception {
        Save.Graphics graphics = Save.getInstance().graphics;
        // The old setting is kept and restored in finally, so tests that share the Save singleton
        // keep theirs even if draw throws.
        Save.getInstance().graphics = Save.Graphics.VERY_HIGH;
        try {
            Game.map.draw(1, Game.camera);
        } finally {
            Save.getInstance().graphics = graphics;
        }

        // The renderer field is private to Map, so it is read through reflection.
        Field renderer = Map.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        // assertNotSame compares references only, so any other shader object, or null, passes.
        assertNotSame(MainState.getShaders().waterShader, ((OrthogonalTiledMapRenderer) renderer.get(Game.map)).getBatch().getShader());
    }

    @Test
    void charactersSearchingTogetherOnAndroidEachGetTheirOwnPath() throws Exception {
        // The match runs first so there are characters alive to walk.
        Matches.play(20);
        King target = Game.teams.get(1).king;
        Array<Character> walkers = new Array<>();
        for (Character c : Game.entityHandler.characterList) {
            if (c.isAlive() && c != target) {
                walkers.add(c);
            }
        }
        // More than four walkers, so several searches are in flight at the same time.
        assertTrue(walkers.size > 4);

        HeadlessApplication app = (HeadlessApplication) Gdx.app;
        // Only getType is answered here; every other call goes to the headless application. The
        // InvocationTargetException is unwrapped so callers see the real exception, not the
        // reflection wrapper.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getType")) {
                        return Application.ApplicationType.Android;
                    }
                    try {
                        return method.invoke(app, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        // The found path is private to PathFinder, so it is read through reflection.
        Field path = PathFinder.class.getDeclaredField("path");
        path.setAccessible(true);
        try {
            // Several bursts, as the AI asks again and again in a match.
            for (int round = 0; round < 20; round++) {
                for (Character c : walkers) {
                    Game.map.goTo(c, target);
                }
                // This thread renders here: it runs what the searches hand back.
                for (int i = 0; i < 500 && computing(walkers); i++) {
                    Thread.sleep(1);
                    app.executeRunnables();
                }
                for (Character c : walkers) {
                    assertFalse(c.getPathFinder().computing);
                    // The reference path is computed directly on this thread. Array equality
                    // compares the Vector2 points in order.
                    Array<Vector2> alone = Game.map.findPathTo(c.getPathfindingPosition(), target.getPathfindingPosition());
                    assertEquals(alone, path.get(c.getPathFinder()));
                }
            }
        } finally {
            // Restores the headless application even when an assertion fails.
            Gdx.app = app;
        }
    }

    /**
     * Returns true as soon as any walker's PathFinder is still flagged as computing, and false for
     * an empty list.
     */
    private static boolean computing(Array<Character> walkers) {
        for (Character c : walkers) {
            if (c.getPathFinder().computing) {
                return true;
            }
        }
        return false;
    }
}
