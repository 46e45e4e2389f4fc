/*
 * Defines a pooled particle projectile whose hit also damages nearby enemies. After the base hit
 * handling it gathers characters near the struck target that are not allied with the owner. It
 * points target at each one in turn to reuse dealDamageToTarget, then restores the original
 * target. Dying plays a hit sound and hit particles at the sprite centre.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public class ProjectileSacred extends ProjectileParticle {

    private static Sprite spriteLoaded;

    public static void loadImage(TextureAtlas atlas) {
        ProjectileSacred.spriteLoaded = atlas.createSprite("graphics/sacredArrow");
    }

    ProjectileSacred() {
        super(Game.particleManager.playSacredArrow());
    }

    @Override
    protected boolean onHit(Vector2 aim) {
        super.onHit(aim);

        // AOE
        Entity previousTarget = target;
        initMultipleTargetsArray();
        // Candidates come from within 100 of the target, then are filtered by squared distance to
        // the projectile under 3500 (about 59 units). The original target is excluded.
        Array<Character> close = Game.findCloseCharacters(100, target.getPosition());
        for (Character c : close) {
            if (!c.getTeam().isOnTheSameAllianceAs(owner.team) && c != previousTarget) {
                if (c.getCenterPosition().dst2(position) < 3500) {
                    characters.add(c);
                }
            }
        }
        for (Character c : characters) {
            // The target field is swapped because dealDamageToTarget acts on target, and restoring
            // it afterwards keeps later logic on the original.
            target = c;
            dealDamageToTarget(aim);
        }
        target = previousTarget;

        return true;
    }

    @Override
    public void loadTransient() {
        float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(spriteLoaded);
        sprite.setPosition(x, y);

        particle = Game.particleManager.playSacredArrow();
    }

    @Override
    public void die() {
        Game.getSoundManager().playGoldArrowHit(position);
        Game.particleManager.playSacredHit((position.x + sprite.getWidth() / 2), (position.y + sprite.getHeight() / 2));
        super.die();
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.sacredPool.free(this);
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.SACRED;
    }
}
