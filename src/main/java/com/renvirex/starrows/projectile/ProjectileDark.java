package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

/**
 * Dark ball of the dark staffs. Its hit curses the target (applied by Stats).
 * Instances come from ProjectileFactory.magicDarkPool.
 */
public class ProjectileDark extends Projectile {

	private static Sprite spriteLoaded;

	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/darkball");
	}

	ProjectileDark() {
	}

	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(ProjectileDark.spriteLoaded);
		sprite.setPosition(x, y);
	}

	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.magicDarkPool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.DARKNESS;
	}
}
