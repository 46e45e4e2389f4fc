/*
 * Area bow that replaces the base update with its own timer. When the timer reaches attackTime, it
 * spawns a KING projectile at each close character that is outside the owner's alliance and inside
 * the owner's range, then plays one sound. Its projectiles are not displayed.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

import java.util.Iterator;

public class KingBowUltimate extends Bow {

    private static Sprite bowImage;

    protected KingBowUltimate() {
    }
    public KingBowUltimate(int attackmin, int attackmax) {
        super( new Sprite(bowImage), attackmin, attackmax, 1);
    }

    public static void loadImage(TextureAtlas atlas) {
        bowImage = atlas.createSprite("graphics/emperorBow");
    }

    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return ProjectileFactory.TYPE.KING;
    }

    @Override
    public void update(float delta) {
        // Once currentTime is clamped to attackTime, this block stops running, so no new volley
        // fires until currentTime is lowered somewhere outside this method.
        if (currentTime < attackTime) {
            currentTime += delta;
            if (currentTime >= attackTime) {
                currentTime = attackTime;
                Iterator<com.renvirex.starrows.entity.Character> iterator = owner.findCloseCharacters().iterator();
                while (iterator.hasNext()) {
                    com.renvirex.starrows.entity.Character c = iterator.next();
                    if (!c.getTeam().isOnTheSameAllianceAs(owner.getTeam()) && owner.getRange().contains(c.getCenterPosition())) {
                        ProjectileFactory.addProjectileToEntityHandler(getProjectileType(), owner, c);
                    }
                }
                // Passes null, so one sound plays per volley however many projectiles were
                // spawned.
                playSound(null);
            }
        }
    }

    protected boolean displayProjectile() {
        return false;
    }

    @Override
    public boolean isBig() {
        return true;
    }
}
