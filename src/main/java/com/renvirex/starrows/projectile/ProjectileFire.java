/*
 * Fire arrow that carries a particle effect from the particle manager, draws its atlas sprite and
 * returns to the fire pool when freed.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

public class ProjectileFire extends ProjectileParticle {
	
	private static Sprite spriteLoaded;
	
	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/fireArrow");
	}
	
	/**
	 * The fire effect is requested when the object is constructed.
	 */
	ProjectileFire() {
		super(Game.particleManager.playFireArrow());
	}
	

    @Override
    public void draw(final SpriteBatch batch, boolean isHidden) {
    	super.draw(batch, isHidden);
    }

	@Override
	public void loadTransient() {
		float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(ProjectileFire.spriteLoaded);
        sprite.setPosition(x, y);
        // The sprite image is restored at its current position and a fresh fire-arrow effect is
        // requested.
        particle = Game.particleManager.playFireArrow();
	}
	
	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.firePool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.FIRE;
	}

}
