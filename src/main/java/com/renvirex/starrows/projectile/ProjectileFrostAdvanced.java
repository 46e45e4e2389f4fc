/*
 * Frost arrow that, instead of ending on a call to die, can switch to another nearby enemy and
 * keep flying, with the number of switches set by the owning hero's evolution level.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

public class ProjectileFrostAdvanced extends Projectile {

	private static Sprite spriteLoaded;
	private short reached;

	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/frostArrow2");
	}
	
	@Override
	public void loadTransient() {
		float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(ProjectileFrostAdvanced.spriteLoaded);
        sprite.setPosition(x, y);
	}
	
	@Override
	public void init(final com.renvirex.starrows.entity.Character owner, final Entity target) {
		super.init(owner, target);

		if (owner instanceof Hero) {
			// reached starts at 1 − evolution level and die ends the arrow once it exceeds zero:
			// level 3 gives -2, two retargets before the third die ends it; level 1 or above 1
			// gives none; non-hero owners get -1, one retarget.
			reached = (short) (((Hero) owner).getEvolutionLevel() *(-1) + 1);
		} else {
			reached = -1;
		}
	}

	@Override
	public void die() {
		reached++;
		if (reached > 0) {
			super.die();
		} else {
			boolean found = false;
			for (com.renvirex.starrows.entity.Character c : Game.findCloseCharacters(100, target.getPosition())) {
				// A new target must be an enemy within 100 units of the old target and 80 of the
				// arrow; finding none ends the arrow early.
				if (c != target && owner != null && !c.getTeam().isOnTheSameAllianceAs(owner.getTeam()) && c.getPosition().dst(getPosition()) < 80) {
					target = c;
					found = true;
					break;
				}
			}
			if (!found) {
				super.die();
				return;
			}
		}
	}

	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.frost2Pool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.FROST2;
	}
}
