/*
 * Checks lane walking and chasing of AI soldiers by driving one unit frame by frame in a freshly
 * started match. Each test places SoldierBasic units by hand and advances them through step, which
 * updates only the given unit and the projectiles and then re-sorts the entity list. The
 * assertions read the soldier's pathfinding position, chase target and destination, and compare
 * distances to both teams' kingPosition values.
 */
package com.renvirex.starrows.entity;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.utils.BeansLists;

/**
 * Lane walking and chasing of the AI units, in a real offline game on the benchmark map (the
 * first map of maps.json): team 1 against an AI team 2. Only the units under test and the
 * projectiles are updated, so nothing else moves or spawns.
 */
class CharacterAITest extends HeadlessTest {

    /**
     * A fixed frame of one sixtieth of a second, so frame counts convert to game time: 60 * 60
     * frames is one minute and 60 * 10 frames is ten seconds.
     */
    private static final float DELTA = 1 / 60f;

    @BeforeEach
    void startGame() {
        Matches.start(BeansLists.getInstance().heroBeanList.get(0), null, (short) 5);
    }

    @Test
    void soldierAtItsEntranceWalksTheWaypointsTowardTheEnemy() {
        Team team = Game.teams.get(0);
        Waypoint entrance = team.entrances.first();
        SoldierBasic soldier = new SoldierBasic(new Vector2(entrance.getCenterX() - 13, entrance.getCenterY() - 3), team);
        Game.entityHandler.add(soldier);
        Vector2 enemyKing = Game.teams.get(1).kingPosition;
        // Both distances are taken before the soldier moves and serve as baselines for the
        // direction checks after the loop.
        float ownKingToEntrance = team.kingPosition.dst(entrance.getCenterX(), entrance.getCenterY());
        float entranceToEnemy = enemyKing.dst(entrance.getCenterX(), entrance.getCenterY());

        Waypoint reached = null;
        // The loop ends on the first frame the soldier's pathfinding position lies inside a
        // waypoint other than its entrance, or after 3600 frames. The entrance is skipped because
        // the soldier starts inside or next to it.
        for (int frame = 0; frame < 60 * 60 && reached == null; frame++) {
            step(soldier);
            for (Waypoint w : Game.map.waypoints.values()) {
                if (w != entrance && w.rectangle.contains(soldier.getPathfindingPosition())) {
                    reached = w;
                }
            }
        }

        assertNotNull(reached, "the soldier never reached another waypoint");
        // The reached waypoint must lie farther from the soldier's own king than the entrance
        // does, and the soldier must now be closer to the enemy king than the entrance was, so it
        // walked away from home toward the enemy.
        assertTrue(team.kingPosition.dst(reached.getCenterX(), reached.getCenterY()) > ownKingToEntrance);
        assertTrue(enemyKing.dst(soldier.getPathfindingPosition()) < entranceToEnemy);
    }

    @Test
    void soldierChasesAndHitsAnEnemyInChaseRangeThenGoesBackToItsLane() {
        Vector2 middle = new Vector2(Game.map.getWidth() / 2f, Game.map.getHeight() / 2f);
        SoldierBasic soldier = new SoldierBasic(middle.cpy(), Game.teams.get(0));
        Game.entityHandler.add(soldier);
        step(soldier);
        // Out of the 60 px attack radius, inside the chase range.
        SoldierBasic enemy = new SoldierBasic(middle.cpy().add(100, 0), Game.teams.get(1));
        Game.entityHandler.add(enemy);

        boolean chased = false;
        // Runs at most 600 frames and stops as soon as the enemy has lost any hit points. chased
        // stays true once any frame had the enemy as the chase target.
        for (int frame = 0; frame < 60 * 10 && enemy.stats.hpCur == enemy.stats.hpMax; frame++) {
            step(soldier);
            chased |= soldier.getChased() == enemy;
        }
        assertTrue(chased, "the soldier never chased the enemy");
        assertTrue(enemy.stats.hpCur < enemy.stats.hpMax, "the enemy was never hit");
        assertSame(enemy, soldier.getChased());

        // The enemy is moved to twice the chase range farther away, and its hitbox is refreshed
        // because the position was changed directly. One frame must then be enough for the soldier
        // to drop the chase.
        enemy.getPosition().add(soldier.getChaseRange() * 2, 0);
        enemy.refreshHitboxFromPosition();
        step(soldier);

        assertNull(soldier.getChased());
        boolean backToLane = false;
        // A destination inside any waypoint's rectangle counts as being back on a lane.
        for (Waypoint w : Game.map.waypoints.values()) {
            backToLane |= w.rectangle.contains(soldier.getDestination());
        }
        // A lane waypoint, or the enemy King when that waypoint is the enemy base entrance.
        backToLane |= soldier.getDestination().equals(Game.teams.get(1).king.getPosition());
        assertTrue(backToLane, "the soldier is not heading back to its lane");
    }

    /**
     * One frame: the unit, then the projectiles, then the depth sort the closest-enemy scan needs.
     */
    private static void step(Character unit) {
        // The unit moves first, so a shot it fires in this frame is updated in the same frame.
        unit.update(DELTA);
        Array<com.renvirex.starrows.entity.Entity> entities = Game.entityHandler.entities;
        // The loop walks backwards so that removeIndex does not shift an element that has not been
        // visited yet. A dead projectile is freed only after it has left the list.
        for (int i = entities.size - 1; i >= 0; i--) {
            if (entities.get(i) instanceof Projectile) {
                Projectile p = (Projectile) entities.get(i);
                p.update(DELTA);
                if (!p.isAlive()) {
                    entities.removeIndex(i);
                    p.free();
                }
            }
        }
        entities.sort(Game.entityHandler.entityComparator);
    }
}
