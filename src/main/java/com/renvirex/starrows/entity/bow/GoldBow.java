/*
 * Fixed bow that always fires GOLD projectiles with a hard-coded attack speed of 1.35, using its
 * own copy of one sprite shared by all instances.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class GoldBow extends Bow {

    private static Sprite bowImage;

    protected GoldBow() {
    }
    /**
     * loadImage must have been called first, because the constructor copies the static bowImage.
     */
    public GoldBow(int attackmin, int attackmax) {
        super( new Sprite(bowImage), attackmin, attackmax, 1.35f);
    }

    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    public static void loadImage(TextureAtlas atlas) {
        bowImage = atlas.createSprite("graphics/goldbow");
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return ProjectileFactory.TYPE.GOLD;
    }
}
