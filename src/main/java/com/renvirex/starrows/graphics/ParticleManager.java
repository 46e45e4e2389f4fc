/*
 * Loads libGDX particle definitions once and plays copies of them in the game world as gameplay
 * asks. There are two mechanisms. Short hit effects come from ParticleEffectPools: each play
 * obtains an instance into the effects list, and draw frees it when it completes. For every other
 * effect, the loaded emitter 0 serves as a template; each play call copies it into a new emitter
 * appended to the same ParticleEffect, which ownDraw advances and prunes. loadMapEffects must run
 * after Game.teams and Game.map are set and before drawAbove; draw and drawAbove run each frame,
 * and dispose releases the loaded effects.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

public class ParticleManager {

    /**
     * Pooled effects currently playing. draw walks this list from the end, and once an effect
     * completes it returns the effect to its pool and removes it, so an entry lives from obtain
     * until completion.
     */
    private Array<ParticleEffectPool.PooledEffect> effects;

    /**
     * Built as ParticleEffectPool(template, initialCapacity, max). For hits, the pool starts with
     * room for 32 and keeps at most 256 freed instances; obtain creates a new copy whenever none
     * is free, so more can play at once.
     */
    private ParticleEffectPool hits;
    private ParticleEffectPool goldHits;
    private ParticleEffectPool sacredHits;
    private ParticleEffectPool circleBurstsActivation;

    /**
     * Template effects, each loaded once. Emitter 0 stays as the template, and every further
     * emitter is a live instance that a play method added.
     */
    private ParticleEffect heal;
    private ParticleEffect gold;
    private ParticleEffect circleBurst;
    private ParticleEffect blueProjectile;
    private ParticleEffect goldArrow;
    private ParticleEffect sacredArrow;
    private ParticleEffect fireArrow;
    private ParticleEffect building;
    private ParticleEffect redSpirit;
    private ParticleEffect snow;
    private ParticleEffect lava;
    private ParticleEffect rain;
    private ParticleEffect charm;
    private ParticleEffect structureExplosion;
    private ParticleEffect explosion;
    private ParticleEffect godrikExplosion;
    private ParticleEffect levelup;
    private ParticleEffect clone;
    private ParticleEffect frostPassive;
    private ParticleEffect valkyriePassive;
    private ParticleEffect darkMagePassive;
    private ParticleEffect revealStealth;
    private ParticleEffect blink;
    private ParticleEffect usingSkill;
    private ParticleEffect burningStructure;
    private ParticleEffect burningPassive;

    /**
     * Stays null unless some team's commander has the BLIZZARD active skill when loadMapEffects
     * runs, so every use checks for null first.
     */
    private ParticleEffect blizzard;

    /**
     * Copies made in loadMapEffects and kept so drawAbove can move them with the camera and
     * playBlizzard and stopBlizzard can toggle the blizzard.
     */
    private ParticleEmitter blizzardEmitter;
    private ParticleEmitter snowEmitter;
    private ParticleEmitter lavaEmitter;
    private ParticleEmitter rainEmitter;

    /**
     * Loads every per-event effect from the internal particles folder, which also serves as the
     * image directory. Weather and blizzard effects depend on the match and are loaded by
     * loadMapEffects instead.
     */
    public ParticleManager() {
        effects = new Array<>();

        ParticleEffect hit = new ParticleEffect();
        hit.load(Gdx.files.internal("graphics/particles/blood.p"), Gdx.files.internal("graphics/particles"));
        // The loaded effect is the pool's template; pooled instances are copies of it, so changes
        // made to one instance do not reach the template.
        hits = new ParticleEffectPool(hit, 32, 256);

        ParticleEffect hitGold = new ParticleEffect();
        hitGold.load(Gdx.files.internal("graphics/particles/goldHit.p"), Gdx.files.internal("graphics/particles"));
        goldHits = new ParticleEffectPool(hitGold, 12, 32);

        ParticleEffect hitSacred = new ParticleEffect();
        hitSacred.load(Gdx.files.internal("graphics/particles/sacredHit.p"), Gdx.files.internal("graphics/particles"));
        sacredHits = new ParticleEffectPool(hitSacred, 4, 32);

        ParticleEffect circleBurstActivation = new ParticleEffect();
        circleBurstActivation.load(Gdx.files.internal("graphics/particles/circle_burst_activation.p"), Gdx.files.internal("graphics/particles"));
        circleBurstsActivation = new ParticleEffectPool(circleBurstActivation, 2, 8);

        heal = new ParticleEffect();
        heal.load(Gdx.files.internal("graphics/particles/heal2.p"), Gdx.files.internal("graphics/particles"));

        gold = new ParticleEffect();
        gold.load(Gdx.files.internal("graphics/particles/gold.p"), Gdx.files.internal("graphics/particles"));

        goldArrow = new ParticleEffect();
        goldArrow.load(Gdx.files.internal("graphics/particles/stars.p"), Gdx.files.internal("graphics/particles"));

        blueProjectile = new ParticleEffect();
        blueProjectile.load(Gdx.files.internal("graphics/particles/blueProjectile.p"), Gdx.files.internal("graphics/particles"));

        circleBurst = new ParticleEffect();
        circleBurst.load(Gdx.files.internal("graphics/particles/circle_burst.p"), Gdx.files.internal("graphics/particles"));

        sacredArrow = new ParticleEffect();
        sacredArrow.load(Gdx.files.internal("graphics/particles/sacredArrow.p"), Gdx.files.internal("graphics/particles"));

        fireArrow = new ParticleEffect();
        fireArrow.load(Gdx.files.internal("graphics/particles/fireArrow.p"), Gdx.files.internal("graphics/particles"));

        building = new ParticleEffect();
        building.load(Gdx.files.internal("graphics/particles/building.p"), Gdx.files.internal("graphics/particles"));

        redSpirit = new ParticleEffect();
        redSpirit.load(Gdx.files.internal("graphics/particles/redSpirit.p"), Gdx.files.internal("graphics/particles"));

        charm = new ParticleEffect();
        charm.load(Gdx.files.internal("graphics/particles/charm.p"), Gdx.files.internal("graphics/particles"));

        explosion = new ParticleEffect();
        explosion.load(Gdx.files.internal("graphics/particles/explosion.p"), Gdx.files.internal("graphics/particles"));

        godrikExplosion = new ParticleEffect();
        godrikExplosion.load(Gdx.files.internal("graphics/particles/godrik.p"), Gdx.files.internal("graphics/particles"));

        structureExplosion = new ParticleEffect();
        structureExplosion.load(Gdx.files.internal("graphics/particles/structureExplosion.p"), Gdx.files.internal("graphics/particles"));

        levelup = new ParticleEffect();
        levelup.load(Gdx.files.internal("graphics/particles/levelup.p"), Gdx.files.internal("graphics/particles"));

        clone = new ParticleEffect();
        clone.load(Gdx.files.internal("graphics/particles/clone.p"), Gdx.files.internal("graphics/particles"));

        frostPassive = new ParticleEffect();
        frostPassive.load(Gdx.files.internal("graphics/particles/frostPassive.p"), Gdx.files.internal("graphics/particles"));

        valkyriePassive = new ParticleEffect();
        valkyriePassive.load(Gdx.files.internal("graphics/particles/feather.p"), Gdx.files.internal("graphics/particles"));

        darkMagePassive = new ParticleEffect();
        darkMagePassive.load(Gdx.files.internal("graphics/particles/darkness.p"), Gdx.files.internal("graphics/particles"));

        burningPassive = new ParticleEffect();
        burningPassive.load(Gdx.files.internal("graphics/particles/firePassive.p"), Gdx.files.internal("graphics/particles"));

        burningStructure = new ParticleEffect();
        burningStructure.load(Gdx.files.internal("graphics/particles/burning.p"), Gdx.files.internal("graphics/particles"));

        revealStealth = new ParticleEffect();
        revealStealth.load(Gdx.files.internal("graphics/particles/stealth.p"), Gdx.files.internal("graphics/particles"));

        blink = new ParticleEffect();
        blink.load(Gdx.files.internal("graphics/particles/blink.p"), Gdx.files.internal("graphics/particles"));

        usingSkill = new ParticleEffect();
        usingSkill.load(Gdx.files.internal("graphics/particles/usingSkill.p"), Gdx.files.internal("graphics/particles"));
    }

    /**
     * Reads Game.teams and Game.map, so it must run once those hold the current match. Each call
     * replaces the blizzard and weather fields with freshly loaded effects.
     */
    public void loadMapEffects() {
        boolean hasFrost = false;

        // Stops at the first commander with BLIZZARD. One shared blizzard effect serves every
        // team, however many of them have the skill.
        for (Team team : Game.teams) {
            if (team.commanderBean.getActiveSkill() == HeroBean.ActiveSkill.BLIZZARD) {
                hasFrost = true;
                break;
            }
        }
        if (hasFrost) {
            blizzard = new ParticleEffect();
            blizzard.load(Gdx.files.internal("graphics/particles/blizzard.p"), Gdx.files.internal("graphics/particles"));

            // Copies emitter 0 and gives the copy a spawn area twice the screen width and height.
            // drawAbove anchors it at the camera's lower-left corner each frame.
            blizzardEmitter = new ParticleEmitter(blizzard.getEmitters().get(0));
            blizzardEmitter.getSpawnWidth().setHigh(Global.width * 2);
            blizzardEmitter.getSpawnHeight().setHigh(Global.height * 2);
            blizzard.getEmitters().add(blizzardEmitter);
            // Applied to every emitter of the effect, including the copy, so the blizzard does not
            // keep emitting until playBlizzard starts blizzardEmitter.
            blizzard.allowCompletion();
        }

        // Loads at most one weather effect, chosen by the map's weather. Any other weather leaves
        // rain, snow and lava null, and drawAbove branches on the same test.
        if (Game.map.getWeather() == MapBean.Weather.THUNDER) {
            rain = new ParticleEffect();
            rain.load(Gdx.files.internal("graphics/particles/rain.p"), Gdx.files.internal("graphics/particles"));
            rainEmitter = new ParticleEmitter(rain.getEmitters().get(0));
            rainEmitter.start();
            // Rain uses the two-argument setHigh, so its spawn size ranges from 0 up to twice the
            // screen size. Snow and lava set a single fixed value instead.
            rainEmitter.getSpawnWidth().setHigh(0, Global.width * 2);
            rainEmitter.getSpawnHeight().setHigh(0, Global.height * 2);
            rain.getEmitters().add(rainEmitter);
        } else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
            snow = new ParticleEffect();
            snow.load(Gdx.files.internal("graphics/particles/snow.p"), Gdx.files.internal("graphics/particles"));
            snowEmitter = new ParticleEmitter(snow.getEmitters().get(0));
            snowEmitter.start();
            snowEmitter.getSpawnWidth().setHigh(Global.width * 2);
            snowEmitter.getSpawnHeight().setHigh(Global.height * 2);
            snow.getEmitters().add(snowEmitter);
        } else if (Game.map.getWeather() == MapBean.Weather.LAVA) {
            lava = new ParticleEffect();
            lava.load(Gdx.files.internal("graphics/particles/lava.p"), Gdx.files.internal("graphics/particles"));
            lavaEmitter = new ParticleEmitter(lava.getEmitters().get(0));
            lavaEmitter.start();
            lavaEmitter.getSpawnWidth().setHigh(Global.width * 2);
            lavaEmitter.getSpawnHeight().setHigh(Global.height * 2);
            lava.getEmitters().add(lavaEmitter);
        }
    }

    /**
     * Spawns nothing when the point lies outside Game.clipBound, so offscreen hits take no pool
     * object. The emission angle spans rotation ±25 degrees; for example, rotation 90 sends
     * particles between 65 and 115 degrees.
     */
    public void playHit(float x, float y, float rotation) {
        if (Game.clipBound.contains(x, y)) {
            ParticleEffectPool.PooledEffect hit = hits.obtain();
            hit.setPosition(x, y);
            // Pooled instances are reused, so both angle ranges must be rewritten on every call to
            // replace whatever the previous use left.
            hit.getEmitters().get(0).getAngle().setHigh(rotation - 25, rotation + 25);
            hit.getEmitters().get(0).getAngle().setLow(rotation - 25, rotation + 25);
            hit.getEmitters().get(0).start();
            effects.add(hit);
        }
    }

    /**
     * Does nothing when loadMapEffects found no BLIZZARD commander.
     */
    public void playBlizzard() {
        if (blizzardEmitter != null) {
            blizzardEmitter.start();
        }
    }

    /**
     * Lets particles already alive finish instead of cutting the blizzard off at once.
     */
    public void stopBlizzard() {
        if (blizzardEmitter != null) {
            blizzardEmitter.allowCompletion();
        }
    }

    /**
     * Unlike playHit, there is no clip test, so gold hits take a pool object even when they are
     * offscreen.
     */
    public void playGoldHit(float x, float y) {
        ParticleEffectPool.PooledEffect hit = goldHits.obtain();
        hit.setPosition(x, y);
        hit.getEmitters().get(0).start();
        effects.add(hit);
    }

    public void playSacredHit(float x, float y) {
        ParticleEffectPool.PooledEffect hit = sacredHits.obtain();
        hit.setPosition(x, y);
        ParticleEmitter emitter = hit.getEmitters().get(0);
        emitter.start();
        effects.add(hit);
    }

    public void playCircleBurstActivation(float x, float y) {
        ParticleEffectPool.PooledEffect hit = circleBurstsActivation.obtain();
        hit.setPosition(x, y);
        ParticleEmitter emitter = hit.getEmitters().get(0);
        emitter.start();
        effects.add(hit);
    }

    /**
     * Each call adds its own copy, so several charms can play at once at different spots.
     * DARKMESMER gets normal blending and a dark red tint; the tint array is a single RGB colour.
     */
    public void playCharm(float x, float y, HeroBean.Hero hero) {
        ParticleEmitter em = new ParticleEmitter(charm.getEmitters().get(0));

        if (hero == HeroBean.Hero.DARKMESMER) {
            em.setAdditive(false);
            em.getTint().setColors(new float[]{0.45f, 0, 0});
        }

        em.setPosition(x, y);
        charm.getEmitters().add(em);
        em.start();
    }

    /**
     * Each explosion gets its own copy and position, and ownDraw removes it once it completes.
     */
    public void playExplosion(float x, float y) {
        ParticleEmitter em = new ParticleEmitter(explosion.getEmitters().get(0));
        em.setPosition(x, y);
        explosion.getEmitters().add(em);
        em.start();
    }

    public void playGodrikExplosion(float x, float y) {
        ParticleEmitter em = new ParticleEmitter(godrikExplosion.getEmitters().get(0));
        em.setPosition(x, y);
        godrikExplosion.getEmitters().add(em);
        em.start();
    }

    /**
     * Centres the copy on the structure and sizes its spawn area to the hitbox, so the particles
     * cover the whole building.
     */
    public void playStructureExplosion(Structure s) {
        ParticleEmitter em = new ParticleEmitter(structureExplosion.getEmitters().get(0));
        em.setPosition(s.getCenterPosition().x, s.getCenterPosition().y);
        em.getSpawnWidth().setHigh(s.getHitbox().width);
        em.getSpawnHeight().setHigh(s.getHitbox().height);
        structureExplosion.getEmitters().add(em);
        em.start();
    }

    /**
     * The copy is built as an EntityParticleEmitter around the character and is drawn with the
     * levelup effect.
     */
    public void playLevelUp(Character c) {
        ParticleEmitter em = new EntityParticleEmitter(levelup.getEmitters().get(0), c);
        levelup.getEmitters().add(em);
        em.start();
    }

    public void playClone(Character c) {
        ParticleEmitter em = new EntityParticleEmitter(clone.getEmitters().get(0), c);
        clone.getEmitters().add(em);
        em.start();
    }

    public void playFrostPassive(Hero h) {
        ParticleEmitter em = new EntityParticleEmitter(frostPassive.getEmitters().get(0), h);
        frostPassive.getEmitters().add(em);
        em.start();
    }

    /**
     * Starts from the frostPassive template and is added to that effect, so it is drawn in
     * frostPassive's pass. It is recoloured black with normal blending, and emission is fixed at
     * 20 particles per second, up to 200 alive.
     */
    public void playDarkPassive(Hero h) {
        ParticleEmitter em = new EntityParticleEmitter(frostPassive.getEmitters().get(0), h);
        em.getTint().setColors(new float[]{0f, 0, 0});
        em.setAdditive(false);
        em.getEmission().setLowMin(20);
        em.getEmission().setLowMax(20);
        em.getEmission().setHighMin(20);
        em.getEmission().setHighMax(20);
        em.setMaxParticleCount(200);
        frostPassive.getEmitters().add(em);
        em.start();
    }

    /**
     * The override draws first, then places the emitter at the hero's centre plus velocity times
     * delta, one frame ahead. For example, velocity (100, 0) at delta 0.016 gives an offset of
     * 1.6. A dead hero's emitter is parked at (-500, -500) rather than stopped, so it resumes
     * following if the hero is alive again.
     */
    public void playValkyriePassive(final Hero h) {
        ParticleEmitter em = new EntityParticleEmitter(valkyriePassive.getEmitters().get(0), h) {
            @Override
            public void draw(Batch batch, float delta) {
                super.draw(batch, delta);
                if (entity.isAlive()) {
                    setPosition(entity.getCenterPosition().x + h.getVelocity().x * delta, entity.getCenterPosition().y + h.getVelocity().y * delta);
                } else {
                    setPosition(-500, -500);
                }
            }
        };

        // DARKMAGE uses only emitter 0, tinted black. Every other hero also gets a copy of the
        // template's emitter at index 1, which the template must therefore have.
        if (h.getHeroBean().getId() == HeroBean.Hero.DARKMAGE) {
            em.getTint().setColors(new float[]{0f, 0, 0});
            em.setAdditive(false);
        } else {
            ParticleEmitter em2 = new EntityParticleEmitter(valkyriePassive.getEmitters().get(1), h) {
                @Override
                public void draw(Batch batch, float delta) {
                    super.draw(batch, delta);
                    if (entity.isAlive()) {
                        setPosition(entity.getCenterPosition().x + h.getVelocity().x * delta, entity.getCenterPosition().y + h.getVelocity().y * delta);
                    } else {
                        setPosition(-500, -500);
                    }
                }
            };
            valkyriePassive.getEmitters().add(em2);
        }

        valkyriePassive.getEmitters().add(em);
        // Calls update on the whole effect 100 times with the current frame delta, before em is
        // started. At 60 frames per second that is about 1.67 seconds of simulation, and it also
        // advances every emitter that earlier calls added to this effect.
        for (int i = 0; i < 100; i++) {
            valkyriePassive.update(Gdx.graphics.getDeltaTime());
        }
        em.start();
    }

    /**
     * Follows the hero only while it is alive and moving; otherwise the emitter is parked off the
     * map, so it keeps running without showing near the hero.
     */
    public void playDarkness(final Hero h) {
        ParticleEmitter em = new EntityParticleEmitter(darkMagePassive.getEmitters().get(0), h) {
            @Override
            public void draw(Batch batch, float delta) {
                super.draw(batch, delta);
                if (entity.isAlive() && h.isMoving()) {
                    setPosition(entity.getCenterPosition().x + h.getVelocity().x * delta, entity.getCenterPosition().y + h.getVelocity().y * delta);
                } else {
                    setPosition(-500, -500);
                }
            }
        };

        darkMagePassive.getEmitters().add(em);
        em.start();
    }

    /**
     * Keeps burning while the structure is alive and at or below half health. Once either check
     * fails, allowCompletion lets the current particles finish, and ownDraw can then drop the
     * emitter.
     */
    public void playBurning(final Structure s) {
        ParticleEmitter em = new ParticleEmitter(burningStructure.getEmitters().get(0)) {
            @Override
            public void draw(Batch batch, float delta) {
                super.draw(batch, delta);
                if (!s.isAlive() || s.getHealthPercent() > 0.5f) {
                    allowCompletion();
                }
            }
        };

        // Picks a random point inside the hitbox, inset 10 on each side. For example, x = 100 and
        // width = 60 give x between 110 and 150. A side under 20 gives a negative random range, so
        // the point falls before the inset.
        float x = s.getHitbox().x + 10 + MathUtils.random(s.getHitbox().width - 20);
        float y = s.getHitbox().y + 10 + MathUtils.random(s.getHitbox().height - 20);
        em.setPosition(x, y);
        burningStructure.getEmitters().add(em);
        em.start();
    }

    /**
     * Shares the darkMagePassive template with playDarkness. It follows the character while it is
     * alive and cursed; afterwards allowCompletion lets the particles finish, and ownDraw then
     * removes it if it is not continuous.
     */
    public void playCursed(final Character c) {
        ParticleEmitter em = new EntityParticleEmitter(darkMagePassive.getEmitters().get(0), c) {
            @Override
            public void draw(Batch batch, float delta) {
                super.draw(batch, delta);
                if (c.isAlive() && c.stats.isCursed()) {
                    setPosition(entity.getCenterPosition().x + c.getVelocity().x * delta, entity.getCenterPosition().y + c.getVelocity().y * delta);
                } else {
                    allowCompletion();
                }
            }
        };

        darkMagePassive.getEmitters().add(em);
        em.start();
    }

    /**
     * Same pattern as playCursed, keyed on the burning status and using the burningPassive
     * template.
     */
    public void playBurning(final Character c) {
        ParticleEmitter em = new EntityParticleEmitter(burningPassive.getEmitters().get(0), c) {
            @Override
            public void draw(Batch batch, float delta) {
                super.draw(batch, delta);
                if (c.isAlive() && c.stats.isBurning()) {
                    setPosition(entity.getCenterPosition().x + c.getVelocity().x * delta, entity.getCenterPosition().y + c.getVelocity().y * delta);
                } else {
                    allowCompletion();
                }
            }
        };

        burningPassive.getEmitters().add(em);
        em.start();
    }

    /**
     * Marked continuous, so ownDraw never removes it, because removal requires a non-continuous
     * emitter. The tint is reddish.
     */
    public void playKingUltra(Character c) {
        ParticleEmitter em = new EntityParticleEmitter(usingSkill.getEmitters().get(0), c);
        usingSkill.getEmitters().add(em);
        em.setContinuous(true);
        em.getTint().setColors(new float[]{1f, 0.5f, 0.5f});
        em.start();
    }

    public void playRevealStealth(Character c) {
        ParticleEmitter em = new EntityParticleEmitter(revealStealth.getEmitters().get(0), c);
        revealStealth.getEmitters().add(em);
        em.start();
    }

    /**
     * Places the emitter at the start point and stretches its spawn area over the x and y distance
     * to the end point. The particle count scales with squared distance: from (0,0) to (30,40),
     * dst2 is 2500, giving 50 particles, and a zero distance gives none.
     */
    public void playBlink(Vector2 from, Vector2 to) {
        ParticleEmitter em = new ParticleEmitter(blink.getEmitters().get(0));
        em.setPosition(from.x, from.y);
        Vector2 diff = to.cpy().sub(from);
        em.getSpawnWidth().setHigh(diff.x);
        em.getSpawnHeight().setHigh(diff.y);
        // Rotation is the direction's angle minus 225, with ±30 around it. For (30, 40), whose
        // angle is about 53.13, the rotation centres near -171.87.
        float rotation = diff.angle() - 45 - 180;
        em.getRotation().setHigh(rotation - 30, rotation + 30);
        int nb = (int) (to.dst2(from) / 50);
        em.getEmission().setHigh(nb);
        em.setMaxParticleCount(nb);

        blink.getEmitters().add(em);
        em.start();
    }

    /**
     * Builds a HeroUsingSkillEmitter around the hero and tints it by hero id; any hero not listed
     * gets a uniform grey.
     */
    public void playRevealUsingSkill(Hero h) {
        ParticleEmitter em = new HeroUsingSkillEmitter(usingSkill.getEmitters().get(0), h);
        usingSkill.getEmitters().add(em);

        switch (h.getHeroBean().getId()) {
            case ARBALEST:
                em.getTint().setColors(new float[]{0.3f, 0.8f, 0.3f});
                break;
            case FROST:
                em.getTint().setColors(new float[]{0.5f, 0.5f, 0.8f});
                break;
            case GODRIK:
                em.getTint().setColors(new float[]{0.8f, 0.8f, 0.3f});
                break;
            case INSIPID:
                em.getTint().setColors(new float[]{0.8f, 0.3f, 0.8f});
                break;
            case LANAYA1:
                em.getTint().setColors(new float[]{0.8f, 0.3f, 0.3f});
                break;
            case REPLICANT:
                em.getTint().setColors(new float[]{0f, 0, 0.3f});
                break;
            case CRIMSON:
                em.getTint().setColors(new float[]{1f, 1f, 0.3f});
                break;
            default:
                em.getTint().setColors(new float[]{0.1250038f, 0.1250038f, 0.1250038f});
                break;
        }

        em.start();
    }

    /**
     * Starts the copy and registers it for drawing but never positions it here; whoever holds the
     * returned emitter moves or stops it. ownDraw drops it once it is complete and not continuous.
     */
    public ParticleEmitter playHeal() {
        ParticleEmitter em = new ParticleEmitter(heal.getEmitters().get(0));
        em.start();
        heal.getEmitters().add(em);
        return em;
    }

    public ParticleEmitter playGold() {
        ParticleEmitter em = new ParticleEmitter(gold.getEmitters().get(0));
        em.start();
        gold.getEmitters().add(em);
        return em;
    }

    public ParticleEmitter playGoldArrow() {
        ParticleEmitter em = new ParticleEmitter(goldArrow.getEmitters().get(0));
        em.start();
        goldArrow.getEmitters().add(em);
        return em;
    }

    public ParticleEmitter playBlueProjectile() {
        ParticleEmitter em = new ParticleEmitter(blueProjectile.getEmitters().get(0));
        em.start();
        blueProjectile.getEmitters().add(em);
        return em;
    }

    public ParticleEmitter playCircleBurst() {
        ParticleEmitter em = new ParticleEmitter(circleBurst.getEmitters().get(0));
        em.start();
        circleBurst.getEmitters().add(em);
        return em;
    }

    public ParticleEmitter playSacredArrow() {
        ParticleEmitter em = new ParticleEmitter(sacredArrow.getEmitters().get(0));
        em.start();
        sacredArrow.getEmitters().add(em);
        return em;
    }

    public ParticleEmitter playFireArrow() {
        ParticleEmitter em = new ParticleEmitter(fireArrow.getEmitters().get(0));
        em.start();
        fireArrow.getEmitters().add(em);
        return em;
    }

    /**
     * The spawn width matches the sprite. The emitter is centred horizontally and set a fixed 173
     * above the sprite's bottom edge.
     */
    public ParticleEmitter playBuilding(Structure s) {
        ParticleEmitter em = new ParticleEmitter(building.getEmitters().get(0));
        em.getSpawnWidth().setHigh(s.sprite.getWidth());
        em.setPosition(s.sprite.getX() + s.sprite.getWidth() / 2f, s.sprite.getY() + 173);
        em.start();
        building.getEmitters().add(em);
        return em;
    }

    public ParticleEmitter playRedSpirit() {
        ParticleEmitter em = new ParticleEmitter(redSpirit.getEmitters().get(0));
        em.start();
        redSpirit.getEmitters().add(em);
        return em;
    }

    // Emitter 0 is the loaded template that the play methods copy; it is never drawn.
    private void ownDraw(ParticleEffect pe, SpriteBatch spriteBatch) {
        // Walks backwards so that removeIndex never shifts an emitter not yet visited, and stops
        // above index 0. In pause mode, the delta-less draw renders without updating, so particles
        // freeze; a cutscene runs at a fiftieth of the frame time, for example 0.016 becomes
        // 0.00032.
        for (int i = pe.getEmitters().size - 1; i > 0; i--) {
            ParticleEmitter emitter = pe.getEmitters().get(i);
            if (Game.isPauseMode()) {
                emitter.draw(spriteBatch);
            } else if (Game.isCutscene()) {
                emitter.draw(spriteBatch, Gdx.graphics.getDeltaTime() / 50);
            } else {
                emitter.draw(spriteBatch, Gdx.graphics.getDeltaTime());
            }

            if (emitter.isComplete() && !emitter.isContinuous()) {
                pe.getEmitters().removeIndex(i);
            }
        }
    }

    public void draw(SpriteBatch batch) {
        // On LOW graphics nothing is drawn, advanced or removed. Entries queued meanwhile are
        // handled on the first frame with higher graphics.
        if (Save.getInstance().graphics == Save.Graphics.LOW) {
            return;
        }
        for (int i = effects.size - 1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect effect = effects.get(i);
            if (Game.isPauseMode()) {
                effect.draw(batch);
            } else if (Game.isCutscene()) {
                effect.draw(batch, Gdx.graphics.getDeltaTime() / 50);
            } else {
                effect.draw(batch, Gdx.graphics.getDeltaTime());
            }

            // Freeing first returns the instance to its pool for reuse, and removal keeps the list
            // to live effects only.
            if (effect.isComplete()) {
                effect.free();
                effects.removeIndex(i);
            }
        }
        // All passes share one batch, so the call order sets layering: later effects are drawn
        // over earlier ones, and usingSkill ends up on top.
        ownDraw(heal, batch);
        ownDraw(gold, batch);
        ownDraw(goldArrow, batch);
        ownDraw(circleBurst, batch);
        ownDraw(sacredArrow, batch);
        ownDraw(fireArrow, batch);
        ownDraw(blueProjectile, batch);
        ownDraw(building, batch);
        ownDraw(redSpirit, batch);
        ownDraw(charm, batch);
        ownDraw(explosion, batch);
        ownDraw(godrikExplosion, batch);
        ownDraw(structureExplosion, batch);
        ownDraw(levelup, batch);
        ownDraw(clone, batch);
        ownDraw(frostPassive, batch);
        ownDraw(valkyriePassive, batch);
        ownDraw(darkMagePassive, batch);
        ownDraw(burningPassive, batch);
        ownDraw(burningStructure, batch);
        ownDraw(revealStealth, batch);
        ownDraw(blink, batch);
        ownDraw(usingSkill, batch);
    }

    public void drawAbove(SpriteBatch batch) {
        // The blizzard is drawn even on LOW graphics, unlike the weather. Its position is set
        // after drawing, so each frame draws at the camera position from the frame before.
        if (blizzard != null) {
            ownDraw(blizzard, batch);
            blizzardEmitter.setPosition(Game.camera.position.x - Game.camera.viewportWidth / 2f, Game.camera.position.y - Game.camera.viewportHeight / 2f);
        }

        if (Save.getInstance().graphics == Save.Graphics.LOW) {
            return;
        }

        if (Game.map.getWeather() == MapBean.Weather.THUNDER) {
            ownDraw(rain, batch);
            // Rain is anchored 100 to the right of the camera centre and a full viewport height
            // above it, beyond the top edge. Snow and lava sit at the camera centre.
            rainEmitter.setPosition(Game.camera.position.x + 100, Game.camera.position.y + Game.camera.viewportHeight);
        } else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
            ownDraw(snow, batch);
            snowEmitter.setPosition(Game.camera.position.x, Game.camera.position.y);
        } else if (Game.map.getWeather() == MapBean.Weather.LAVA) {
            ownDraw(lava, batch);
            lavaEmitter.setPosition(Game.camera.position.x, Game.camera.position.y);
        }
    }

    /**
     * Rain, snow, lava and the blizzard exist only if loadMapEffects loaded them, hence the null
     * checks; the other effects are always loaded by the constructor.
     */
    public void dispose() {
        heal.dispose();
        gold.dispose();
        goldArrow.dispose();
        circleBurst.dispose();
        sacredArrow.dispose();
        fireArrow.dispose();
        blueProjectile.dispose();
        building.dispose();
        redSpirit.dispose();

        if (rain != null) {
            rain.dispose();
        }

        if (snow != null) {
            snow.dispose();
        }

        if (lava != null) {
            lava.dispose();
        }

        if (blizzard != null) {
            blizzard.dispose();
        }

        charm.dispose();
        explosion.dispose();
        godrikExplosion.dispose();
        structureExplosion.dispose();
        levelup.dispose();
        clone.dispose();
        frostPassive.dispose();
        valkyriePassive.dispose();
        darkMagePassive.dispose();
        burningPassive.dispose();
        revealStealth.dispose();
        blink.dispose();
        usingSkill.dispose();
        burningStructure.dispose();
    }
}
