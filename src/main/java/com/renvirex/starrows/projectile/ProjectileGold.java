/*
 * Gold arrow with a particle trail that bounces between enemies: each die plays a hit sound and
 * effect, then either retargets an untouched enemy or really ends, with at most three hits in all.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

public class ProjectileGold extends ProjectileParticle {

	private static final short MAX_REACH = 3;
	private static Sprite spriteLoaded;
	private short reached;
	/**
	 * Earlier targets, compared by identity, so a bounce never returns to one; cleared in init for
	 * pool reuse.
	 */
	private transient Array<Entity> touched = new Array<Entity>(MAX_REACH);
	
	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/goldArrow");
	}
	
	ProjectileGold() {
		super(Game.particleManager.playGoldArrow());
	}

	@Override
	public void init(final com.renvirex.starrows.entity.Character owner, final Entity target) {
		super.init(owner, target);
		reached = 0;
		touched.clear();
		speedModifier = 0.7f;
	}
	
	@Override
	public void loadTransient() {
		float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(ProjectileGold.spriteLoaded);
        sprite.setPosition(x, y);
        particle = Game.particleManager.playGoldArrow();
	}
	
	@Override
	public void die() {
		Game.getSoundManager().playGoldArrowHit(position);
		Game.particleManager.playGoldHit(position.x + sprite.getWidth() / 2f, position.y + sprite.getHeight() / 2f);
		
		reached++;
		// reached counts hits from 0, so the first two die calls may bounce and the third ends the
		// arrow.
		if (reached != MAX_REACH) {
			boolean found = false;
			for (com.renvirex.starrows.entity.Character c : Game.findCloseCharacters(100, target.getPosition())) {
				if (c != target && !touched.contains(c, true) && !c.getTeam().isOnTheSameAllianceAs(owner.getTeam()) && c.getPosition().dst(getPosition()) < 80) {
					// The current target is stored before switching, so touched holds every
					// previous target.
					touched.add(target);
					target = c;
					found = true;
					break;
				}
			}
			if (!found) {
				super.die();
				// Lets the trail effect run to completion after the arrow itself has ended.
				particle.allowCompletion();
				return;
			}
		} else {
			super.die();
			particle.allowCompletion();
		}
	}
	
	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.goldPool.free(this);
	}


	@Override
	protected TYPE getType() {
		return TYPE.GOLD;
	}

}
