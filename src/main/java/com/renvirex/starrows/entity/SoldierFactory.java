/*
 * Static spawn helpers that build units and add them to Game.entityHandler. createSoldier picks a
 * soldier tier from the team's upgrade level at random. createAttacker spawns five attackers
 * around the king and, on a team's first call, starts the final music and queues the king's speech
 * and cutscene. createBowFromHeroType maps a commander's hero to its weapon, and createDefender
 * uses it to place one defender per index. Each defender's guard point is computed around the king
 * and rotated to face the team's entrances.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.bow.Arbalest;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.bow.BasicStaff;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.DarkStaff;
import com.renvirex.starrows.entity.bow.DefenderBow;
import com.renvirex.starrows.entity.bow.FireBow;
import com.renvirex.starrows.entity.bow.GodrikBow;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.bow.SwordBook;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.ProjectileFactory;

import java.util.Random;

public class SoldierFactory{

    // ==== RANDOMIZE ====

    public static Random random;

    // ==== FACTORY ====

    public static void createSoldier(Vector2 position, Team team){
        // Level 0 gives SoldierBasic only, level 1 a 50/50 pick of two tiers, and level 2 one
        // third each of three tiers. Any other level spawns nothing.
        switch (team.upgradeLevel){
            case 0:{
                Game.entityHandler.add(new SoldierBasic(position, team));
                break;
            }
            case 1:{
                if(random.nextBoolean()){
                    Game.entityHandler.add(new SoldierBasic(position, team));
                }
                else{
                    Game.entityHandler.add(new SoldierBasic2(position, team));
                }
                break;
            }
            case 2:{
                switch (random.nextInt(3)){
                    case 0: Game.entityHandler.add(new SoldierBasic(position, team)); break;
                    case 1: Game.entityHandler.add(new SoldierBasic2(position, team)); break;
                    case 2: Game.entityHandler.add(new SoldierBasic3(position, team)); break;
                }
                break;
            }
        }
    }

    public static void createAttacker(final Team team){
        // This is the king's own vector, so each attacker below gets a cpy before offsets are
        // added.
        Vector2 position = team.kingPosition;

        if(team.getHeroCommander() != null) {
            // The same Stats instance is passed to all five attackers.
            Stats stats = team.getHeroCommander().stats;
            // Five attackers in a plus shape: the centre, then 25 units left, right, up and down.
            Game.entityHandler.add(new Attacker(position.cpy().add(0, 0), team, stats));
            Game.entityHandler.add(new Attacker(position.cpy().add(-25, 0), team, stats));
            Game.entityHandler.add(new Attacker(position.cpy().add(25, 0), team, stats));
            Game.entityHandler.add(new Attacker(position.cpy().add(0, 25), team, stats));
            Game.entityHandler.add(new Attacker(position.cpy().add(0, -25), team, stats));
        }

        // The flag limits music, speech and cutscene to a team's first call. Attackers still spawn
        // on every call that has a commander.
        if(!team.hasSpawnedAttackers){
            team.hasSpawnedAttackers = true;

            // The music is skipped when the game is about to end. At difficulty 11 it plays only
            // for the player's team.
            if(!Game.isAboutToEnd && (Game.difficulty != 11 || team == Game.player.getTeam())) {
                Game.getSoundManager().playInGameFinalMusic();
            }

            // The king speaks
            Game.events.add(new Event(0.5f) {
                @Override
                public void action() {
                    if (team.king != null) {
                        // MathUtils.random(4) returns 0 to 4 inclusive, so the default branch
                        // covers 4 and each of the five lines is equally likely.
                        switch (MathUtils.random(4)) {
                            case 0:
                                team.king.addText("It's time to finish this!");
                                break;
                            case 1:
                                team.king.addText("Onward to victory!");
                                break;
                            case 2:
                                team.king.addText("Forward! Defeat the enemy King!");
                                break;
                            case 3:
                                team.king.addText("Now is the time for the final strike!");
                                break;
                            default:
                                team.king.addText("Victory shall be ours!");
                                break;
                        }

                        // The king's position is copied for the cutscene call.
                        Game.setCutscene(team.kingPosition.cpy(), 4f);

                        // Every living hero that is not an illusion also says its regiment line
                        // for this team.
                        for (int i = 0; i < Game.entityHandler.heroList.size; i++) {
                            Hero hero = Game.entityHandler.heroList.get(i);
                            if (hero.isAlive() && !hero.isIllusion) {
                                hero.sayRegimentSentence(team);
                            }
                        }
                    }
                }
            });
        }
    }

    public static Bow createBowFromHeroType(HeroBean.Hero hero){
        Bow bow;
        switch (hero){
            case GODRIK:
                bow = new GodrikBow(7,13);
                break;
            case INSIPID:
                bow = new BasicStaff(7, 13);
                break;
            case FROST:
                // Frost uses a plain BasicBow switched to the FROST projectile type. Heroes not
                // listed fall back to the same bow without that change.
                bow = new BasicBow(7, 13);
                ((BasicBow) bow).setType(ProjectileFactory.TYPE.FROST);
                break;
            case ARBALEST:
                bow = new Arbalest(10);
                break;
            case REPLICANT:
                bow = new SwordBook(10, 10);
                break;
            case DARKMAGE:
                bow = new DarkStaff(10, 10, 1.1f);
                break;
            case KANJA:
                bow = new BlueStaff(10, 10, 1.1f);
                break;
            case VALKYRIE:
                bow = new SacredBow(7, 13);
                break;
            case CRIMSON:
                bow = new FireBow(7, 13, 0.7f);
                break;
            default:
                bow = new BasicBow(7,13);
                break;
        }
        return bow;
    }

    public static void createDefender(Vector2 position, short index, final Team team){
        // An offset of 8 flips to -8 when the spawn point lies right of the king. It is added to
        // each guard offset's x before rotation.
        int offset = 8;
        if(position.x > team.kingPosition.x){
            offset *= -1;
        }
        HeroBean heroBean = team.commanderBean;
        Bow bow = createBowFromHeroType(heroBean.getId());

        // Passed as the third Stats argument. It rises to 165 when the local player's hero, not
        // the team commander, is GODRIK.
        int radius = 135;
        if(Game.player.getHeroBean().getId() == HeroBean.Hero.GODRIK) {
            radius = 165;
        }

        Vector2 entranceDirection = new Vector2();
        // Sums the entrance centres, and halving the sum below gives their midpoint for two
        // entrances. Example: entrances at (100,0) and (300,0) sum to (400,0), and half is
        // (200,0).
        for (Waypoint entrance : team.entrances) {
            entranceDirection.add(entrance.getCenterX(), entrance.getCenterY());
        }
        // The angle of the vector from the entrance point to the king, minus 270. Example: king at
        // (200,200) gives vector (0,200), angle 90, so angle becomes -180. Index 0's offset
        // (-42,80) then rotates to (42,-80), and the guard point is (242,120), on the entrance
        // side of the king.
        float angle = team.king.getCenterPosition().cpy().sub(entranceDirection.x/2f, entranceDirection.y/2f).angle()-270;

        // Copied because add() mutates. Only one case runs per call, so the offset is added once.
        Vector2 kingPosition = team.king.getCenterPosition().cpy();

        //defenderBasic
        switch (index){
            // Indices 0 to 6 are DefenderBasic with the commander's bow and first Stats value
            // rising from 50 to 7000. Indices 7 to 9 are DefenderAdvanced with a DefenderBow,
            // first values 9999 to 35000, and radius*1.3333 truncated (135 gives 179, 165 gives
            // 219). Other indices spawn nothing.
            case 0:
                Game.entityHandler.add(new DefenderBasic(position.cpy().add(-10,0),new Stats(50,40,radius), bow, team, kingPosition.add(new Vector2(-50 + offset, 80).rotate(angle)), index));
                break;
            case 1:
                Game.entityHandler.add(new DefenderBasic(position.cpy().add(15,0),new Stats(50,40,radius), bow, team, kingPosition.add(new Vector2(50 + offset, 80).rotate(angle)), index));
                break;
            case 2:
                Game.entityHandler.add(new DefenderBasic(position.cpy().add(20,0),new Stats(800,40,radius), bow, team, kingPosition.add(new Vector2(-75 + offset, 88).rotate(angle)), index));
                break;
            case 3:
                Game.entityHandler.add(new DefenderBasic(position.cpy().add(-20,0),new Stats(1600,40,radius), bow, team, kingPosition.add(new Vector2(75 + offset, 88).rotate(angle)), index));
                break;
            case 4:
                Game.entityHandler.add(new DefenderBasic(position.cpy().add(30,0),new Stats(2800,40,radius), bow, team, kingPosition.add(new Vector2(25 + offset, 95).rotate(angle)), index));
                break;
            case 5:
                Game.entityHandler.add(new DefenderBasic(position.cpy().add(-30,0),new Stats(5000,40,radius), bow, team, kingPosition.add(new Vector2(-25 + offset, 95).rotate(angle)), index));
                break;
            case 6:
                Game.entityHandler.add(new DefenderBasic(position.cpy().add(40, 0),new Stats(7000,40,radius), bow, team,kingPosition.add(new Vector2(0 + offset, 65).rotate(angle)), index));
                break;
            case 7:
                Game.entityHandler.add(new DefenderAdvanced(position.cpy().add(-40, 0),new Stats(9999,28,(int)(radius*1.3333f)), new DefenderBow(150, 200), team,kingPosition.add(new Vector2(-25 + offset, 33).rotate(angle)), index));
                break;
            case 8:
                Game.entityHandler.add(new DefenderAdvanced(position.cpy().add(-50,0),new Stats(15000,28,(int)(radius*1.3333f)), new DefenderBow(150, 200), team,kingPosition.add(new Vector2(25 + offset, 33).rotate(angle)), index));
                break;
            case 9:
                Game.entityHandler.add(new DefenderAdvanced(position.cpy(),new Stats(35000,28,(int)(radius*1.3333f)), new DefenderBow(200, 300), team,kingPosition.add(new Vector2(0 + offset, 40).rotate(angle)), index));
                break;
        }
    }
}
