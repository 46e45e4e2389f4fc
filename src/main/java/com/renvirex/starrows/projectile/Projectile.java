/*
 * Base for pooled projectiles that fly from an owner character toward a target entity and apply
 * damage on contact. init resets the pooled state and places the sprite beside the owner, facing
 * the target. update then homes on the target's current center each frame, calls onHit when the
 * sprite enters the target's hitbox, and dies when the target is missing or dead or the lifetime
 * runs out. Offline, damage is applied directly; a host sends it through the Server. computeDamage
 * applies the passive-skill, curse, critical, unit-type and weakness modifiers in a fixed order.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Attacker;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.DivineSoldier;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.GoldSoldier;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Utils;

public abstract class Projectile extends Entity implements Pool.Poolable {

    /**
     * Negative because the aim vector points from the target back to the projectile, so scaling by
     * it moves the projectile toward the target.
     */
    public static final int SPEED = -300;
    /**
     * In seconds, and counted only while hasMaxLife is true.
     */
    public static final float MAX_LIFETIME = 3.0f;

    protected Sprite sprite;
    protected Vector2 position;
    protected Character owner;
    /**
     * Static, so one list is shared by every projectile instance; initMultipleTargetsArray creates
     * or clears it.
     */
    protected static Array<Character> characters; // only used in subclasses which aim at multiple targets
    protected Entity target;
    protected Vector2 velocity = new Vector2();
    public boolean isImmune = false;
    /**
     * Multiplier applied to the projectile speed, lowered when the projectile is sent back to its owner.
     */
    protected float speedModifier = 1f;

    /**
     * Allows drawing the aiming (and not the actual throwing) of the projectiles.
     */
    public boolean drawAimingMode;

    /**
     * Seconds since init, which sets it back to zero.
     */
    private float life = 0;
    protected boolean hasMaxLife = true;

    /**
     * baseSprite runs inside this constructor, before subclass field initializers, so overrides
     * cannot rely on their own fields.
     */
    Projectile() {
        sprite = new Sprite(baseSprite());
    }

    public abstract void loadTransient();

    protected abstract Sprite baseSprite();

    /**
     * Takes a center point and stores the lower-left corner by subtracting half the sprite size.
     * position must already exist, and it is first assigned in setDefaultPosition.
     */
    public void setPosition(float x, float y) {
        position.x = x - sprite.getWidth() / 2;
        position.y = y - sprite.getHeight() / 2;
    }

    /**
     * Clears the state a previous flight may have left on a pooled instance, then places the
     * sprite at the owner.
     */
    public void init(Character owner, Entity target) {
        velocity.x = velocity.y = 0;
        alive = true;
        setDefaultPosition(owner, target);
        isImmune = false;
        speedModifier = 1f;
        drawAimingMode = true;
        life = 0;
        // Projectiles owned by Game.lanaya never expire by time.
        hasMaxLife = owner != Game.lanaya;
    }

    /**
     * Starts at the owner's center, shifted by half the sprite size. A big bow raises it 5 units,
     * then it moves 6.5 units toward the target along the line between the two centers.
     */
    public void setDefaultPosition(Character owner, Entity target) {
        this.owner = owner;
        this.target = target;
        position = owner.getCenterPosition().cpy().sub(sprite.getWidth() / 2, sprite.getHeight() / 2);
        if (owner.bow.isBig()) {
            position.y += 5;
        }
        Vector2 aim = position.cpy().sub(target.getCenterPosition().cpy().sub(sprite.getWidth() / 2, sprite.getHeight() / 2)).nor();
        position.add(aim.cpy().scl(-6.5f));
        // Rotation is the angle of the target-to-projectile vector, the same vector update uses.
        sprite.setRotation(aim.angle());
        sprite.setPosition(position.x, position.y);
    }

    @Override
    public Vector2 getPosition() {
        return position;
    }

    @Override
    public void update(float delta) {
        if (target == null) {
            die();
            return;
        }
        // Reads the target's center every frame, so a moving target is followed. It reuses the
        // Utils temporaries instead of allocating copies as setDefaultPosition does.
        Vector2 aim = Utils.tmp().set(position).sub(Utils.tmp2().set(target.getCenterPosition()).sub(sprite.getWidth() / 2, sprite.getHeight() / 2)).nor();
        velocity.x = aim.x * SPEED * speedModifier;
        velocity.y = aim.y * SPEED * speedModifier;

        // Magic shots from Game.lanaya at Game.player move at a hundredth of normal speed: 3 units
        // per second at a speedModifier of 1.
        if (target == Game.player && owner == Game.lanaya && getType() == ProjectileFactory.TYPE.MAGIC) {
            velocity.x = aim.x * SPEED / 100 * speedModifier;
            velocity.y = aim.y * SPEED / 100 * speedModifier;
        }

        position.x += velocity.x * delta;
        position.y += velocity.y * delta;
        sprite.setPosition(position.x, position.y);
        sprite.setRotation(aim.angle());
        // Hits when the target's hitbox contains the horizontal center of the sprite's bounding
        // box at the vertical center of the unrotated sprite.
        if (target.getHitboxTarget().contains(sprite.getBoundingRectangle().x + sprite.getBoundingRectangle().width / 2, position.y + sprite.getHeight() / 2)) {
            // onHit returns false when the shot is reflected, so it keeps flying toward its new
            // target.
            if (onHit(aim)) {
                die();
            }
        } else if (!target.isAlive()) {
            if (target == Game.player && owner == Game.lanaya) {
                // let me be!

            } else {
                die();
            }
        }

        // Runs even after die() was called this frame; it only adds to life.
        if (hasMaxLife) {
            life += delta;
            if (life > MAX_LIFETIME) {
                die();
            }
        }
    }
    
    @Override
    public void receiveDamage(Character killer, int value, float knockbackAngle, ProjectileFactory.TYPE projectileType) {
        // Currently irrelevant
    }


    protected abstract ProjectileFactory.TYPE getType();

    /**
     *
     * @param aim
     * @return whether the projectile should die
     */
    protected boolean onHit(Vector2 aim) {
        // A Hero in defensive mode takes zero damage and turns the projectile back toward its
        // owner at half speed. Offline the zero hit is applied directly, a host sends it, and
        // other clients only redirect locally.
        if (target instanceof Hero) {
            Hero h = (Hero) target;
            if (h.isInDefensiveMode()) {
                if (!Game.isOnline) {
                    target.receiveDamage(owner, 0, aim.angle() + 180, getType());
                } else if (Game.isHost()) {
                    Server.getInstance().sendDamage(owner, target, 0, aim.angle() + 180, getType());
                }
                // send the projectile back to its owner
                target = owner;
                speedModifier = 0.5f;
                return false;
            }
        }
        dealDamageToTarget(aim);
        return true;
    }

    protected void dealDamageToTarget(Vector2 aim) {
        if (!Game.isOnline) {
            // aim.angle() + 180 is the direction of travel, passed as the knockback angle.
            target.receiveDamage(owner, computeDamage(owner, target, aim.angle(), getType()), aim.angle() + 180, getType());
        } else {
            if (Game.isHost()) {
                Server.getInstance().sendDamage(owner, target, computeDamage(owner, target, aim.angle(), getType()),
                    aim.angle() + 180, getType());
            } else {
                // the damage is only applied by the host
                computeDamage(owner, target, aim.angle(), getType());
            }
        }
    }

    /**
     * Computes the damage to be inflicted on the target.
     * @param killer
     * @param victim the entity being hit
     * @param aimAngle
     * @param projectileType
     * @return
     */
    protected static int computeDamage(Character killer, Entity victim, float aimAngle, ProjectileFactory.TYPE projectileType) {
        // Starts from the killer's own damage roll. Each compound assignment below truncates back
        // to int, so rounding happens step by step.
        int damage = killer.computeDamage();
        // A DISPERSION victim returns part of the hit to the killer: 0.2, 0.4 or 0.6 of it at
        // evolution levels 1 to 3. For example, 50 damage at level 2 sends 20 back to the killer
        // and leaves 30.
        if (victim instanceof Hero && ((Hero) victim).getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.DISPERSION) {
            float dispersionBonus = 1f;
            switch (((Hero) victim).getEvolutionLevel()) {
                case 1:
                    dispersionBonus = 0.2f;
                    break;
                case 2:
                    dispersionBonus = 0.4f;
                    break;
                case 3:
                    dispersionBonus = 0.6f;
                    break;
            }
            killer.receiveDamage(killer, (int) (damage * dispersionBonus), aimAngle, projectileType);
            damage *= 1 - dispersionBonus;
        }
        
        if (victim instanceof Character) {
            Character victimCharacter = (Character) victim;
            // SKILL_COPY adds 5% of the victim's current hp while getPercent is above 0.15. For
            // example, 20 damage against 200 current hp becomes 30.
            if (killer instanceof Hero && ((Hero) killer).getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.SKILL_COPY) {
                float damageTmp = damage + victimCharacter.stats.hpCur * 0.05f;
                if (victimCharacter.stats.getPercent() > 0.15f) {
                    damage = (int) damageTmp;
                }
            }

            // Each curse hit multiplies by 1.5, truncated at every step: with two hits, 10 becomes
            // 15 and then 22.
            if (victimCharacter.stats.isCursed()) {
                for (int i = 0; i < victimCharacter.stats.curseHitCount; i++) {
                    damage *= 1.5;
                }
            }
        } else if (victim instanceof Structure && killer instanceof Hero && ((Hero) killer).getHeroBean().getId() == HeroBean.Hero.INSIPID) {
            damage *= 3;
        }
        if (killer instanceof Hero) {
            // MathUtils.random(100) returns 0 to 100 inclusive, so a crit chance c succeeds in c+1
            // out of 101 rolls. A cursed hero never crits.
            if (!killer.stats.isCursed() && MathUtils.random(100) <= ((Hero) killer).getCritChance()) {
                damage *= 2.5;
            }
        } else if (killer instanceof King) {
            // A King halves damage to Attackers, and deals a quarter to Heroes while its team's
            // power is under 5.
            if (victim instanceof Attacker) {
                damage /= 2;
            } else if (victim instanceof Hero && killer.team.getPower() < 5) {
                damage *= 0.25f;
            }
        } else if (killer instanceof GoldSoldier && victim instanceof Hero) {
            damage *= 0.25f;
        } else if (killer instanceof DivineSoldier && victim instanceof Hero) {
            damage /= 2;
        }

        // Keeps 1 - hits/10 of the damage, counting zero hits as one and never going below zero: 3
        // hits keep 70%, and 10 or more deal nothing.
        if (killer.stats.isCursed()) {
            float v = killer.stats.curseHitCount;
            if (v == 0) {
                v = 1;
            }
            v = 1 - (v / 10);
            if (v < 0) {
                v = 0;
            }
            damage *= v;
        }

        // Only living Hero victims get these adjustments. Damage from an AI hero whose team power
        // is under 4 is cut to 70%, and a hero that just respawned takes nothing.
        if (victim.isAlive() && victim instanceof Hero) {
            if (killer.team.isAi() && killer instanceof Hero && killer.team.getPower() < 4) {
                damage *= 0.7f;
            }

            Hero hero = (Hero) victim;
            if (hero.justRespawned()) {
                damage = 0;
            }
            // random(99) + 1 yields 1 to 100, so percentChance is a plain percentage: 5, 30 or 65
            // by level. A DISPERSION hero with more than 1 hp is instead capped so it keeps at
            // least 1.
            if (hero.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
                // chance to dodge the attack, depending on the evolution level
                float percentChance = 0;
                switch (hero.getEvolutionLevel()) {
                case 1:
                    percentChance = 5;
                    break;
                case 2:
                    percentChance = 30;
                    break;
                case 3:
                    percentChance = 65;
                    break;
                }
                if (MathUtils.random(99) + 1 <= percentChance) {
                    damage = 0;
                }
            } else if (hero.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.DISPERSION
                && (hero.stats.hpCur > 1 && hero.stats.hpCur - damage < 1)) {
                // can't die to attacks
                damage = hero.stats.hpCur - 1;
            }
        }

        // Applied last, so it also scales the survival cap above: a capped 9 becomes 2.
        if (killer.stats.isWeakened()) {
            damage *= 0.25f;
        }

        return damage;
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    @Override
    public void draw(SpriteBatch batch, boolean isHidden) {
        // Skips drawing until the sprite has a texture.
        if (sprite.getTexture() != null) {
            sprite.draw(batch);
        }
    }

    @Override
    public void drawWaterReflection(SpriteBatch batch) {
        // Draws a faint copy 10 units higher, then restores the position and full alpha so the
        // normal draw is unchanged.
        sprite.setPosition(sprite.getX(), sprite.getY() + 10f);
        sprite.setAlpha(0.25f);
        sprite.draw(batch);
        sprite.setPosition(sprite.getX(), sprite.getY() - 10f);
        sprite.setAlpha(1f);
    }

    @Override
    public void drawDebug(ShapeRenderer debugRenderer) {
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);
        debugRenderer.rect(sprite.getBoundingRectangle().x, sprite.getBoundingRectangle().y, sprite.getBoundingRectangle().width, sprite.getBoundingRectangle().height);
        debugRenderer.end();
    }

    @Override
    public Team getTeam() {
        return owner.getTeam();
    }

    /**
     * Projectiles report no center, pathfinding position or hitbox, and canBeAttacked always
     * returns false.
     */
    @Override
    public Vector2 getCenterPosition() {
        return null;
    }

    @Override
    public Vector2 getPathfindingPosition() {
        return null;
    }

    @Override
    public Rectangle getHitboxTarget() {
        return null;
    }

    @Override
    public boolean canBeAttacked(Entity attacker) {
        return false;
    }

    /**
     * Poolable hook: marks the projectile dead and parks it at 10000, 10000, far from play.
     * position must already have been assigned by an earlier init.
     */
    @Override
    public void reset() {
        alive = false;
        position.x = 10000;
        position.y = 10000;
    }

    public abstract void free();

    public Entity getTarget() {
        return target;
    }

    /**
     * Places the projectile back at the owner and aims it at the given target. leaveAimMode only
     * clears the flag.
     */
    public void enterDrawAimingMode(Character owner, Entity target) {
        this.drawAimingMode = true;
        setDefaultPosition(owner, target);
    }

    public void leaveAimMode() {
        this.drawAimingMode = false;
    }

    /**
     * Creates the shared list with capacity 32 the first time, then only clears it. Any caller
     * therefore empties the targets gathered by every other projectile.
     */
    void initMultipleTargetsArray() {
        if (Projectile.characters == null) {
            Projectile.characters = new Array<>(32);
        } else {
            Projectile.characters.clear();
        }
    }
}
