/*
 * Defines a pooled sword projectile that appears at a random point around its owner, then fades in
 * while shaking in place for a launch delay. After the delay it moves each frame at SPEED along
 * the normalized vector between its position and the target's centre, recomputing that vector
 * every update. It deals damage and dies when a point on the sprite enters the target's hitbox. If
 * the target is missing, dead or on the owner's team, it fades out and dies. init resets all
 * per-flight state so a reused pool instance starts clean.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public class ProjectileSword extends Projectile {

    private static Sprite spriteLoaded;

    /**
     * Seconds spent shaking and fading in before the sword starts to move.
     */
    private static final float LAUNCH_DELAY = 0.5f;
    private float countdown;
    private Color color;
    private boolean isFading;

    public static void loadImage(TextureAtlas atlas) {
        ProjectileSword.spriteLoaded = atlas.createSprite("graphics/sword");
    }

    @Override
    public void loadTransient() {
        float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(spriteLoaded);
        sprite.setPosition(x, y);
    }

    @Override
    protected Sprite baseSprite() {
        return spriteLoaded;
    }

    @Override
    public void free() {
        ProjectileFactory.swordPool.free(this);
    }

    @Override
    public void init(Character owner, Entity target) {
        // A vector of half the sprite width and half its height plus 20 is rotated by a random 0
        // to 360 degrees and shifted by 10 in x. It is then subtracted from the owner's centre,
        // which places the sword on a ring around the owner.
        position = owner.getCenterPosition().cpy().sub(new Vector2(sprite.getWidth() / 2, sprite.getHeight() / 2 + 20)
                .rotate(MathUtils.random(360)).sub(-10, 0));
        this.owner = owner;
        this.target = target;
        velocity.x = 0;
        velocity.y = 0;
        alive = true;

        // The target centre is offset by half the sprite size so it lines up with the sprite's
        // corner-based position before taking the normalized difference.
        Vector2 aim = position.cpy().sub(target.getCenterPosition().cpy()
                .sub(sprite.getWidth() / 2, sprite.getHeight() / 2))
                .nor();
        sprite.setRotation(aim.angle());
        sprite.setPosition(position.x, position.y);
        isImmune = false;
        countdown = LAUNCH_DELAY;
        color = Color.WHITE.cpy();
        isFading = false;
        hasMaxLife = false;
    }

    @Override
    public void update(float delta) {
        if (isFading) {
            // Alpha drops by 2 per second, so from full opacity the sword is gone after about half
            // a second.
            color.a -= delta * 2;
            if (color.a < 0) {
                die();
            } else {
                sprite.setColor(color);
            }
        }

        if (target == null || !target.isAlive() || (owner != null && target.getTeam() == owner.team)) {
            isFading = true;
            return;
        }

        Vector2 aim = position.cpy().sub(target.getCenterPosition().cpy()
                .sub(sprite.getWidth() / 2, sprite.getHeight() / 2))
                .nor();
        // Shaking effect
        if (countdown > 0) {

            sprite.setRotation(aim.angle());

            float shakeRate = 1.5f;
            float shakeDirection = 1f;
            // With countdown running from 0.5 to 0, phase goes from about 0.333 to 0. The exp5
            // curve therefore gives a small offset within plus or minus 0.05, which is added to y
            // each frame.
            float phase = countdown / shakeRate;
            phase = phase % 1;
            float shake = Interpolation.exp5.apply(-0.05f * shakeDirection, 0.05f * shakeDirection, phase);

            // Fade-in: countdown 0.5 gives alpha 0, 0.25 gives 0.5, and alpha nears 1 as countdown
            // reaches 0.
            color.a = Interpolation.linear.apply(1f, 0f, countdown / LAUNCH_DELAY);

            countdown -= delta;
            sprite.setColor(color);
            position.y += shake;
            sprite.setY(position.y);
        } else {
            // Velocity is rebuilt from aim every frame, so the direction follows a moving target.
            velocity.x = aim.x * SPEED;
            velocity.y = aim.y * SPEED;
            position.x += velocity.x * delta;
            position.y += velocity.y * delta;
            sprite.setPosition(position.x, position.y);
            sprite.setRotation(aim.angle());

            // The hit point is the bounding box's centre x and position.y plus half the height.
            if (target.getHitboxTarget()
                    .contains(sprite.getBoundingRectangle().x + sprite.getBoundingRectangle().width / 2,
                    position.y + sprite.getHeight() / 2)) {
                dealDamageToTarget(aim);
                die();
            } else if (!target.isAlive() || target.getTeam() == owner.team) {
                die();
            }
        }
    }

    @Override
    protected ProjectileFactory.TYPE getType() {
        return ProjectileFactory.TYPE.SWORD_BOOK;
    }

    /**
     * Left empty so the sword draws no water reflection.
     */
    @Override
    public void drawWaterReflection(SpriteBatch batch) {
    }
}
