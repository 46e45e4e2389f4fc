/*
 * Moves a defender unit from its spawn to an assigned post, then holds it there facing its king.
 * followNormalPath drives the walk in phases. goTo turns each target into direction calls and
 * snaps positions within 2 units, so the exact-equality arrival test can pass.
 * checkMovingCollisions moves the post beside any own-team structure covering it. After arrival,
 * speed is zero and chasing is allowed, and refreshOriginalDestination restores the first post
 * when handed the structure that displaced it.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.structure.HallOfDefenders;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Utils;

public abstract class Defender extends CharacterAI {
	/**
	 * Both flags are set together on arrival and cleared together by refreshOriginalDestination,
	 * and hasReachedFinalDestination needs both.
	 */
	private boolean positionXReached = false;
	private boolean positionYReached = false;
	private float realDestinationY;
	/**
	 * Working post, which may have been moved beside a structure; the Final pair keeps the post
	 * computed in the constructor so it can be restored.
	 */
	private float realDestinationX;
	private float realDestinationYFinal;
	private float realDestinationXFinal;
	public Structure hasBeenObstructed = null;
	/**
	 * Speed taken from stats at construction and put back into stats.speed when the original post
	 * is restored, since arrival sets it to 0.
	 */
	private float speed;
	/**
	 * Index into team.defenders, whose slot is cleared on death.
	 */
	private short id;
	private boolean hasReachedCorridor = true;
	private boolean hasReachedYcorridor = true;
	private Rectangle destinationRectangle;
	protected Defender() {}
	
	public Defender(Vector2 position, Stats stats, Bow bow, Team team, Vector2 destination, short id) {
		super(position.cpy(), stats, bow, team);
		realDestinationY = destination.y;
		// Shifts the target left by 25, so a destination x of 100 gives a post at 75.
		realDestinationX = destination.x - 26 + 1;
		realDestinationXFinal = realDestinationX;
		realDestinationYFinal = realDestinationY;
		speed = stats.speed;
		this.id = id;
		// A 52 by 52 box centred on the post: with a post at (75, 200) it spans x 49 to 101 and y
		// 174 to 226.
		destinationRectangle = new Rectangle(realDestinationX-26, realDestinationY-26, 52, 52);
	}
	
	@Override
	protected void followNormalPath() {
		if(!hasReachedFinalDestination()) {
			if(!hasReachedCorridor) {
				if(Game.map.mapBean.isHorizontal()) {
					destination.y = Game.map.getHeight()/2f;
				}
				else {
					destination.x = Game.map.getWidth()/2f;
				}
			}
			else if(!hasReachedYcorridor) {
				// Realignment phase after a restore: on horizontal maps only x is steered, until
				// it matches the post exactly; on vertical maps only y is steered, and the other
				// axis keeps its previous target.
				if(Game.map.mapBean.isHorizontal()) {
					destination.x = realDestinationX;
					if(position.x==realDestinationX)
						hasReachedYcorridor = true;
				}
				else {
					destination.y = realDestinationY;
					if(position.y==realDestinationY)
						hasReachedYcorridor = true;
				}
			}
			else {
				// An axis that is being retried toward another point keeps that point instead of
				// the post.
				if(!isTryingAnotherDestinationY) {
					destination.y = realDestinationY;
				}
				if(!isTryingAnotherDestinationX) {
					destination.x = realDestinationX;
				}
				//Reached destination
				if(!isMoving() && (!isTryingAnotherDestinationY && !isTryingAnotherDestinationX) && realDestinationX==position.x
						&& realDestinationY==position.y) {
					positionXReached = true;
					positionYReached = true;
					stopAutoMoving();
					// Zero speed also triggers the hitbox pinning below, and only
					// refreshOriginalDestination undoes it.
					stats.speed = 0;
					lookAt(Utils.tmp2().set(team.kingPosition));
					turn();
				}
			}
		}
		else {
			//Keeps the pathfinding hitbox in place while the defender is immobile
			if(stats.speed==0) {
				// Pins the hitbox 10 units right of the position on each call while the unit is
				// parked.
				hitbox.x = position.x+13-3f;
				hitbox.y = position.y;
			}
		}
	}
	
	protected boolean hasReachedFinalDestination() {
		return positionXReached&&positionYReached;
	}
	
	@Override
	public void setChased(Entity target) {
		//Can't chase anything until it has reached its destination
		if(hasReachedFinalDestination()) {
			super.setChased(target);
		}
	}
	
	@Override
	protected void checkMovingCollisions(float delta) {
		if(!hasReachedFinalDestination()) {
			// Rebuilt on each call because the post may have moved on the previous call, so a
			// shifted post that still overlaps a structure is moved again.
			destinationRectangle.set(realDestinationX-26, realDestinationY-26, 52, 52);
			for(Structure s:Game.entityHandler.structureList) {
				if(s.team==team) {
					if(s.getHitbox().overlaps(destinationRectangle)) {
						// When several structures overlap, the last one in the list sets both the
						// recorded obstruction and the new post.
						hasBeenObstructed = s;
						// The side depends on which half of the map the current movement target
						// lies in: the left half puts the post 5 to 40 units past the structure's
						// right edge, the right half 5 to 40 units before its left edge.
						if(destination.x<Game.map.getWidth()/2) {
							realDestinationX = s.getHitbox().getX()+s.getHitbox().getWidth()+MathUtils.random(
								5, 40);
						}
						else {
							realDestinationX = s.getHitbox().getX()-MathUtils.random(5, 40);
						}
						// The lower half puts it 10 to 30 units above the top edge, the upper half
						// 5 to 40 units below the bottom edge.
						if(destination.y<Game.map.getHeight()/2) {
							realDestinationY = s.getHitbox().getY()+s.getHitbox().getHeight()+MathUtils.random(
								10, 30);
						}
						else {
							realDestinationY = s.getHitbox().getY()-MathUtils.random(5, 40);
						}
					}
				}
			}
			// Skipped entirely after arrival, so a parked defender runs no movement collision
			// checks.
			super.checkMovingCollisions(delta);
		}
	}
	
	@Override
	protected void goTo(Vector2 destination) {
		//Snaps to the destination when close enough
		if(Math.abs(destination.x-position.x)<2) {
			position.x = destination.x;
			velocity.x = 0;
		}
		if(Math.abs(destination.y-position.y)<2) {
			position.y = destination.y;
			velocity.y = 0;
		}

		// If either target coordinate is exactly 0, no direction call is made, and velocity keeps
		// whatever the snapping left.
		if (destination.x != 0 && destination.y != 0) {
			if (destination.x > position.x)
				goRight();
			else if (destination.x < position.x)
				goLeft();
			else
				velocity.x = 0;
			
			if (destination.y > position.y)
				goUp();
			else if (destination.y < position.y)
				goDown();
			else
				velocity.y = 0;
		}
	}
	
	@Override
	protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
		// Subclasses override this to return their own sheet.
		return null;
	}
	
	@Override
	public void die(Character killer, boolean askedFromServer) {
		super.die(killer, askedFromServer);
		// Runs offline, or online only when the server confirms the death; otherwise the id slot
		// and the halls are left unchanged.
		if(!Game.isOnline||askedFromServer) {
			//Frees the id
			team.defenders[id] = false;
			//Restarts building creation at HallOfDefenders
			for(Structure s:Game.entityHandler.structureList) {
				if(s.team==team&&s instanceof HallOfDefenders) {
					HallOfDefenders hall = (HallOfDefenders) s;
					// Halls that are already building are left alone, so their current build is
					// not restarted.
					if(!hall.isBuilding()) {
						hall.restartBuilding();
					}
				}
			}
		}
	}
	
	public void refreshOriginalDestination(Structure s) {
		// Only the structure recorded as the obstruction triggers a restore; any other structure
		// is ignored.
		if(hasBeenObstructed==s) {
			realDestinationX = realDestinationXFinal;
			realDestinationY = realDestinationYFinal;
			positionXReached = false;
			positionYReached = false;
			stats.speed = this.speed;
			hasBeenObstructed = null;
			// Forces the realignment phase, so the unit lines up on one axis before heading to the
			// post.
			hasReachedYcorridor = false;
		}
	}
	
	@Override
	protected void goBackToNormalPath() {
		
	}
	
	@Override
	public void drawDebug(ShapeRenderer debugRenderer) {
		super.drawDebug(debugRenderer);
		//This circle represents the final destination of the defender
		debugRenderer.setColor(Color.MAGENTA);
		debugRenderer.begin(ShapeRenderer.ShapeType.Line);
		// Drawn 12 units up and right of the post. The color is set back to white before end, so
		// later shapes drawn with this renderer are not magenta.
		debugRenderer.circle(realDestinationX+12, realDestinationY+12, 12);
		debugRenderer.setColor(Color.WHITE);
		debugRenderer.end();
	}
	
	
}
