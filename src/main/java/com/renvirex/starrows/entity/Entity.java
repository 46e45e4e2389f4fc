/*
 * Base for anything placed in the world: subclasses provide position, team, hitbox, damage
 * handling and drawing. This class tracks whether the entity is alive and finds which characters
 * are chasing it.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Renderable;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.projectile.ProjectileFactory;

public abstract class Entity implements Renderable {
	protected boolean alive = true;
	public abstract Vector2 getPosition();
	public abstract void update(float delta);
	public abstract Team getTeam();
	public boolean isAlive() {
		return alive;
	}
	
	public void die() {
		alive = false;
	}
	public abstract Vector2 getCenterPosition();
	//Shared list reused by getAttackers()
	static Array<Character> attackers;
	public abstract Vector2 getPathfindingPosition();
	public abstract Rectangle getHitboxTarget();
	
	public abstract void receiveDamage(final Character attacker, int damageDealt,
	                                   float arrowToEntityAngle, ProjectileFactory.TYPE projectileType);
	public abstract void draw(SpriteBatch batch, boolean isHidden);
	public abstract void drawWaterReflection(SpriteBatch batch);
	/**
	 * Returns whether this entity is above something.
	 */
	public boolean isAbove() {
		return false;
	}
	/**
	 * By default any attacker may target the entity; subclasses can refuse.
	 */
	public boolean canBeAttacked(Entity attacker) {
		return true;
	}
	
	protected Entity() {}
	
	/**
	 * Returns the single static list, which is cleared and refilled on every call for any entity,
	 * so the next call overwrites an earlier result; finish using a result before calling again.
	 * Characters are matched by the identity of their chased target.
	 */
	public Array<Character> getAttackers() {
		if(attackers==null) {
			attackers = new Array<Character>();
		}
		else {
			attackers.clear();
		}
		for(Character c : Game.entityHandler.characterList) {
			if(c.getChased()==this)
				attackers.add(c);
		}
		return attackers;
	}
	
	
	public King getKing() {
		return getTeam().king;
	}
}
