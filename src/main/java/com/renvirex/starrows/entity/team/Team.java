/*
 * Holds one team's match state: alliance number, slot type, defeat flag, purchased levels and
 * several AI and base fields. The commander hero is not stored up front; getHeroCommander finds it
 * in the entity handler's hero list and caches it. Buying a level goes through levelUpMerchant,
 * which prices the purchase with getLvlUpPrice before incrementing lvlsBought and then asks the
 * team's merchants to update their prices. Teams count as allies when their alliance numbers
 * match.
 */
package com.renvirex.starrows.entity.team;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.AIBase;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Save;

public class Team {

    public int id;
    /**
     * Defaults to 0 like any int field, so new teams all share alliance 0 until it is assigned.
     */
    public int alliance;

    public enum TYPE {
        AI, OPEN, CLOSED
    }
    private TYPE type;
    public boolean isDefeated;
    public Faction faction;

    public HeroBean commanderBean;

    public short AILevel;
    public Array<Waypoint> entrances = new Array<>();
    public int lvlsBought;
    public int alliesDeadInEnemyBase;
    public short upgradeLevel;
    public short warehouses;
    public boolean hasMap;
    public boolean hasDefenders;
    public boolean[] defenders = new boolean[10]; // 1 boolean per defender
    public Color color;

    public King king;
    public AIBase ai;

    //for AI
    public boolean hasSpawnedAttackers;
    public int attackGauge;

    /**
     * Transient, so Java serialization skips it; it stays null until getHeroCommander finds a
     * matching hero.
     */
    private transient Hero heroCommander;
    public Rectangle base;
    public Vector2 kingPosition;

    /**
     * Defaults only; the public constructor chains here first, so id is set after these values.
     */
    private Team() {
        type = TYPE.OPEN;
        isDefeated = false;
        lvlsBought = 0;
        alliesDeadInEnemyBase = 0;
        warehouses = 0;
        upgradeLevel = 0;
        hasMap = false;
        hasDefenders = false;
        color = new Color(1, 1, 1, 1);
        hasSpawnedAttackers = false;
        attackGauge = 0;
        heroCommander = null;
    }

    public Team(int id) {
        this();
        this.id = id;
    }

    /**
     * Plain int comparison, so a team is always allied with itself; a null argument throws.
     */
    public boolean isOnTheSameAllianceAs(Team team) {
        return alliance == team.alliance;
    }

    public boolean isAi() {
        return type == TYPE.AI;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public Hero getHeroCommander() {
        // Only a found hero is cached; while no hero matches, every call rescans the whole hero
        // list.
        if(heroCommander == null) {
            for (Hero h : Game.entityHandler.heroList) {
                if (h.getTeam() == this) {
                    heroCommander = h;
                    break;
                }
            }
        }
        return heroCommander;
    }

    /**
     * @return the AI level for AI teams, 5 otherwise
     */
    public int getPower() {
        if(isAi()) {
            return AILevel;
        } else {
            return 5;
        }
    }

    @Override
    public String toString() {
        return "Team{" +
                "id=" + id +
                ", alliance=" + alliance +
                ", type=" + type +
                ", isDefeated=" + isDefeated +
                ", faction=" + faction +
                ", commanderBean=" + commanderBean +
                ", AILevel=" + AILevel +
                '}' + '\n';
    }

    public void levelUpMerchant() {
        Hero hero = getHeroCommander();
        if(hero == null) {
            // don't level up team if there is no commander
            return;
        }
        // Read before lvlsBought is incremented, so the purchase is charged at the current tier.
        int price = getLvlUpPrice();
        // Only the player's commander must afford the price; any other commander is charged
        // anyway, so an AI hero with 500 gold buying a 750 level ends at -250.
        if(hero.gold >= price || hero != Game.player) {
            lvlsBought++;
            hero.gold -= price;
            hero.giveLvlStatBonus();
            // On LOW graphics only the effects are skipped; the stat bonus above still applies.
            if(Save.getInstance().graphics != Save.Graphics.LOW) {
                Game.particleManager.playLevelUp(hero);
                Game.getSoundManager().playLevelUp(hero.getCenterPosition());
            }

            // Runs after lvlsBought changes, so each merchant of this team recomputes from the new
            // count.
            for(Structure s : Game.entityHandler.structuresByTeam.get(this)) {
                if (s.team == this && s instanceof Merchant) {
                    ((Merchant) s).updatePrice();
                }
            }
        }
    }

    public int getLvlUpPrice() {
        int res;
        // Tiers double from 750 for the first purchase to 12000 for the fifth; any purchase after
        // that costs 15000.
        switch (lvlsBought) {
            default: res = 15000; break;
            case 0: res = 750; break;
            case 1: res = 1500; break;
            case 2: res = 3000; break;
            case 3: res = 6000; break;
            case 4: res = 12000; break;
        }
        // Needs a commander, which levelUpMerchant checks first. The compound assignment truncates
        // back to int: 750 becomes 525, 1500 becomes 1050, 15000 becomes 10500.
        if(getHeroCommander().getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEAM_SALES) {
            res *= 0.7f;
        }
        return res;
    }
}
