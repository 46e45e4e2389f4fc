/*
 * Steers one character along a list of waypoints and runs an optional one-shot callback when the
 * last one is reached. A caller stores a path with setMapPath and optionally a Callable with
 * setCallable, then calls followCurrentPath repeatedly while hasPath is true. Each call points the
 * character's destination at the first waypoint and drops that waypoint once it counts as reached.
 * Only offline games or the host advance the path, and an online host sends each new destination
 * out through the client.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.multiplayer.Client;

import java.util.concurrent.Callable;

public class PathFinder {

    private Character character;
    private transient boolean pathStructureCheck = false;
    /**
     * Kept as the same array passed to setMapPath, so removing waypoints here also shrinks the
     * caller's array.
     */
    private transient Array<Vector2> path;
    /**
     * Runs once when the final waypoint is consumed, then is cleared.
     */
    private transient Callable callable;
    public transient boolean computing = false;

    private PathFinder(){}

    public PathFinder(Character character) {
        this.character = character;
    }

    public void followCurrentPath() {
        // Expects hasPath() to be true, because path.first() needs a non-empty path.
        if(!Game.isOnline || Game.isHost()) {
            Vector2 destinationCell = path.first();
            // The destination is rewritten and sent only when the waypoint differs, so repeated
            // calls toward the same waypoint send nothing.
            if (character.destination.x != destinationCell.x || character.destination.y != destinationCell.y) {
                character.destination.x = destinationCell.x;
                character.destination.y = destinationCell.y;
                if (Game.isOnline && Game.isHost()) {
                    Client.getInstance().sendDestinationAI(character, character.position, character.destination);
                }
            }
            // A waypoint inside a structure counts as reached at once. Otherwise the squared
            // distance must be below speed times 7; speed 30 gives 210, roughly 14.5 units.
            boolean isInStructure = Game.entityHandler.structureContains(character.destination);
            //Near?
            if(isInStructure || character.centerPosition.dst2(character.destination) < character.stats.speed * 7) {
                //Update path
                path.removeIndex(0);

                //Destination reached
                if(path.size == 0) {
                    // The path is cleared before the callback runs, so hasPath() already reports
                    // false inside it.
                    path = null;
                    //Call event completed
                    if(callable != null) {
                        try {
                            callable.call();
                        } catch (Exception e) {
                            // A failing callback is only printed, and callable is still cleared
                            // afterwards.
                            e.printStackTrace();
                        }
                    }
                    callable = null;
                    // A HeroAI also has optiTimer set to 2 on arrival.
                    if (character instanceof HeroAI)
                        ((HeroAI) character).optiTimer = 2;
                }
            }
        }
    }

    public boolean hasPath() {
        return path != null && path.size > 0;
    }

    public void setMapPath(Array<Vector2> path) {
        this.path = path;
    }

    public void removeFirstPath() {
        if(hasPath()) {
            path.removeIndex(0);
        }
    }

    public void drawDebug(ShapeRenderer debugRenderer) {
        if(hasPath()) {
            //Debug Path
            debugRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // Draws a segment of width 2 between each pair of consecutive waypoints and an X of
            // size 5 at the start of each pair, so the final waypoint gets no X.
            for(int i = 0; i < path.size - 1; i++) {
                Vector2 v1 = path.get(i);
                Vector2 v2 = path.get(i + 1);
                debugRenderer.rectLine(v1, v2, 2);
                debugRenderer.x(v1, 5);
            }
            debugRenderer.end();
        }
    }

    public void setCallable(Callable callable) {
        this.callable = callable;
    }
}
