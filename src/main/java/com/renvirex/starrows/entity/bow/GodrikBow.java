/*
 * Bow variant that copies a shared atlas sprite and fires a projectile type that defaults to
 * GODRIK and can be replaced with setType. It picks its firing sound from the projectile it is
 * given. Its update clock runs at double speed while the owner is in its own base near an allied
 * fountain.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.projectile.ProjectileGodrik;

public class GodrikBow extends Bow {

    /**
     * Static and shared, so loadImage must run before any constructor or loadTransient copies it
     * into a new Sprite.
     */
    private static Sprite bowImage;
    private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.GODRIK;

    protected GodrikBow() {
    }
    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    public GodrikBow(int attackMin, int attackMax, float attackSpeed) {
        super(new Sprite(bowImage), attackMin, attackMax, attackSpeed);
    }

    public GodrikBow(int attackMin, int attackMax) {
        this(attackMin, attackMax, 0.7f);
    }

    public static void loadImage(TextureAtlas atlas) {
        bowImage = atlas.createSprite("graphics/godrikbow");
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return type;
    }

    public void setType(ProjectileFactory.TYPE type) {
        this.type = type;
    }

    @Override
    public void playSound(Projectile p) {
        // The cast has no type check, so the projectile passed in must be a ProjectileGodrik.
        if (((ProjectileGodrik)p).isKing) {
            Game.getSoundManager().playSpecialGodrikArrow(owner.getCenterPosition());
        } else {
            Game.getSoundManager().playHeavyArrow(owner.getCenterPosition());
        }
    }

    @Override
    public boolean isBig() {
        return true;
    }

    @Override
    public void update(float delta) {
        if (owner.isInOwnBase() && owner.isNearAllyFountain()) {
            // The base update receives twice the elapsed time, so 0.016 s of frame time is handed
            // on as 0.032 s.
            delta *= 2f;
        }
        super.update(delta);
    }
}
