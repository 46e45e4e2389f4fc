/*
 * A particle emitter copied from a template that re-centres on its entity every draw; once the
 * entity is dead, it is moved to (-500, -500), so its particles spawn off screen instead.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.renvirex.starrows.entity.Entity;

public class EntityParticleEmitter extends ParticleEmitter {

    public Entity entity;

    EntityParticleEmitter(ParticleEmitter particleEmitter, Entity entity) {
        super(particleEmitter);
        this.entity = entity;
    }

    @Override
    public void draw(Batch batch, float delta) {
        setPosition(entity.getCenterPosition().x, entity.getCenterPosition().y);
        if(!entity.isAlive()) {
            setPosition(-500 , -500);
        }

        super.draw(batch, delta);
    }
}
