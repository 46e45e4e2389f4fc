/*
 * Frost arrow projectile reporting TYPE.FROST, built like the other pooled projectiles: loadImage
 * stores the shared atlas sprite once, loadTransient and baseSprite read it, and free returns the
 * instance to frostPool.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

/**
 * Frost arrow. Its hit slows the target (applied by Stats).
 * Instances come from ProjectileFactory.frostPool.
 */
public class ProjectileFrost extends Projectile {

	private static Sprite spriteLoaded;

	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/frostArrow");
	}

	ProjectileFrost() {
	}

	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(ProjectileFrost.spriteLoaded);
		sprite.setPosition(x, y);
	}

	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		// The pool may hand this same object out again after this call.
		ProjectileFactory.frostPool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.FROST;
	}
}
