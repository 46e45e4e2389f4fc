/*
 * An entity emitter for a hero whose tint is chosen from the hero's id, falling back to white.
 * Each draw it follows the hero through the parent class, and once the hero stops using its active
 * skill it calls allowCompletion, so no new cycle starts and live particles fade out.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.renvirex.starrows.entity.Hero;

public class HeroUsingSkillEmitter extends EntityParticleEmitter {

    HeroUsingSkillEmitter(ParticleEmitter particleEmitter, Hero entity) {
        super(particleEmitter, entity);
        Color c = new Color();
        switch (entity.getHeroBean().getId()) {
            case INSIPID:
                c.set(Colors.PURPLE);
                break;
            case ASSASSIN:
                c.set(Color.BLACK);
                break;
            case LANAYA1:
                c.set(Color.RED);
                break;
            case GODRIK:
                c.set(Color.YELLOW);
                break;
            case FROST:
                c.set(Color.CYAN);
                break;
            default:
                c.set(Color.WHITE);
        }
        c.a = 0.25f;
        // A single RGB triple makes the tint one constant colour over the particle's life.
        getTint().setColors(new float[]{c.r, c.g, c.b});
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        // Checked after drawing, so the frame still renders before the emitter is told to wind
        // down.
        if(!((Hero) entity).isUsingActiveSkill()) {
            allowCompletion();
        }
        if(!entity.isAlive()) {
            setPosition(-500 , -500);
        }
    }
}
