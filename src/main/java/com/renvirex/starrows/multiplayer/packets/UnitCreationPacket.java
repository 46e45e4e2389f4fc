/*
 * Carries what is needed to rebuild a character: its kind, team id, position, id and combat
 * values. generateCharacter looks up the team by id, picks a constructor by kind, and then copies
 * the packet's id onto the result. The sender constructor fills only kind, position, team, id and
 * the attack range. hpMax, radius, speed, attackTime and heroBeanId keep their defaults unless set
 * directly, and only the Attacker and Einherjar kinds read them.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Attacker;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.DivineSoldier;
import com.renvirex.starrows.entity.Einherjar;
import com.renvirex.starrows.entity.GoldSoldier;
import com.renvirex.starrows.entity.Mage;
import com.renvirex.starrows.entity.MageChaos;
import com.renvirex.starrows.entity.SoldierBasic;
import com.renvirex.starrows.entity.SoldierBasic2;
import com.renvirex.starrows.entity.SoldierBasic3;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.Stats;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;

public class UnitCreationPacket {

    public enum CharacterType {
        Attacker, DivineSoldier, GoldSoldier, Mage, SoldierBasic1, SoldierBasic2, SoldierBasic3, MageChaos, Einherjar
    }

    public CharacterType type;
    private int teamId;
    public Vector2 position;
    public int id;
    public int attackMin, attackMax, hpMax, radius;
    public float speed, attackTime;
    public HeroBean.Hero heroBeanId;

    public UnitCreationPacket() {
        // Client receiving thread reading the packet 
    }

    public UnitCreationPacket(CharacterType type, Vector2 position, int teamId, int id, int attackMin, int attackMax) {
        // Server thread executing the unit creation
        this.type = type;
        this.position = position;
        this.teamId = teamId;
        this.id = id;
        this.attackMin = attackMin;
        this.attackMax = attackMax;
    }

    /**
     * The team is resolved from Game.teams when this is called, not when the packet was built. A
     * null type throws a NullPointerException at the switch.
     */
    public Character generateCharacter() {
        Team team = Game.teams.getById(teamId);
        Character c;

        switch (type) {
            case Attacker:
                // Attacker alone builds its Stats from the packet's hpMax, speed and radius
                // fields, which the sender constructor leaves at zero.
                c = new Attacker(position, team, new Stats(hpMax, speed, radius));
                c.playSpecialAppearAnimation();
                break;
            case DivineSoldier:
                c = new DivineSoldier(position, team);
                c.playSpecialAppearAnimation();
                break;
            case GoldSoldier:
                c = new GoldSoldier(position, team);
                break;
            case Einherjar:
                // Einherjar gets a bow from the hero type and then has that bow's attack values
                // overwritten with the packet's, so the bow uses the sent numbers rather than the
                // hero type's.
                Bow weapon = SoldierFactory.createBowFromHeroType(heroBeanId);
                weapon.attackMin = attackMin;
                weapon.attackMax = attackMax;
                weapon.attackTime = attackTime;
                weapon.cancel();
                c = new Einherjar(position, team, new Stats(hpMax, speed, radius), weapon);
                c.playSpecialAppearAnimation();
                // radius feeds both the Stats passed in and the character's attack range.
                c.getRange().setRadius(radius);
                break;
            case Mage:
                c = new Mage(position, team, attackMin, attackMax);
                break;
            case SoldierBasic1:
                c = new SoldierBasic(position, team);
                break;
            case SoldierBasic2:
                c = new SoldierBasic2(position, team);
                break;
            case MageChaos:
                c = new MageChaos(position, team, attackMin, attackMax);
                break;
            // Of the enum constants, only SoldierBasic3 has no case of its own, so it lands here.
            default:
                // SoldierBasic3
                c = new SoldierBasic3(position, team);
                break;
        }
        // The packet id replaces any id the constructor assigned.
        c.id = id;
        return c;
    }

}
