/*
 * Drives a computer-controlled hero each frame: it picks targets, chases them, flees to its king,
 * times its active skill, gains levels over time, and steers around base structures while moving.
 * update runs a throttled decision tick about once per second, built on setChased,
 * canAttackThisTarget, getClosestEnemyEntityOutOfRange and shouldFlee. setChased either engages at
 * once or paths toward an out-of-range target kept in chasedTmp, which update promotes to chased
 * once it is in range. receiveDamage also holds a scripted revival for the level-11 Dark Mesmer
 * stage that queues timed spawns and dialogue. checkMovingCollisions sets two detour flags that
 * update reads to pause path following.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;

public class HeroAI extends Hero {
    private static final float FLEE_PERCENT_TRESHOLD = .65f;
    /**
     * Absolute hit-point cap used by shouldFlee: the AI only flees for low health while hpCur is
     * also below this value, so high-health heroes keep fighting even at a low ratio.
     */
    public static final int FLEE_LIFE_TRESHOLD = 450;
    /**
     * Countdown in seconds until the next active-skill attempt, refilled by nextSkillTimer.
     */
    private float skillTimer;
    /**
     * Seconds accumulated toward the next decision tick in update; illusions use it for their own
     * 0.6 second retarget timer.
     */
    float optiTimer = 0f;
    /**
     * Target being walked toward or last chased; setChased stores it so update can promote it to
     * chased once in range, and getClosestEnemyEntityOutOfRange can reuse it as a cached result.
     */
    private Entity chasedTmp;
    /**
     * Seconds accumulated toward the next free XP grant; the period shrinks as team power grows.
     */
    private float autoLevelUp = 0f;
    private boolean firstDamage = false;
    /**
     * Per-instance flee ratio, copied from FLEE_PERCENT_TRESHOLD and lowered for KANJA so that
     * hero flees far later.
     */
    private float fleePercentTreshold;
    /**
     * Seconds spent standing still, used to re-send an idle hero near its king back toward the
     * king.
     */
    private float noMoveTimer = 0f;
    /**
     * Set by checkMovingCollisions while a structure forces a vertical detour; update skips path
     * following while it or the X flag is set.
     */
    private boolean isTryingAnotherDestinationY;
    private boolean isTryingAnotherDestinationX;
    /**
     * Seconds since getClosestEnemyEntityOutOfRange last had to scan every entity; under 7 it may
     * return the cached chasedTmp instead.
     */
    private float lastTimeSinceFullScan = 0f;
    public HeroAI() {
        super();
    }
    public HeroAI(Vector2 position, Team team, HeroBean hero, int id) {
        super(position, team, hero, id);
        nextSkillTimer();
        // MathUtils.random(range) returns a value between 0 and range, so the first decision tick
        // is delayed by up to three extra seconds per hero, spreading the ticks of heroes built
        // together across frames.
        optiTimer = MathUtils.random(-3f);

        fleePercentTreshold = FLEE_PERCENT_TRESHOLD;
        // A zero timer makes DARKMESMER try its skill on its first eligible update instead of
        // waiting a full cooldown.
        if (this.heroBean.getId() == HeroBean.Hero.DARKMESMER) {
            skillTimer = 0f;
        } else if (this.heroBean.getId() == HeroBean.Hero.KANJA) {
            fleePercentTreshold = .1f;
        }
    }

    public void update(float delta){
        // On difficulty 11, except in the Dark Mesmer level, AI heroes stay completely idle for
        // the first 60 seconds of game time.
        if (Game.difficulty == 11 && Game.timer < 60f && !Game.isLevel11DarkMesmer()) {
            return;
        }
        if (chased != null && (!chased.isAlive() || chased.getPosition().dst2(position) > 200 * 200)) {
            chasedTmp = null;
            chased = null;
        }
        super.update(delta);
        // Illusions skip skill timing, levelling and fleeing and only re-acquire the closest
        // target every 0.6 seconds.
        if (isIllusion) {
            optiTimer += delta;

            if (optiTimer > .6f) {
                optiTimer = 0f;
                attackClosestTarget();
            }
            return;

        }
        else if (!Game.isOnline || Game.isHost()) {
            skillTimer -= delta;

            if (skillTimer <= 0) {
                // If the skill is not wanted now the timer stays at or below zero, so the check
                // repeats every frame until shouldUseActiveSkill passes.
                if (shouldUseActiveSkill()) {
                    nextSkillTimer();
                    if (!Game.isOnline) {
                        playActiveSkill();
                    } else if (Game.isHost()) {
                        // Online, the host sends the activation through Client instead of calling
                        // playActiveSkill directly.
                        Client.getInstance().sendActiveSkillActivation(this);
                    }
                    canTargetAllies = false;
                }
            }
        }

        // Path following is paused while checkMovingCollisions is steering around a structure, so
        // the detour destination is not overwritten.
        if (!isTryingAnotherDestinationX && !isTryingAnotherDestinationY && pathFinder.hasPath()) {
            pathFinder.followCurrentPath();
        }
        // Promotes a target that setChased only walked toward; it becomes chased once in range,
        // unless canAttackThisTarget now rejects it, in which case it is forgotten.
        if (chased == null && chasedTmp != null && chasedTmp.isAlive() && isInRangeToAttack(chasedTmp)) {
            if (canAttackThisTarget(chasedTmp)) {
                setChased(chasedTmp);
                return;
            } else {
                chasedTmp = null;
            }
        }

        optiTimer += delta;
        // The decision tick fires once optiTimer passes one second, unless a path is still being
        // computed while a target is chased; the whole accumulated time then feeds the levelling,
        // idle and scan counters below.
        if (optiTimer > 1f && (!pathFinder.hasPath() || chased == null || !pathFinder.computing)) {
            autoLevelUp += optiTimer;
            // Higher team power levels faster: at power 9 the AI earns 4 XP for every 50 seconds
            // of accumulated tick time. Subtracting instead of zeroing keeps any overshoot for the
            // next grant.
            float levelUpTime = (450 / team.getPower());
            if (autoLevelUp > levelUpTime) {
                xp += 4;
                levelUpXp();
                autoLevelUp -= levelUpTime;
            }
            if (!isMoving()) {
                if (chased == null) {
                    // An idle hero with no target picks a random attackable nearby character;
                    // shuffling keeps several AIs from locking onto the same one.
                    Array<Character> characters = findCloseCharacters();
                    if (characters.size > 0) {
                        characters.shuffle();
                        for (Character c : characters) {
                            if (canAttackThisTarget(c)) {
                                setChased(c);
                                break;
                            }
                        }
                    }
                }

                noMoveTimer += optiTimer;
                // A hero idle for over 15 seconds within 50 units of its king is sent to the king
                // again.
                if (noMoveTimer > 15f && team.kingPosition.dst2(position) < 50*50) {
                    Game.map.goTo(this, team.king);

                    noMoveTimer = 0;
                }
            } else {
                noMoveTimer = 0;
            }
            lastTimeSinceFullScan += optiTimer;
            optiTimer = 0f;

            if (!isInAnyBase()) {
                //content? -> auto attack closest char
                if (chased == null && stats.hpCur >= stats.hpMax * fleePercentTreshold) {
                    lastTimeSinceFullScan = 0f;
                    Entity e = getClosestEnemyEntityOutOfRange();
                    if (e != null) {
                        setChased(e);
                    }
                } else if (team.getPower() > 6 && !stats.isFrosted() && shouldFlee() && (chased == null || (chased instanceof Character && ((Character)chased).stats.getPercent() < 13f ))) {
                    //almost dead without anyone to attack, or level > 6 -> flee to base
                    setChased(null);
                    Game.map.goTo(this, team.king);
                }
            } else {
                // Inside a base, a hero at high health looks for a target; the flee check runs
                // after it, so fleeing overrides a target chosen just before.
                if (stats.getPercent() > .9f) {
                    Entity e = getClosestEnemyEntityOutOfRange();
                    if (e != null) {
                        setChased(e);
                    }
                }
                if (shouldFlee()) {
                    setChased(null);
                    Game.map.goTo(this, team.king);
                }
            }
        }
        // Runs every frame, outside the tick: a hero below a quarter health drops its target and
        // heads to its king.
        if (chased != null && stats.getPercent() < .25f) {
            setChased(null);
            Game.map.goTo(this, team.king);
        }
        // Gives up on a target that died or became unattackable, on the player once the player is
        // in their own base and this hero is below 75 percent without berserk, or on the player
        // once more than 1000 units away (plain distance here, not squared).
        if (chased != null && (!chased.isAlive() || !(canAttackThisTarget(chased)) ||
                (chased == Game.player && Game.player.isInOwnBase() && stats.getPercent() < .75f && !isBerserkMode()) || //gives up after player
                chased == Game.player && chased.getPosition().dst(position) > 1000f
        )) {
            setChased(null);
            Game.map.goTo(this, team.king);
        }
        // Default behaviour: with no target and nowhere to go, the hero returns to its king.
        if (!hasDestination() && chased == null) {
            Game.map.goTo(this, team.king);
        }
    }


    /**
     * True only while a BERSERK hero's active skill is running; it keeps the hero chasing the
     * player into their base.
     */
    private boolean isBerserkMode() {
        return heroBean.getActiveSkill() == HeroBean.ActiveSkill.BERSERK && isUsingActiveSkill();
    }

    /**
     * Skills are used freely at team power 9 or below or under half health; otherwise only while
     * chasing something, and GODRIK additionally needs more than 75 percent health.
     */
    private boolean shouldUseActiveSkill() {
        return team.getPower() <= 9 || stats.hpCur < stats.hpMax / 2 ||
                chased != null && (heroBean.getId() != HeroBean.Hero.GODRIK || stats.hpCur > stats.hpMax * .75f );
    }

    /**
     * At cooldown 10, team power above 5 gives a 10 to 20 second wait, lower power 30 to 60, and
     * DARKMESMER always exactly 10.
     */
    private void nextSkillTimer() {
        if (heroBean.getId() == HeroBean.Hero.DARKMESMER) {
            skillTimer = heroBean.getActiveSkillCooldown();
        } else if (team.getPower() > 5) {
            skillTimer = heroBean.getActiveSkillCooldown() + heroBean.getActiveSkillCooldown() * MathUtils.random(0f, 1f);
        } else {
            skillTimer = heroBean.getActiveSkillCooldown() + heroBean.getActiveSkillCooldown() * MathUtils.random(2f, 5f);
        }
    }

    /**
     * After the base skill plays, the player gets a line announcing it, unless this is the Dark
     * Mesmer level.
     */
    public void playActiveSkill() {
        super.playActiveSkill();
        if (!Game.isLevel11DarkMesmer()) {

            String his = "his";
            if (heroBean.getId() == HeroBean.Hero.LANAYA1 || heroBean.getId() == HeroBean.Hero.ARBALEST ||
                    heroBean.getId() == HeroBean.Hero.VALKYRIE || heroBean.getId() == HeroBean.Hero.DARKMESMER) {
                his = "her";
            }
            int random;
            String text;
            // The announcement only shows for skills with a remaining duration and while the
            // player is alive; the random 0 or 1 picks between naming the hero and naming its
            // role.
            if (activeSkillDurationRemaining > 0 && Game.player.isAlive()) {
                random = MathUtils.random(0, 1);
                switch (random) {
                    case 0:
                        text = heroBean.getName() + " is using " + his + " powers!";
                        break;
                    default:
                        text = "The " + heroBean.getRole() + " is using " + his + " powers!";
                }
                Game.player.addText(text);
            }
        }
    }

    @Override
    public void receiveDamage(Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {
        super.receiveDamage(killer, damage, angle, projectileType);
        // firstDamage makes this block run only on the first hit this hero ever takes.
        if (!firstDamage) {
            firstDamage = true;
            if (Game.isLevel11DarkMesmer()) {
                if (heroBean.getId() == HeroBean.Hero.LANAYA1) {
                    stats.speed = 0f;
                    addText("You'll pay!");
                }
            }
        }

        // Retaliation: an idle hero above half health turns on an enemy that is alive and
        // attackable.
        if (chased == null && killer != null && !killer.team.isOnTheSameAllianceAs(team) && killer.isAlive()) {
            if (canAttackThisTarget(killer) && stats.getPercent() > .5f) {
                setChased(killer);
            }
        }
        //on Lanaya's first death in the Dark Mesmer level, Godrik arrives and saves her
        if (deathNumber == 1 && stats.hpCur <= 0 && heroBean.getId() == HeroBean.Hero.LANAYA1 && Game.isLevel11DarkMesmer()) {
            // Clearing locallyDead and setting alive undoes the death that the base receiveDamage
            // just applied.
            stats.locallyDead = false;
            alive = true;
            deathNumber++;
            //grim arrival
            Hero tank = new HeroAI(position.cpy(), team, BeansLists.getInstance().findById(HeroBean.Hero.GODRIK), 30);
            Game.getSoundManager().playLegendaryDivineArcherTheme();
            // 150 level-ups make the spawned tank far stronger than anything else on the map.
            for (int i = 0; i < 150; i++) {
                tank.levelUpXp();
            }
            Game.setCutscene(tank.getCenterPosition().cpy(), 3f);
            tank.addText("Not so fast! I shall not let you harm lady Lanaya!");

            // Non-hero allies of the tank other than the king and defenders get triple max health
            // and current health at five times that; every Hero on any team gets triple max health
            // and is fully healed.
            for (Character character : Game.entityHandler.characterList) {
                if (character.team == tank.team && !(character instanceof King) && !(character instanceof Defender) && !(character instanceof Hero)) {
                    character.stats.hpMax *= 3;
                    character.stats.hpCur = character.stats.hpMax * 5;
                } else if (character instanceof Hero) {
                    character.stats.hpMax *= 3;
                    character.stats.hpCur = character.stats.hpMax;
                }
            }

            tank.stats.hpCur = tank.stats.hpMax * 30;

            if (Game.player.isAlive() && tank.isAlive()) {
                Game.player.addText("Godrik... Curse you!", -3f);
            }

            // Queued event with a 7f timer: the first non-hero attacking the tank speaks one line,
            // then the loop stops.
            Game.events.add(new Event(7f) {
                @Override
                public void action() {
                    Array<Character> attackers = tank.getAttackers();
                    for (Character attacker : attackers) {
                        if (!(attacker instanceof Hero)) {
                            attacker.addText("I-It's no use! We can't harm him!");
                            break;
                        }
                    }
                }
            });

            //dying second time ...
            stats.hpMax += 1000;
            addText("Thank you, Godrik!", -2f);
            stats.speed = 125f;
            getBow().addAttackMinMax(10, 30);
            tank.playActiveSkill();
            // One hit point plus the 1000 added max health leaves this hero alive but nearly dead
            // after the rescue.
            stats.hpCur = 1;
            // The tank only joins the entity handler after its stats, texts and skill are set up.
            Game.entityHandler.add(tank);

            // Queued event with a 35f timer: it spawns FROST beside the player's king, then chains
            // 2f events that spawn ARBALEST on the other side, each with a cutscene and a line
            // facing the king at Game.teams index 1.
            Game.events.add(new Event(35f) {
                public void action() {
                    Hero hero = new HeroAI(Game.player.team.king.getCenterPosition().cpy().add(20f, 0f), Game.player.team, BeansLists.getInstance().findById(HeroBean.Hero.FROST), 31);
                    Game.entityHandler.add(hero);
                    hero.levelUpFinalFight();

                    if (Game.player.isAlive()) {
                        Game.player.addText("They are freezing?");
                    }

                    Game.events.add(new Event(2f) {
                        @Override
                        public void action() {
                            Game.setCutscene(hero.getCenterPosition().cpy(), 5f);
                            hero.lookAt(Game.teams.get(1).kingPosition);
                            hero.stopAutoMoving();
                            hero.addText("Don't give up, Mera! I will help you! I know the truth about the Great Mesmer!");

                            Hero hero1 = new HeroAI(Game.player.team.king.getCenterPosition().cpy().add(-20f, 0f), Game.player.team, BeansLists.getInstance().findById(HeroBean.Hero.ARBALEST), 31);
                            Game.entityHandler.add(hero1);
                            hero1.levelUpFinalFight();
                            Game.events.add(new Event(2f) {
                                @Override
                                public void action() {
                                    Game.setCutscene(hero1.getCenterPosition().cpy(), 5f);
                                    hero1.addText("Mera! I know you're on the good side! You don't have to fight alone!");
                                    if (Game.player.isAlive()) {
                                        Game.player.addText("My old friends... Thank you.", -4f);
                                    }
                                    hero1.lookAt(Game.teams.get(1).kingPosition);
                                }
                            });
                        }
                    });
                }
            });
            //they help!
            Game.events.add(new Event(15f) {
                @Override
                public void action() {
                    Hero hero = new HeroAI(HeroAI.this.team.king.getCenterPosition().cpy().add(20f, 0f), HeroAI.this.team, BeansLists.getInstance().findById(HeroBean.Hero.REPLICANT), 31);
                    Game.entityHandler.add(hero);
                    hero.lookAt(Game.teams.get(0).kingPosition);
                    hero.levelUpFinalFight();

                    Game.events.add(new Event(1f) {
                        @Override
                        public void action() {
                            Game.setCutscene(hero.getCenterPosition().cpy(), 5f);
                            hero.stopAutoMoving();
                            hero.lookAt(Game.teams.get(0).kingPosition);
                            hero.addText("Let me lend you a hand you once again, Lanaya!");
                        }
                    });
                    Game.events.add(new Event(10f) {
                        @Override
                        public void action() {
                            Hero hero = new HeroAI(HeroAI.this.team.king.getCenterPosition().cpy().add(-20f, 0f), HeroAI.this.team, BeansLists.getInstance().findById(HeroBean.Hero.VALKYRIE), 31);
                            Game.entityHandler.add(hero);
                            Game.events.add(new Event(1f) {
                                @Override
                                public void action() {
                                    Game.setCutscene(hero.getCenterPosition().cpy(), 5f);
                                    hero.addText("Come to my side, Einherjars! It's time to defeat the Dark Mesmer!");
                                    hero.lookAt(Game.teams.get(0).kingPosition);
                                }
                            });
                            hero.levelUpFinalFight();
                        }
                    });
                }
            });

        }
    }

    /**
     * Clears the stored map path once an attack starts, so the AI does not resume walking an old
     * route after it.
     */
    public void attack(Entity target) {
        super.attack(target);
        pathFinder.setMapPath(null);
    }

    /**
     * On an online client the call passes straight to the base class. Otherwise a target out of
     * range is only walked toward and stored in chasedTmp, without changing chased, and null or
     * in-range targets are chased at once.
     */
    public void setChased(Entity chased) {
        if (Game.isOnline && !Game.isHost()) {
            super.setChased(chased);
        } else if (chased != null && !isInRangeToAttack(chased)) {
            // The walk is skipped, leaving the current target unchanged, when the target is under
            // its own king's fire (team power below 6) or is a Character very close to its king
            // (power 6 and up).
            if ((team.getPower() < 6 && !chased.getTeam().king.isInRangeToAttack(chased)) ||
                (team.getPower() >= 6 && !(chased instanceof Character && ((Character)chased).isVeryCloseToKing()))) {
                Game.map.goTo(this, chased);
                chasedTmp = chased;
            }
        } else {
            super.setChased(chased);
            chasedTmp = chased;
        }
    }

    public boolean canAttackThisTarget(Entity e) {
        // Also refuses any Character whose minimum attack is at least half this hero's current
        // health: at 300 hit points, a target with attackMin 150 or more is never chosen.
        return super.canAttackThisTarget(e) && (!(e instanceof Character) || ((Character)e ).bow.attackMin < stats.hpCur / 2);
    }

    /**
     * Returns the cached chasedTmp if it is alive and the last full scan was under 7 seconds ago;
     * otherwise it scans every entity for the nearest attackable one by squared distance,
     * returning null if none qualifies.
     */
    public Entity getClosestEnemyEntityOutOfRange() {
        if (lastTimeSinceFullScan < 7f && chasedTmp != null && chasedTmp.isAlive()) {
            return chasedTmp;
        }
        float dst = Float.MAX_VALUE;
        Entity res = null;
        for (int i = 0; i < Game.entityHandler.entities.size; i++) {
            Entity e = Game.entityHandler.entities.get(i);
            if (canAttackThisTarget(e)) {
                float dstTmp = position.dst2(e.getPosition());
                if (dstTmp < dst) {
                    dst = dstTmp;
                    res = e;
                }
            }
        }
        return res;
    }

    /**
     * Switches to the attacker when idle, able to attack it and not fleeing, or when the current
     * Character target is below 0.2 percent; otherwise it runs home if shouldFlee holds.
     */
    public void onAttacked(Character attacker) {
        if ((canAttackThisTarget(attacker) && attacker != chased && !shouldFlee() && this.getChased() == null)
                || (this.getChased() instanceof Character && ((Character)this.getChased()).stats.getPercent() < .2f)) {
            setChased(attacker);

        } else if (shouldFlee()) {
            setChased(null);
            Game.map.goTo(this, team.king);
        }
    }

    public void drawDebug(ShapeRenderer sr) {
        super.drawDebug(sr);
    }

    /**
     * Never flees while about to fire, while one hit would kill the target, while using the skill
     * at team power 8 or more, or when speed is zero. Otherwise it flees when low on both ratio
     * and absolute health, away from a fountain, and either idle or facing a target with over
     * twice attackMin hit points (attackMin 40: a target with 90 hp triggers it, one with 70 does
     * not), or, above power 5, when the enemy king in its current base can hit it.
     */
    private boolean shouldFlee() {
        return !bow.isAlmostFiring() && !oneAttackToKill() && (!isUsingActiveSkill() || team.getPower() < 8) && ((stats.getPercent() < fleePercentTreshold && stats.hpCur < FLEE_LIFE_TRESHOLD && !isNearFountain && (chased == null || (chased instanceof Character && ((Character)chased).stats.hpCur > bow.attackMin * 2))) || (team.getPower() > 5 && isInEnemyBase && currentBase.king.isInRangeToAttack(this))) && stats.speed > 0f;
    }

    /**
     * True when the live Character target has no more hit points than this hero's maximum attack.
     */
    private boolean oneAttackToKill() {
        return chased != null && chased.isAlive() && chased instanceof Character && ((Character)chased).stats.hpCur <= bow.attackMax;
    }

    /**
     * Both detour flags are cleared first, so they only describe the current frame.
     */
    protected void checkMovingCollisions(float delta) {
        isTryingAnotherDestinationY = false;
        isTryingAnotherDestinationX = false;
        if (isMoving()) {
            if (chased != Game.player) {
                // The vertical step is probed first by moving the hitbox by velocity.y times delta
                // and testing for overlaps.
                hitbox.setY(position.y + velocity.y * delta);
                Rectangle touching = null;
                if (isInAnyBase()) {
                    for (Structure r : Game.entityHandler.structuresByTeam.get(currentBase)) {
                        if (r.getHitbox().overlaps(hitbox)) {
                            touching = r.getHitbox();
                            velocity.y = 0;
                            float left = touching.getX() - 16f;
                            float right = touching.getX() + touching.getWidth() + 16f;
                            // On a vertical block the hero sidesteps to whichever side of the
                            // obstacle, 16 units out, is closer to its destination: with an
                            // obstacle at x 100 and width 40, the sides are 84 and 156, so
                            // destination x 110 becomes 84.
                            if (Math.abs(destination.x - left) < Math.abs(destination.x - right)) {
                                destination.x = left;
                            } else {
                                destination.x = right;
                            }
                            isTryingAnotherDestinationX = true;
                            if (velocity.x < 0) {
                                // Horizontal speed is reset to full speed divided by frostHitCount
                                // plus one, keeping its sign: speed 120 with 2 frost hits gives
                                // 40.
                                velocity.x = -stats.speed / (stats.frostHitCount + 1);
                            } else if (velocity.x > 0) {
                                velocity.x = stats.speed / (stats.frostHitCount + 1);
                            }
                            stopWhenGoingTooFarX(destination);
                            break;
                        }
                    }
                }
                hitbox.setY(position.y);
                // The probe hitbox sits 10 units right of position. The setX after the probing
                // restores it.
                hitbox.setX(position.x + 13f - 3f + velocity.x * delta);
                // The horizontal probe only runs if no X detour was set; a blocked horizontal step
                // picks the nearer of the spots above or below the obstacle.
                if (!isTryingAnotherDestinationX && isInAnyBase()) {
                    if (touching == null) {
                        for (Structure r : Game.entityHandler.structuresByTeam.get(currentBase)) {
                            if (r.getHitbox().overlaps(hitbox)) {
                                touching = r.getHitbox();
                                break;
                            }
                        }
                    }
                    if (touching != null && touching.overlaps(hitbox)) {
                        velocity.x = 0;
                        float down = touching.getY() - 7f;
                        float up = touching.getY() + touching.getHeight() + 23f;
                        if (Math.abs(destination.y - down) < Math.abs(destination.y - up)) {
                            destination.y = down;
                        } else {
                            destination.y = up;
                        }
                        isTryingAnotherDestinationY = true;
                        if (velocity.y < 0) {
                            velocity.y = -stats.speed / (stats.frostHitCount + 1);
                        } else if (velocity.y > 0) {
                            velocity.y = stats.speed / (stats.frostHitCount + 1);
                        }
                        stopWhenGoingTooFarY(destination);
                    }
                }
            } else if (chased == Game.player) {
                // When chasing the player, it tests against Game.getCloseCollisions instead of
                // team structures and sets neither flag, so the base-class collision check at the
                // end still runs.
                hitbox.setY(position.y + velocity.y * delta);
                Array<Rectangle> closeCollisions = Game.getCloseCollisions(this, currentBase);
                for (Rectangle r : closeCollisions) {
                    if (r.overlaps(hitbox)) {
                        velocity.y = 0;
                        float left = r.getX() - 16f;
                        float right = r.getX() + r.getWidth() + 16f;
                        if (Math.abs(destination.x - left) < Math.abs(destination.x - right)) {
                            destination.x = left;
                        } else {
                            destination.x = right;
                        }
                        if (velocity.x < 0) {
                            velocity.x = -stats.speed / (stats.frostHitCount + 1);
                        } else if (velocity.x > 0) {
                            velocity.x = stats.speed / (stats.frostHitCount + 1);
                        }
                        stopWhenGoingTooFarX(destination);
                        break;
                    }
                }
                hitbox.setY(position.y);
                hitbox.setX(position.x + 13f - 3f + velocity.x * delta);
                if (!isTryingAnotherDestinationX) {
                    for (Rectangle r : closeCollisions) {
                        if (r.overlaps(hitbox)) {
                            velocity.x = 0;
                            float down = r.getY() - 7f;
                            float up = r.getY() + r.getHeight() + 20f;
                            if (Math.abs(destination.y - down) < Math.abs(destination.y - up)) {
                                destination.y = down;
                            } else {
                                destination.y = up;
                            }
                            if (velocity.y < 0) {
                                velocity.y = -stats.speed / (stats.frostHitCount + 1);
                            } else if (velocity.y > 0) {
                                velocity.y = stats.speed / (stats.frostHitCount + 1);
                            }
                            stopWhenGoingTooFarY(destination);
                            break;
                        }
                    }
                }
            }
            // The hitbox x is restored after the probes so later checks see the hero's real
            // position.
            hitbox.setX(position.x + 13f - 3f);
        }

        // The base collision handling runs only when no detour was set this frame, so it cannot
        // undo the sidestep chosen above.
        if (!isTryingAnotherDestinationX && !isTryingAnotherDestinationY) {
            super.checkMovingCollisions(delta);
        }
    }
}
