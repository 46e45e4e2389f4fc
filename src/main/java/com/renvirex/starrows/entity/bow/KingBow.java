/*
 * Bow that fires KING projectiles at attack speed 0.8. After the base update, it abandons a shot
 * early in the cycle if the target has left range.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class KingBow extends Bow {

    private static Sprite bowImage;

    protected KingBow() {
    }
    public KingBow(int attackmin, int attackmax) {
        super( new Sprite(bowImage), attackmin, attackmax, 0.8f);
    }

    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    public static void loadImage(TextureAtlas atlas) {
        bowImage = atlas.createSprite("graphics/kingbow");
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return ProjectileFactory.TYPE.KING;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // This applies only while currentTime is under 75% of attackTime. With attackTime 1.0,
        // losing range at 0.6 cancels the shot and clears the owner's chase; at 0.8 this check
        // does nothing.
        if (target != null && currentTime < (attackTime * 0.75)&& !owner.isInRangeToAttack(target)) {
            cancel();
            owner.setChased(null);
        }
    }
}
