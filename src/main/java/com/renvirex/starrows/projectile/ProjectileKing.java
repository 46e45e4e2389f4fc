/*
 * King arrow projectile reporting TYPE.KING. loadImage must be called before any instance is used,
 * as loadTransient and baseSprite read the static sprite it sets; free puts the instance back into
 * kingPool.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

/**
 * Arrow of the kings and of the defenders' bows.
 * Instances come from ProjectileFactory.kingPool.
 */
public class ProjectileKing extends Projectile {

	private static Sprite spriteLoaded;

	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/kingArrow");
	}

	ProjectileKing() {
	}

	@Override
	public void loadTransient() {
		// Saved because Sprite.set also overwrites the position with the shared sprite's one.
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(ProjectileKing.spriteLoaded);
		sprite.setPosition(x, y);
	}

	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.kingPool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.KING;
	}
}
