/*
 * Holds a character's HP, speed and radius, together with the timers and stack counts for frost,
 * curse, burn and weakness. receiveDamage is the main path. It reduces the damage near the
 * fountain, shows the damage number, applies status stacks by projectile type, heals the attacker
 * for leech, and then handles death, survival exceptions or AI retaliation. heal and setHpCur
 * write locally only when offline or when called back from the server; otherwise only the host
 * forwards the change to the server. The owner must be attached through setOwner or loadTransient
 * before any method that reads it.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Save;

/**
 * Character stats : HP, speed, radius and status effects.
 */
public class Stats {

    /**
     * Transient, so it is restored through loadTransient. Most methods dereference it.
     */
    private transient Character owner;
    public int hpCur, hpMax;
    public float speed;
    public int radius;

    public float frosted = 0f;
    public float weakened = 0f;
    public float cursed = 0f;
    public boolean foreverCursed = false;
    public int frostHitCount = 0;
    public int curseHitCount = 0;
    public float burning = 0f;
    public int burnHitCount = 0;
    public float nextBurn = 1f;

    /**
     * Once set, later damage at zero HP does not repeat death handling while online.
     */
    public boolean locallyDead = false;

    public Character burner = null;

    public Stats() {}

    public Stats(int hp, float speed, int radius) {
        this.hpCur = hp;
        this.hpMax = hp;
        this.speed = speed;
        this.radius = radius;
    }

    public void setOwner(Character owner) {
        this.owner = owner;
        // Teams at AI level 11 get 35% more HP, so 100 becomes 135. Calling this again scales the
        // HP again.
        if (owner.getTeam().AILevel == 11 && owner.getTeam().isAi()) {
            hpCur = (int) (hpCur * 1.35f);
            hpMax = (int) (hpMax * 1.35f);
        }
    }

    public void loadTransient(Character owner) {
        this.owner = owner;
    }

    public boolean isFrosted() {
        return frostHitCount > 0;
    }

    public boolean isCursed() {
        return curseHitCount > 0 || foreverCursed;
    }

    public boolean isNotFullHP() {
        return hpMax > hpCur;
    }

    public void receiveDamage(Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {
        // Criticals are judged on the raw damage, before the fountain reduction. For example, with
        // attackMax 10, a hit of 21 counts as critical.
        boolean critical = damage > killer.bow.attackMax * 2;
        boolean isFrost = (projectileType == ProjectileFactory.TYPE.FROST || projectileType == ProjectileFactory.TYPE.FROST2);
        boolean isDarkness = projectileType == ProjectileFactory.TYPE.DARKNESS;
        boolean isFire = projectileType == ProjectileFactory.TYPE.FIRE;

        if (!owner.isAlive()) {
            return;
        }

        // damage reduction if near the fountain
        if (owner.isNearFountain) {
            // The cut is truncated, so a hit of 10 becomes 7.
            damage = (int) (damage * .75f);
        }

        if (damage > 0) {
            // Numbers are shown only for hits involving the player, for hits on a King, or always
            // when the player is playing Valkyrie.
            if (owner == Game.player || killer == Game.player
                    || Game.player.heroBean.getId() == HeroBean.Hero.VALKYRIE || owner instanceof King) {
                if (critical) {
                    Game.getGameGUI().getDamageList().add(damage, owner.getPosition().x, owner.getPosition().y, NumberList.TYPE.CRITICAL);
                } else {
                    Game.getGameGUI().getDamageList().add(damage, owner.getPosition().x, owner.getPosition().y, NumberList.TYPE.NORMAL);
                }
            }
            if (Save.getInstance().graphics != Save.Graphics.LOW) {
                Game.particleManager.playHit(owner.getCenterPosition().x, owner.getCenterPosition().y, angle);
            }
        } else if (killer != owner && owner instanceof Hero &&
                (((Hero) owner).getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT
                        || ((Hero) owner).justRespawned())) { // Giant or just respawned: blocked
            Game.getSoundManager().playBlock(owner.centerPosition);
            Game.getGameGUI().getDamageList().add(0, owner.getPosition().x, owner.getPosition().y, NumberList.TYPE.NORMAL);
        }

        hpCur -= damage;

        if(isFrost) {
            // A new frost hit raises the timer to at least 3.5 and never shortens it.
            if (frosted < 3.5f) frosted = 3.5f;
            // A hero attacker adds a stack only while level/3 exceeds the current count, so level
            // 9 caps at 3 stacks. A first hit or a non-hero attacker resets the count to 1.
            if (frostHitCount > 0 && killer instanceof Hero) {
                if (((Hero) killer).getLevel()/3 > frostHitCount) {
                    frostHitCount++;
                }
            } else {
                frostHitCount = 1;
            }
        }

        if(isDarkness) {
            applyCurse(killer);
        }

        if(isFire) {
            if (burnHitCount > 0 && killer instanceof Hero) {
                // The cap is 1 + level/3, so level 6 allows 3 stacks. The burner and particles are
                // refreshed only when a stack is added.
                int maxBurn = 1 + ((Hero) killer).getLevel()/3;
                if (maxBurn > burnHitCount) {
                    burnHitCount++;
                    burner = killer;
                    Game.particleManager.playBurning(owner);
                }
            } else {
                burnHitCount = 1;
                nextBurn = 1f;
                burner = killer;
                Game.particleManager.playBurning(owner);
            }
            // Duration is 2 plus the stack count. With 3 stacks that is 5, which becomes 7.5 on
            // lava and 2.5 on snow.
            burning = 2 + burnHitCount;
            if (Game.map.getWeather() == MapBean.Weather.LAVA) {
                burning *= 1.5f;
            } else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
                burning *= .5f;
            }
        }

        // leech
        if (killer.team.faction == Faction.RED) {
            // Red faction attackers heal for 5% of the damage, truncated, with a minimum of 1. For
            // example, 15 damage heals 1 and 40 damage heals 2, or 22 with a hero's darkness shot.
            int heal = (int) (damage * 0.05f);
            if (heal == 0 && damage > 0) heal = 1;
            if (projectileType == ProjectileFactory.TYPE.DARKNESS && killer instanceof Hero) {
                heal += damage/2;
            }
            killer.stats.heal(heal);
        } else if (projectileType == ProjectileFactory.TYPE.DARKNESS && killer instanceof Hero) {
            killer.stats.heal(damage/2);
        }

        // Offline, every lethal hit is processed. Online, a lethal hit is processed only while
        // locallyDead is still false.
        if (hpCur <= 0 && (!locallyDead || !Game.isOnline)) {
            // The tutorial Lanaya on the player's team, and a Berserk hero whose skill is active,
            // stay at 1 HP. A KING projectile is the one exception that still kills a Berserk
            // hero.
            if ((owner == Game.lanaya && Game.lanaya.tutorial && Game.lanaya.team == Game.player.team)
            || (owner instanceof Hero && ((Hero) owner).getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.BERSERK
            && ((Hero) owner).isUsingActiveSkill() && (projectileType != ProjectileFactory.TYPE.KING))) { // tutorial or Berserk
                hpCur = 1;
                return;
            }

            locallyDead = true;
            hpCur = 0;
            if (owner == Game.player && Save.getInstance().enableVibration) Gdx.input.vibrate(200);

            // replicant : illusion swap
            if (owner instanceof Hero && ((Hero) owner).getHeroBean().getId() == HeroBean.Hero.REPLICANT
                    && owner.team.upgradeLevel >= 2) {
                boolean found = false;
                for (Character character: Game.entityHandler.characterList) {
                    if (character instanceof Hero && character.isIllusion && character.team == owner.team) {
                        owner.stats.hpCur = character.stats.hpCur;
                        locallyDead = false;
                        Game.toggleBlinkCamera();
                        character.die(owner, false);
                        owner.getPosition().set(character.getPosition().cpy());
                        owner.stopAutoMoving();
                        owner.setChased(null);
                        if (Game.isOnline) {
                            Client.getInstance().sendPositionAndDestination(owner.getPosition(), owner.getDestination(), true, false);
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    owner.die(killer, false);
                }
                return;
            }
            owner.die(killer, false);
        } else if (owner instanceof CharacterAI && owner.canAttackThisTarget(killer)) {
            owner.setChased(killer);
        } else if (owner instanceof HeroAI){
            HeroAI heroAI = (HeroAI) owner;
            heroAI.onAttacked(killer);
        }
    }

    public void applyCurse(Character killer) {
        // Each hit refreshes the 4 s timer. The first stack always applies; later stacks apply
        // only while the count is below the hero attacker's evolution level.
        cursed = 4f;
        if (curseHitCount == 0 || (killer instanceof Hero && curseHitCount < ((Hero) killer).getEvolutionLevel())) {
            curseHitCount++;
            Game.particleManager.playCursed(owner);
        }
    }

    public void heal(int amount, boolean askedFromServer) {
        if (amount <= 0) {
            return;
        }

        // Doubling happens only offline or on the host, before sending, so the amount is doubled
        // once and not again when the host applies the server's call.
        if ((!Game.isOnline || (Game.isHost() && !askedFromServer)) && owner instanceof  Hero &&
                ((Hero) owner).getEvolutionLevel() == 3 && ((Hero) owner).getHeroBean().getId() == HeroBean.Hero.VALKYRIE) {
            amount *= 2;
        }

        // Online, a call not from the server changes nothing locally. The host forwards it, and
        // the HP changes when the server's call comes back.
        if (Game.isOnline && !askedFromServer) {
            if (Game.isHost()) {
                Server.getInstance().sendHeal(owner, amount);
            }
        } else {
            // A target already at full HP is not healed or shown. Otherwise the full amount is
            // displayed, but HP is clamped to hpMax.
            if (hpCur < hpMax) {
                Game.getGameGUI().getDamageList().add(amount, owner.position.x, owner.position.y, NumberList.TYPE.HEAL);
                hpCur += amount;
                if (hpCur > hpMax) hpCur = hpMax;
            }
        }
    }

    public void heal(int amount) {
        heal(amount, false);
    }

    public float getPercent() {
        return ((float) hpCur) / hpMax;
    }

    public void setHpCur(int hp) {
        setHpCur(hp, false);
    }

    public void setHpCur(int hp, boolean askedFromServer) {
        // Uses the same routing as heal: the value is written locally only offline or when the
        // call comes from the server.
        if (Game.isOnline && !askedFromServer) {
            if (Game.isHost()) {
                Server.getInstance().sendSetHpCur(owner, hp);
            }
        } else {
            hpCur = hp;
        }
    }

    public boolean isBurning() {
        return burnHitCount > 0;
    }

    public boolean isWeakened() {
        return weakened > 0;
    }

    /**
     * Resetting the stack count makes isFrosted false.
     */
    public void cureFrost() {
        owner.stats.frosted = 0f;
        owner.stats.frostHitCount = 0;
    }

    /**
     * nextBurn goes back to 1 so the next burn starts on the same footing as a fresh one.
     */
    public void cureBurn() {
        owner.stats.burnHitCount = 0;
        owner.stats.burner = null;
        owner.stats.burning = 0f;
        owner.stats.nextBurn = 1f;
    }

    public void cureWeaken() {
        owner.stats.weakened = 0f;
    }

    public void applyMerchantBoost() {
        if (owner != null && owner.team != null)
        hpCur += (int) (hpCur * 0.1 * owner.team.lvlsBought);
    }


}
