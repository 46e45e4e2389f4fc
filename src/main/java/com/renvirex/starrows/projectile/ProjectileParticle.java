/*
 * Adds a particle emitter to a projectile and keeps it centred on the sprite and turned with the
 * sprite's rotation after each update and after default placement. The emitter is started on init
 * and on entering aiming mode. When the projectile dies or leaves aim mode it is allowed to finish
 * rather than being cut off. The field is transient, so subclasses reassign it when reloading, and
 * the null checks skip emitter work while it is unset.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;

public abstract class ProjectileParticle extends Projectile {

    protected transient ParticleEmitter particle;

    private ProjectileParticle() {}

    ProjectileParticle(ParticleEmitter particle) {
        this.particle = particle;
    }

    @Override
    public void init(Character owner, Entity target) {
        super.init(owner, target);
        particle.setPosition((position.x + sprite.getWidth() / 2), (position.y + sprite.getHeight() / 2));
        particle.start();
    }

    @Override
    public void draw(SpriteBatch batch, boolean isHidden) {
        super.draw(batch, isHidden);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        updateParticlePosition();
    }

    @Override
    public void setDefaultPosition(Character owner, Entity target) {
        super.setDefaultPosition(owner, target);
        updateParticlePosition();
    }

    private void updateParticlePosition() {
        if(particle != null) {
            // Example: a 32 by 16 sprite at (100, 50) puts the emitter at (116, 58).
            // setHigh(angle, angle) narrows the emission angle to the sprite's exact rotation.
            particle.setPosition((position.x + sprite.getWidth() / 2), (position.y + sprite.getHeight() / 2));
            float angle = sprite.getRotation();
            particle.getAngle().setHigh(angle, angle);
        }
    }

    @Override
    public void die() {
        if(particle != null) {
            // allowCompletion lets particles already emitted play out instead of vanishing with
            // the projectile.
            particle.allowCompletion();
        }
        super.die();
    }

    @Override
    public void enterDrawAimingMode(Character owner, Entity target) {
        super.enterDrawAimingMode(owner, target);
        if(particle != null) {
            particle.start();
        }
    }

    @Override
    public void leaveAimMode() {
        super.leaveAimMode();
        if(particle != null) {
            particle.allowCompletion();
        }
    }
}
