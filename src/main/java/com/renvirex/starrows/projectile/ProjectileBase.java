/*
 * Plain arrow projectile reporting TYPE.BASIC. Every instance shares the static sprite that
 * loadImage reads from the atlas, so loadImage must run first; free returns the instance to
 * basicPool.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

/**
 * Plain arrow, the default shot of basic bows.
 * Instances come from ProjectileFactory.basicPool.
 */
public class ProjectileBase extends Projectile {

	private static Sprite spriteLoaded;

	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/arrow");
	}

	ProjectileBase() {
	}

	@Override
	public void loadTransient() {
		// Sprite.set copies the position too, so the current one is saved here and put back after.
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(ProjectileBase.spriteLoaded);
		sprite.setPosition(x, y);
	}

	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.basicPool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.BASIC;
	}
}
