/*
 * Frost arrow that on each call to die retargets a nearby enemy and keeps flying, until the fourth
 * call or until no enemy is found.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

public class ProjectileFrostUltimate extends Projectile {

	private static Sprite spriteLoaded;
	private short reached;

	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/frostArrow3");
	}
	
	@Override
	public void loadTransient() {
		float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(ProjectileFrostUltimate.spriteLoaded);
        sprite.setPosition(x, y);
	}
	
	@Override
	public void init(final com.renvirex.starrows.entity.Character owner, final Entity target) {
		super.init(owner, target);
		reached = 0;
	}

	@Override
	public void die() {
		reached++;
		// reached counts die calls from the 0 set in init, so up to three retargets happen; only
		// the current target is excluded, so an earlier one can be chosen again.
		if (reached != 4) {
			boolean found = false;
			for (com.renvirex.starrows.entity.Character c : Game.findCloseCharacters(120, target.getPosition())) {
				// Candidates lie within 120 units of the current target and under 80 from the
				// arrow, outside the owner's alliance.
				if (c != target && !c.getTeam().isOnTheSameAllianceAs(owner.getTeam()) && c.getPosition().dst(getPosition()) < 80) {
					target = c;
					found = true;
					break;
				}
			}
			if (!found) {
				super.die();
				return;
			}
		} else {
			super.die();
		}
	}

	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.frost3Pool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.FROST3;
	}

}
