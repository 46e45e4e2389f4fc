/*
 * Flies a bolt in a straight line toward its target and damages characters it passes through, or,
 * when the owning hero spends the explosive active skill, detonates on contact or after a delay
 * and damages everything nearby. init fixes the flight direction and the explosive flag once, and
 * update then moves the bolt each frame, tests hits and ends it through die after a time limit.
 * Instances come from ProjectileFactory's pool and go back there in free, so init and die reset
 * all per-flight state.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;
import com.renvirex.starrows.structure.Structure;

public class ProjectileArba extends Projectile {

	private static final int SPEED = -500;
	private static Sprite spriteLoaded;
	private float timer;
	private Vector2 aim;
	/**
	 * Characters already damaged during this flight, compared by identity, so a character that
	 * stays under the bolt across several frames is hit only once; cleared in init and die because
	 * the object is pooled.
	 */
	private Array<com.renvirex.starrows.entity.Character> attacked = new Array<>();
	
	boolean isExplosive; 

	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/arrow_arba");
	}

	@Override
	public void init(com.renvirex.starrows.entity.Character owner, Entity target) {
		super.init(owner, target);
		// The direction runs from the target's center, shifted by half the sprite size, toward the
		// current position, so it points away from the target; the negative SPEED in update flips
		// it back. It is fixed here, so the bolt does not home.
		aim = position.cpy().sub(target.getCenterPosition().cpy().sub(sprite.getWidth()/2, sprite.getHeight()/2)).nor();
		sprite.setRotation(aim.angle());
		timer = 0;
		attacked.clear();
		sprite.setAlpha(1);
		isExplosive = false;
		
		// A hero owner using the explosive active skill makes this bolt explosive and consumes the
		// skill, so only this one bolt gets it.
		if (owner.bow.projectile != null && owner instanceof Hero) {
			Hero h = (Hero) owner;
			
			if (h.isUsingActiveSkill() && h.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.EXPLOSIVE ) {
				isExplosive = true;
				h.unloadActiveSkill();
			}
		}
		
		super.hasMaxLife = false;
	}
	
	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(ProjectileArba.spriteLoaded);
		sprite.setPosition(x, y);
		sprite.setScale(1f);
	}

	@SuppressWarnings("unlikely-arg-type")
	@Override
	public void update(float delta) {
		// target check
		if (target == null) {
			die();
			return;
		}
		
		// move the arrow
		velocity.x = aim.x * ProjectileArba.SPEED;
		// Each frame moves 500 × 0.6 = 300 units per second along the fixed aim.
		velocity.y = aim.y * ProjectileArba.SPEED;
		position.x += velocity.x * delta * 0.6f;
		position.y += velocity.y * delta * 0.6f;
		sprite.setPosition(position.x, position.y);

		// set type
		TYPE projectileType = getType();
		
		if (isExplosive) {
			// explode collateral arrow on place or target
			boolean forceExplosion =timer > 0.6f;
			if (target instanceof Structure) {
				owner.setChased(null);
			}
			initMultipleTargetsArray();

	       	// Detonation happens once the timer passes 0.6 seconds, or when the bolt's center
	       	// point falls inside the target's hitbox.
	       	if (forceExplosion || target.getHitboxTarget().contains(sprite.getBoundingRectangle().x + sprite.getBoundingRectangle().width / 2,
	       			position.y + sprite.getHeight() / 2)) {
	       		
	       		for (com.renvirex.starrows.entity.Character c : Game.findCloseCharacters(120, position)) {
	       			// dst2 is the squared distance, so 10000 means within 100 units of the bolt;
	       			// any character but the owner qualifies, with no team check.
	       			if (c != owner && c.getCenterPosition().dst2(position) < 10000) {
	       				characters.add(c);
	       			}
	       		}

	    		for (com.renvirex.starrows.entity.Character c : characters) {
	    			if (!Game.isOnline ) {
	    				// Offline the damage is applied directly, and online only the host sends
	    				// it through the server; characters take five times the fire damage,
	    				// structures below thirty times the bolt's own type damage.
	    				c.receiveDamage(owner, computeDamage(owner, c, aim.angle(), TYPE.FIRE) * 5, aim.angle()+180, TYPE.FIRE);
	    			} else if (Game.isHost()) {
	    				Server.getInstance().sendDamage(owner, c, computeDamage(owner, c, aim.angle(), TYPE.FIRE) * 5, aim.angle()+180, TYPE.FIRE);
	    			}
	    			
			    }
	    		// An exception while walking the structure list is printed, and the explosion
	    		// still plays and the bolt still dies.
	    		try {
	    			for (Structure s : Game.entityHandler.structureList) {
	    				if (s.getCenterPosition().dst2(position ) < 10000) {
		    				if (!Game.isOnline ) {
		    					s.receiveDamage(owner, computeDamage(owner, s, aim.angle(), projectileType) * 30, aim.angle()+180, projectileType);
		    				} else if (Game.isHost()) {
			    				Server.getInstance().sendDamage(owner, s, computeDamage(owner, s, aim.angle(), projectileType) * 30, aim.angle()+180, projectileType);
			    			}
	    				}
		    		}	
	    		} catch (GdxRuntimeException e) {
	    			e.printStackTrace();
	    		}

	    		// The effect sits at the sprite center pushed ahead by two frames of velocity.
	    		Game.particleManager.playExplosion(sprite.getX() + sprite.getWidth() / 2 + velocity.x * delta * 2f, sprite.getY() + sprite.getHeight() / 2 + velocity.y * delta * 2f);
				Game.getSoundManager().playExplosion();
	    		die();
	    		return;
	       	}
		}

		if (Game.entityHandler != null && Game.entityHandler.characterList != null ) {
			// add targets
			initMultipleTargetsArray();

			for (com.renvirex.starrows.entity.Character c : Game.findCloseCharacters(30, position)) {
				if (!attacked.contains(c, true) && !c.team.isOnTheSameAllianceAs(getTeam()))  {
				
					characters.add(c);
				}
			}
			
			for (com.renvirex.starrows.entity.Character c : characters ) {
	    		if (c.getHitboxTarget().contains(sprite.getBoundingRectangle().x + sprite.getBoundingRectangle().width / 2,
	    				position.y + sprite.getHeight() / 2)) {
	    			
	    			if (!Game.isOnline) {
	    				c.receiveDamage(owner, computeDamage(owner, c, aim.angle(), projectileType), aim.angle()+180, projectileType);
	    			} else {
	    				if (Game.isHost()) {
	    					Server.getInstance().sendDamage(owner, c, computeDamage(owner, c, aim.angle(), projectileType), aim.angle()+180, projectileType);
	    				}
	    			}
	    			// Recorded even on a non-host client that sent no damage, so this character is
	    			// not tested again during the flight.
	    			attacked.add(c);
	    		}
			}
		}
		
		// arrow destroy
		timer += delta;
		// Lifetime limit of 0.9 seconds; an explosive bolt is forced to detonate once the timer
		// passes 0.6.
		if (timer > 0.9) {
			die();
		}
	}
	
	@Override
	public void die() {
		attacked.clear();
		super.die();
	}
	
	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.arbaPool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.ARBA;
	}

}
