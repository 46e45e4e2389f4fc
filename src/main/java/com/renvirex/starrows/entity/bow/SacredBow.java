/*
 * Bow that fires SACRED projectiles by default, with a type that setType can replace. It uses
 * attack speed 0.5 when none is given, and each instance copies one static image.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class SacredBow extends Bow {

    private static Sprite bowImage;
    private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.SACRED;

    protected SacredBow() {
    }
    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    public SacredBow(int attackMin, int attackMax, float attackSpeed) {
        super(new Sprite(bowImage), attackMin, attackMax, attackSpeed);
    }

    public SacredBow(int attackMin, int attackMax) {
        this(attackMin, attackMax, 0.5f);
    }

    public static void loadImage(TextureAtlas atlas) {
        bowImage = atlas.createSprite("graphics/sacred_bow");
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return type;
    }

    /**
     * Changes what getProjectileType returns for this instance only; the shared static image is
     * unaffected.
     */
    public void setType(ProjectileFactory.TYPE type) {
        this.type = type;
    }
}
