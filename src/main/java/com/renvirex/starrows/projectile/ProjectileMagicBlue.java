/*
 * Defines a pooled particle projectile that copies one shared atlas sprite and takes a blue
 * emitter from the game's particle manager, both when it is built and again when its transient
 * state is reloaded. Freeing returns the instance to the factory's magic blue pool.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public class ProjectileMagicBlue extends ProjectileParticle {

    private static Sprite spriteLoaded;

    public static void loadImage(TextureAtlas atlas) {
        ProjectileMagicBlue.spriteLoaded = atlas.createSprite("graphics/bluefireball");
    }

    ProjectileMagicBlue() {
        super(Game.particleManager.playBlueProjectile());
    }

    @Override
    public void init(Character owner, Entity target) {
        super.init(owner, target);
    }

    @Override
    public void loadTransient() {
        // Position is saved before set() because set copies every sprite property from the shared
        // sprite, including its position.
        float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(spriteLoaded);
        sprite.setPosition(x, y);

        // The emitter field is transient, so a reload has to request a new emitter here.
        particle = Game.particleManager.playBlueProjectile();
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.magicBluePool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.MAGIC_BLUE;
    }
}
