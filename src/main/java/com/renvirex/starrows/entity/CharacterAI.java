package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.Structure;

/**
 * Base of every unit the game steers by itself. It walks the map's waypoints toward the enemy
 * bases, or follows its followed character, chases the closest enemy within its chase range and
 * goes back to its lane when that enemy gets too far. Offline or on the host only; clients just
 * move to the destinations and chases they receive.
 */
public abstract class CharacterAI extends Character {
    private static final int CHASE_RANGE = 200;
    private static final int FOLLOW_DISTANCE = 40;

    /** Closest enemy found by the last once-a-second scan. */
    protected Entity closestEntity;
    public Character followedCharacter;
    public boolean goStraighToKing;
    public boolean isPromoted;
    protected boolean isTryingAnotherDestinationX;
    protected boolean isTryingAnotherDestinationY;
    /** The waypoint the unit is walking to. Null until the first one is picked, or after a load. */
    private transient Waypoint waypoint;
    /** The last destination given by setDestination, restored once a collision detour is over. */
    private Vector2 wantedDestination = new Vector2();

    protected CharacterAI() {}

    public CharacterAI(Vector2 position, Stats stats, Bow bow, Team team) {
        super(position, stats, bow, team);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (!alive || (Game.isOnline && !Game.isHost())) {
            return;
        }
        if (chased != null) {
            if (!chased.isAlive() || !canAttackThisTarget(chased)) {
                getBackToPath();
            } else if (chased.getCenterPosition().dst2(centerPosition) > getChaseRange() * getChaseRange()) {
                goBackToNormalPath();
            }
        }
        if (chased == null) {
            followNormalPath();
        }
    }

    /**
     * Right after the closest enemy is refreshed: chase it if it is within the chase range.
     */
    @Override
    protected void doEachSeconds() {
        if (!Game.isOnline || Game.isHost()) {
            findFollowedCharacter();
            if (chased == null && closestEntity != null && closestEntity.isAlive() && canAttackThisTarget(closestEntity)
                    && closestEntity.getCenterPosition().dst2(centerPosition) <= getChaseRange() * getChaseRange()) {
                setChased(closestEntity);
            }
        }
    }

    /** The result is kept in closestEntity for the chase decision of doEachSeconds. */
    @Override
    public Entity getClosestEnemyEntity() {
        closestEntity = super.getClosestEnemyEntity();
        return closestEntity;
    }

    /**
     * Distance within which an enemy is chased, and beyond which the chase is given up.
     */
    public int getChaseRange() {
        return CHASE_RANGE;
    }

    /**
     * Movement while not chasing: stay near the followed character, else follow the current map
     * path, else walk the waypoints. At each waypoint reached, an enemy entrance sends the unit at
     * that King; otherwise it goes on to whichever of the next and previous waypoints is farther
     * from its own King.
     */
    protected void followNormalPath() {
        if (followedCharacter != null) {
            Vector2 target = followedCharacter.getPathfindingPosition();
            if (hitboxCenterPosition.dst2(target) > FOLLOW_DISTANCE * FOLLOW_DISTANCE) {
                if (!hasDestination() || destination.dst2(target) > FOLLOW_DISTANCE * FOLLOW_DISTANCE) {
                    setDestination(target);
                }
            } else if (isMoving()) {
                stopAutoMoving();
            }
        } else if (pathFinder.hasPath()) {
            pathFinder.followCurrentPath();
        } else if (waypoint == null) {
            waypoint = findClosestWaypoint(isInOwnBase ? team.entrances : Game.map.waypoints.values());
            if (waypoint != null) {
                goToWaypoint();
            }
        } else if (waypoint.rectangle.contains(hitboxCenterPosition)) {
            if (!waypoint.goToRandomEnemyBaseEntrance(this)) {
                Waypoint next = findForwardWaypoint();
                if (next != null) {
                    waypoint = next;
                    setDestination(waypoint.getDestination());
                }
            }
        } else if (!hasDestination()) {
            goToWaypoint();
        } else if (!isTryingAnotherDestinationX && !isTryingAnotherDestinationY) {
            setDestination(wantedDestination);
        }
    }

    /**
     * A dead followed character is replaced by the closest living hero of the team. Without one,
     * the unit keeps waiting for it to respawn.
     */
    protected void findFollowedCharacter() {
        if (followedCharacter != null && !followedCharacter.isAlive()) {
            float closest = Float.MAX_VALUE;
            for (Hero h : Game.entityHandler.heroList) {
                if (h.team == team && h.isAlive() && h.centerPosition.dst2(centerPosition) < closest) {
                    followedCharacter = h;
                    closest = h.centerPosition.dst2(centerPosition);
                }
            }
        }
    }

    /**
     * Gives up a chase whose target went out of the chase range.
     */
    protected void goBackToNormalPath() {
        getBackToPath();
    }

    /**
     * Drops the current target and heads back to the current waypoint, or to the enemy King when
     * that waypoint is an enemy entrance.
     */
    public void getBackToPath() {
        setChased(null);
        if (waypoint != null && followedCharacter == null) {
            goToWaypoint();
        }
    }

    /**
     * Reward for a notable kill: twice the max hp, fully healed, and half again the attack.
     */
    public void promote() {
        isPromoted = true;
        stats.hpMax *= 2;
        stats.hpCur = stats.hpMax;
        bow.addAttackMinMax(bow.attackMin / 2, bow.attackMax / 2);
        Game.particleManager.playLevelUp(this);
    }

    public void nullifyWaypoint() {
        waypoint = null;
    }

    /**
     * Copies the point. Online, the host sends it to the clients when it changes.
     */
    public void setDestination(Vector2 destination) {
        wantedDestination.set(destination);
        if (this.destination.x != destination.x || this.destination.y != destination.y) {
            this.destination.set(destination);
            if (Game.isOnline && Game.isHost()) {
                Client.getInstance().sendDestinationAI(this, position, this.destination);
            }
        }
    }

    /**
     * Marches straight on the closest living enemy King, along a map path.
     */
    public void goToKing() {
        goStraighToKing = true;
        King closest = null;
        for (int i = 0; i < Game.teams.size; i++) {
            Team t = Game.teams.get(i);
            if (!t.isOnTheSameAllianceAs(team) && t.king != null && t.king.isAlive()
                    && (closest == null || t.king.centerPosition.dst2(centerPosition) < closest.centerPosition.dst2(centerPosition))) {
                closest = t.king;
            }
        }
        if (closest != null) {
            Game.map.goTo(this, closest);
        }
    }

    private void goToWaypoint() {
        if (!waypoint.goToRandomEnemyBaseEntrance(this)) {
            setDestination(waypoint.getDestination());
        }
    }

    private Waypoint findForwardWaypoint() {
        Waypoint res = null;
        float farthest = team.kingPosition.dst2(waypoint.getCenterX(), waypoint.getCenterY());
        Waypoint[] candidates = {waypoint.getNextWaypoint(), waypoint.getPreviousWaypoint()};
        for (Waypoint w : candidates) {
            if (w != null && team.kingPosition.dst2(w.getCenterX(), w.getCenterY()) > farthest) {
                res = w;
                farthest = team.kingPosition.dst2(w.getCenterX(), w.getCenterY());
            }
        }
        return res;
    }

    private Waypoint findClosestWaypoint(Iterable<Waypoint> waypoints) {
        Waypoint res = null;
        float closest = Float.MAX_VALUE;
        for (Waypoint w : waypoints) {
            float dist = hitboxCenterPosition.dst2(w.getCenterX(), w.getCenterY());
            if (dist < closest) {
                res = w;
                closest = dist;
            }
        }
        return res;
    }

    /**
     * Probes the Y move, then the X move, against the structures of the base it stands in. On
     * overlap the blocked axis stops and the destination is pushed to the nearer side of the
     * structure, and the detour flags skip the plain wall sliding for this frame.
     */
    @Override
    protected void checkMovingCollisions(float delta) {
        isTryingAnotherDestinationY = false;
        isTryingAnotherDestinationX = false;
        if (isMoving() && isInAnyBase()) {
            hitbox.setY(position.y + velocity.y * delta);
            Rectangle touching = null;
            for (Structure r : Game.entityHandler.structuresByTeam.get(currentBase)) {
                if (r.getHitbox().overlaps(hitbox)) {
                    touching = r.getHitbox();
                    velocity.y = 0;
                    float left = touching.getX() - 16f;
                    float right = touching.getX() + touching.getWidth() + 16f;
                    if (Math.abs(destination.x - left) < Math.abs(destination.x - right)) {
                        destination.x = left;
                    } else {
                        destination.x = right;
                    }
                    isTryingAnotherDestinationX = true;
                    if (velocity.x < 0) {
                        velocity.x = -getSpeed();
                    } else if (velocity.x > 0) {
                        velocity.x = getSpeed();
                    }
                    stopWhenGoingTooFarX(destination);
                    break;
                }
            }
            hitbox.setY(position.y);
            hitbox.setX(position.x + 13f - 3f + velocity.x * delta);
            if (!isTryingAnotherDestinationX) {
                for (Structure r : Game.entityHandler.structuresByTeam.get(currentBase)) {
                    if (r.getHitbox().overlaps(hitbox)) {
                        touching = r.getHitbox();
                        velocity.x = 0;
                        float down = touching.getY() - 7f;
                        float up = touching.getY() + touching.getHeight() + 23f;
                        if (Math.abs(destination.y - down) < Math.abs(destination.y - up)) {
                            destination.y = down;
                        } else {
                            destination.y = up;
                        }
                        isTryingAnotherDestinationY = true;
                        if (velocity.y < 0) {
                            velocity.y = -getSpeed();
                        } else if (velocity.y > 0) {
                            velocity.y = getSpeed();
                        }
                        stopWhenGoingTooFarY(destination);
                        break;
                    }
                }
            }
            hitbox.setX(position.x + 13f - 3f);
        }
        if (!isTryingAnotherDestinationX && !isTryingAnotherDestinationY) {
            super.checkMovingCollisions(delta);
        }
    }
}
