/*
 * Gives a hero or character a red spirit that repeatedly charges up and then fires a magic
 * projectile at a nearby enemy. The timer and target fields are shared between the charge phase
 * and the fire phase of update. In the charge phase the spirit picks a target, looking at enemy
 * characters first and then enemy structures, and grows and recolours its sprite. When the timer
 * completes, it resets the sprite and spawns the shot from the sprite's centre.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;

import java.util.Iterator;

public class SpiritRed extends Spirit {

    /**
     * The shot fires when the timer reaches this value. The target search opens earlier, at this
     * value divided by 1.2, which is about 0.833 seconds.
     */
    private final static float ATTACK_TIME = 1f;

    private float timer = 0f;
    private Entity target;

    /**
     * Transient, so loadTransient has to rebuild it.
     */
    private transient ParticleEmitter emitter;

    protected SpiritRed() {
    }

    SpiritRed(Character character, Vector2 centerPosition, Team team) {
        super(character, centerPosition, team);
    }

    SpiritRed(Hero h, Vector2 centerPosition, Team team, float offsetX, float offsetY) {
        this(h, centerPosition, team);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void loadTransient() {
        super.loadTransient();
        sprite.setColor(Colors.LIGHT_RED);
        sprite.setScale(.5f);
        emitter = Game.particleManager.playRedSpirit();
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if(!character.isAlive()) {
            target = null;
            timer = 0f;
            // emitter is only created in loadTransient, so loadTransient must run before the first
            // update. While the owner is dead, the emitter is parked off screen and the charge is
            // dropped.
            emitter.setPosition(-500, -500);
            return;
        }

        // attack
        timer += delta;
        // Every frame between about 0.833 s and 1 s picks the target again from scratch. It takes
        // the first match in list order, not the nearest one.
        if (timer >= ATTACK_TIME / 1.2f) {
            target = null;
            for(Character c : Game.entityHandler.characterList) {
                if(c.canBeAttacked(this)
                        && c.isAlive()
                        && !c.getTeam().isOnTheSameAllianceAs(getTeam())
                        && c.getCenterPosition().dst2(centerPosition) < 15000f) {
                    target = c;
                    break;
                }
            }
            if (target == null) {
                for(Structure s : Game.entityHandler.structureList) {
                    if(s.canBeAttacked(this)
                            && s.isAlive()
                            && !s.getTeam().isOnTheSameAllianceAs(getTeam())
                            && s.getCenterPosition().dst2(centerPosition) < 35000f) {
                        target = s;
                        break;
                    }
                }
            }
            if (target == null) {
                // If there is no target, the charge restarts from zero, so no shot fires this
                // cycle.
                timer = 0f;
                sprite.setColor(Colors.LIGHT_RED);
            } else {
                // Linear apply gives -1 + 2 × timer. At 0.833 s that is about 0.67, and at 1 s it
                // is 1, so the sprite swells while the green channel rises from about 0.22 to
                // 0.33.
                float interp = Interpolation.linear.apply(-1f, 1f, timer);
                sprite.setScale(interp);
                sprite.setColor(sprite.getColor().set(1f, interp / 3f, 0f, 1f));
            }
        }

        if (timer >= ATTACK_TIME) {
            sprite.setScale(.5f);
            sprite.setColor(Colors.LIGHT_RED);
            timer = 0;
            if (target != null) {
                // The owning character is passed as the shooter, but the projectile starts from
                // the spirit sprite's centre.
                Projectile proj = ProjectileFactory.projectile(ProjectileFactory.TYPE.MAGIC, character, target);
                proj.setPosition(sprite.getX() + sprite.getWidth()/2f, sprite.getY() + sprite.getHeight()/2f);
                proj.isImmune = true;
                Game.entityHandler.add(proj);
            }
        }

        emitter.setPosition(sprite.getX() + sprite.getWidth()/2f, sprite.getY() + sprite.getHeight()/2f);

    }

    @Override
    protected float floatMax() {
        return 10f;
    }

    @Override
    protected float duration() {
        return 2f;
    }
}
