/*
 * Bow variant that fires KING projectiles with the default Bow behaviour and its own atlas sprite.
 * When no attack speed is given it charges for 1 second.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class DefenderBow extends Bow {
	private static Sprite bowImage;

	protected DefenderBow() {
	}

	@Override
	public void loadTransient() {
		// Recreates the transient sprite from the shared image, which loadImage must have set.
		bowSprite = new Sprite(bowImage);
	}

	public DefenderBow(int attackmin, int attackmax) {
		super(new Sprite(bowImage), attackmin, attackmax, 1);
	}

	public DefenderBow(int attackmin, int attackmax, float attackSpeed) {
		super(new Sprite(bowImage), attackmin, attackmax, attackSpeed);
	}

	public static void loadImage(TextureAtlas atlas) {
		bowImage = atlas.createSprite("graphics/defenderbow");
	}

	@Override
	public ProjectileFactory.TYPE getProjectileType() {
		return ProjectileFactory.TYPE.KING;
	}
}
