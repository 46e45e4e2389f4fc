package com.renvirex.starrows;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.CharacterAI;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.utils.Utils;

public class Waypoint {

	private String id;
	public Rectangle rectangle;
	/** Ids of the Waypoint accessible after this one. */
	private String[] next;
	/** Ids of the Waypoint accessible before this one. */
	private String[] previous;
	public Array<Team> entrances;
	public ALIGNEMENT alignement;

	public enum ALIGNEMENT {
		NONE, VERTICAL, HORIZONTAL;
	}

	private Vector2 center;

	/**
	 * center is only computed by the other constructor. A Waypoint built here throws on
	 * getCenterX/getCenterY.
	 */
	public Waypoint() {	}

	public Waypoint(Rectangle rectangle, String id, String[] next, String[] previous, ALIGNEMENT alignement) {
		this.rectangle = rectangle;
		this.id = id;
		this.next = next;
		this.previous = previous;
		this.alignement = alignement;
		// Computed once, so later changes to rectangle do not move the center.
		center = rectangle.getCenter(new Vector2());
	}

	/**
	 * @return A random position in the rectangle, keeping a 5 pixel margin from its edges.
	 */
	public Vector2 getDestination() {
		// The 5-pixel margin holds only when width and height are at least 10. For example, a
		// width of 100 gives an x between x+5 and x+95.
		return Utils.tmp().set(
			rectangle.x + 5 + MathUtils.random(rectangle.width - 10),
			rectangle.y + 5 + MathUtils.random(rectangle.height - 10));
	}

	public Waypoint getNextWaypoint() {
		if (next == null) return null;
		// MathUtils.random(int) includes its bound, so every index can be picked. A null entry
		// marks a dead end and yields null.
		String nextWaypointId = next[MathUtils.random(next.length - 1)];
		if (nextWaypointId == null) return null;
		return Game.map.waypoints.get(nextWaypointId);
	}

	public Waypoint getPreviousWaypoint() {
		if (previous == null) return null;
		String previousWaypointId = previous[MathUtils.random(previous.length - 1)];
		if (previousWaypointId == null) return null;
		return Game.map.waypoints.get(previousWaypointId);
	}

	public float getCenterX() {
		return center.x;
	}

	public float getCenterY() {
		return center.y;
	}

	/**
	 * Add team to entrance array of the Waypoint
	 */
	public void addTeam(Team team) {
		if (entrances == null) {
			entrances = new Array<Team>(2);
		}
		entrances.add(team);
	}

	public String getId() {
		return id;
	}

	/**
	 * Go to a random enemy base entrance and return true, if successful.
	 *
	 * @return	True if successful. False otherwise
	 */
	public boolean goToRandomEnemyBaseEntrance(CharacterAI character) {
		if (entrances != null) {
			// Random order of entrances
			entrances.shuffle();
			for (Team entrance : entrances) {
				// Go to the first enemy base found whose king is alive
				if (entrance.king.isAlive() && !character.team.isOnTheSameAllianceAs(entrance)) {
					Vector2 currentDestination = entrance.king.getPosition();
					character.setDestination(currentDestination);
					return true;
				}
			}
		}
		return false;
	}
}
