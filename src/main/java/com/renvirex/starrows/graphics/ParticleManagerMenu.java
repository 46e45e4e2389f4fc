/*
 * Loads two menu particle effects, fire rising from below the bottom edge and arrows from above
 * the top edge, stretches them to the screen width and wraps each in an actor for the menu. The
 * constructor advances both effects before the actors exist, and dispose releases the effects the
 * actors draw.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.renvirex.starrows.gui.menu.ParticleEffectActor;
import com.renvirex.starrows.utils.Global;

public class ParticleManagerMenu {

    private ParticleEffect fire = new ParticleEffect();
    private ParticleEffect arrows;

    private ParticleEffectActor fireActor, arrowsActor;

    public ParticleManagerMenu() {
        // FIRE
        fire.load(Gdx.files.internal("graphics/particles/menuNewFire.p"), Gdx.files.internal("graphics/particles"));
        // Starts 32 units below the bottom edge; the file must hold at least two emitters, as both
        // get stretched to span the full screen width.
        fire.setPosition(0, -32);
        fire.getEmitters().get(0).getSpawnWidth().setHigh(Global.width);
        fire.getEmitters().get(1).getSpawnWidth().setHigh(Global.width);

        // ARROWS
        arrows = new ParticleEffect();
        arrows.load(Gdx.files.internal("graphics/particles/arrows.p"), Gdx.files.internal("graphics/particles"));
        // Spawns 32 units above the top edge.
        arrows.setPosition(0, Global.height + 32);
        ParticleEmitter em = arrows.getEmitters().get(0);
        if(Global.isSmallRes) {
            // On small resolutions only the low duration range is shortened to 1.
            em.getDuration().setLow(1, 1);
        }
        // Spreads arrow spawns from 0 to 50 past the right edge.
        em.getXOffsetValue().setLow(0, (Global.width + 50));

        // pre-warm the effects so they are already running when shown
        for(int i = 0; i < 15; i++) {
            fire.update(0.1f);
            arrows.update(0.1f);
        }

        fireActor = new ParticleEffectActor(fire);
        arrowsActor = new ParticleEffectActor(arrows);
    }

    /**
     * The actors wrap these same effects, so they must not draw after this call.
     */
    public void dispose() {
        fire.dispose();
        arrows.dispose();
    }

    public ParticleEffectActor getFireActor() {
        return fireActor;
    }

    public ParticleEffectActor getArrowsActor() {
        return arrowsActor;
    }
}
