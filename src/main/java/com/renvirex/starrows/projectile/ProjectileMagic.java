/*
 * Pooled projectile that draws with one shared fireball sprite: loadImage must run first,
 * loadTransient puts that image back on an instance's sprite, and free returns the instance to the
 * magic pool.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

/**
 * Magic ball of the basic staffs. It is launched without a bow sound.
 * Instances come from ProjectileFactory.magicPool.
 */
public class ProjectileMagic extends Projectile {

	private static Sprite spriteLoaded;

	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/fireball");
	}

	ProjectileMagic() {
	}

	@Override
	public void loadTransient() {
		// Kept because Sprite.set also copies the template's position.
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(ProjectileMagic.spriteLoaded);
		sprite.setPosition(x, y);
	}

	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.magicPool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.MAGIC;
	}
}
