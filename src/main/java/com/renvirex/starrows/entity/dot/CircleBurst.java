/*
 * Ground effect cast by a hero that lasts 5, 7 or 10 seconds depending on the caster team's
 * upgrade level, spinning its sprite and ticking about once per second. Each tick hits every
 * attackable entity within the squared radius: enemies take frost damage, applied locally offline
 * or sent through the server by the host online, and allied characters are healed when upgrades
 * allow. In the last quarter second the sprite shrinks to nothing. The particles are then
 * released, the looping sound is stopped and the entity dies.
 */
package com.renvirex.starrows.entity.dot;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Save;

public class CircleBurst extends Entity {

    protected static TextureAtlas.AtlasRegion image;
    protected Vector2 centerPosition;
    protected Hero caster;
    protected float duration;
    protected float timer;
    /**
     * Starts at 1, so the first update already exceeds 1 and triggers an immediate tick.
     */
    protected float seconds = 1;

    /**
     * The transient sprite, particle and soundId are all recreated by loadTransient, which the
     * constructor calls.
     */
    protected transient Sprite sprite;

    // Squared radius of the burst area
    private static final int RANGE = 6000;


    protected transient ParticleEmitter particle;
    protected transient long soundId;

    protected CircleBurst() {

    }

    public CircleBurst(Vector2 centerPosition, Hero caster) {
        this.centerPosition = centerPosition;
        this.caster = caster;
        // Levels other than 1 or 2, including 0, fall to the 5 second default.
        switch (caster.team.upgradeLevel) {
            case 1:
                duration = 7f;
                break;
            case 2:
                duration = 10f;
                break;
            default:
                duration = 5f;
                break;
        }
        loadTransient();
    }

    public void loadTransient() {
        sprite = new Sprite(image);
        sprite.setPosition(centerPosition.x - sprite.getWidth() / 2, centerPosition.y - sprite.getHeight() / 2);

        // On LOW graphics no emitter is created and particle stays null, which is why update
        // checks it before use.
        if (Save.getInstance().graphics != Save.Graphics.LOW) {
            Game.particleManager.playCircleBurstActivation(centerPosition.x, centerPosition.y);
            particle = Game.particleManager.playCircleBurst();
            particle.setPosition(centerPosition.x, centerPosition.y);
            particle.start();
        }

        // The id is kept so update can stop this exact sound when the burst ends.
        soundId = Game.getSoundManager().playCircleBurst(centerPosition);
    }

    @Override
    public void draw(SpriteBatch batch, boolean isHidden) {
        sprite.setPosition(centerPosition.x - sprite.getWidth() / 2, centerPosition.y - sprite.getHeight() / 2);
        sprite.draw(batch);
    }

    @Override
    public void drawWaterReflection(SpriteBatch batch) {

    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    @Override
    public void drawDebug(ShapeRenderer debugRenderer) {
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);
        // sqrt(6000) is about 77.5, the same radius the damage test in doEachSeconds checks
        // through dst2.
        debugRenderer.circle(centerPosition.x, centerPosition.y, (float) Math.sqrt(RANGE));
        debugRenderer.end();
    }

    @Override
    public Vector2 getPosition() {
        // Returns a fixed point far from the play area rather than centerPosition, which drawing,
        // debug and damage code use instead.
        return new Vector2(0, 100000000);
    }

    @Override
    public void update(float delta) {
        // Rotates at 100 degrees per second, in the negative direction.
        sprite.rotate(-delta * 100);
        timer += delta;
        seconds += delta;

        if (timer > duration - 0.25f) {
            // percent falls from 1 to 0 over the final quarter second: with duration 5 and timer
            // 4.875, (4.875 - 5) * -4 = 0.5. Past duration it would be negative, so it is clamped
            // to 0.
            float percent = (timer - duration) * -4;
            if (percent < 0) percent = 0;
            sprite.setScale(percent);
        }

        if (timer > duration) {
            if (particle != null)  particle.allowCompletion();
            Game.getSoundManager().stopCircleBurst(soundId);
            die();
        }

        // Each tick resets seconds to 0 rather than subtracting 1, so any surplus over one second
        // is discarded.
        if (seconds > 1) {
            doEachSeconds();
            seconds = 0;
        }
    }

    private void doEachSeconds() {
        for (int i = 0; i < Game.entityHandler.entities.size; i ++) {
            Entity e = Game.entityHandler.entities.get(i);
            // Entities with a null centre are skipped before dst2. canBeAttacked lets targets opt
            // out, and this burst returns false for itself.
            if (e.getCenterPosition() != null && centerPosition.dst2(e.getCenterPosition()) < RANGE && e.canBeAttacked(this)) {
                boolean isAlly = e.getTeam().isOnTheSameAllianceAs(caster.team);
                // Damage is 1.5 times the caster's bow attack, or 2 times from upgrade level 1,
                // truncated to int: an attack of 15 gives 22 or 30.
                float multiplier = 1.5f;
                if (caster.team.upgradeLevel >= 1) multiplier = 2f;
                int damage = (int) (caster.bow.getAttack() * multiplier);

                if (!isAlly) {
                    // Offline the damage is applied directly. Online, only the host sends it
                    // through the server, and clients do nothing here.
                    if (!Game.isOnline) {
                        e.receiveDamage(caster, damage, 0, ProjectileFactory.TYPE.FROST);
                    } else {
                        if (Game.isHost()) {
                            Server.getInstance().sendDamage(caster, e, damage, 0, ProjectileFactory.TYPE.FROST);
                        }
                    }
                } else {
                    // Healing needs upgrade level 1 and a Character target: 25% of damage, or 75%
                    // from level 2, so damage 30 heals 7 or 22.
                    if (caster.team.upgradeLevel >= 1 && e instanceof com.renvirex.starrows.entity.Character) {
                        float heal = 0.25f;
                        if (caster.team.upgradeLevel >= 2) heal = 0.75f;
                        ((com.renvirex.starrows.entity.Character) e).stats.heal((int) (damage * heal));
                    }
                }
            }
        }
        // The activation effect and sound replay on every tick, whether or not anything was hit.
        if (Save.getInstance().graphics != Save.Graphics.LOW)
            Game.particleManager.playCircleBurstActivation(centerPosition.x, centerPosition.y);
        Game.getSoundManager().playUltraLevelUp(centerPosition);
    }

    @Override
    public Team getTeam() {
        return caster.team;
    }

    @Override
    public Vector2 getCenterPosition() {
        return centerPosition;
    }

    @Override
    public boolean isAbove() {
        return false;
    }

    @Override
    public boolean canBeAttacked(Entity attacker) {
        // Returning false keeps the burst out of its own damage loop, since it is also in the
        // entity list.
        return false;
    }

    @Override
    public Vector2 getPathfindingPosition() {
        return centerPosition;
    }

    @Override
    public Rectangle getHitboxTarget() {
        return null;
    }

    @Override
    public void receiveDamage(com.renvirex.starrows.entity.Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {
    }


    /**
     * Must run before any construction, because loadTransient builds the sprite from this static
     * region.
     */
    public static void loadImage(TextureAtlas atlas) {
        image = atlas.findRegion("graphics/black_hole");
    }
}
