/*
 * Exercises hero levels, skill cooldowns, respawn and several active skills in a freshly started
 * match. Each test builds heroes through the hero helper, which adds them to the entity handler at
 * the map centre. The tests then call the hero's update, cooldown and respawn methods with chosen
 * time steps instead of running the whole game loop. Tests that switch to the online host role
 * through Matches.hostOnline are reset by goOffline after each test.
 */
package com.renvirex.starrows.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.BasicArchery;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.structure.Warehouse;
import com.renvirex.starrows.utils.BeansLists;

/**
 * Levels, cooldown, respawn and the active skills of heroes, in a real game on the benchmark
 * map, offline unless a test plays on as the online host: team 1 against an AI team 2.
 */
class HeroTest extends HeadlessTest {

    private static final float DELTA = 1 / 60f;

    private Team team;
    private Team enemy;
    private Vector2 middle;

    @BeforeEach
    void startGame() {
        Matches.start(BeansLists.getInstance().heroBeanList.get(0), null, (short) 5);
        team = Game.teams.get(0);
        enemy = Game.teams.get(1);
        // Map centre in pixels. It is the spawn point of every hero built by the helper and a
        // fixed reference for the movement checks.
        middle = new Vector2(Game.map.getWidth() / 2f, Game.map.getHeight() / 2f);
    }

    @AfterEach
    void goOffline() {
        Matches.goOffline();
    }

    /**
     * The hero gets its own copy of middle, so moving a hero never shifts middle or another hero
     * placed there.
     */
    private Hero hero(HeroBean.Hero id, Team team) {
        Hero hero = new Hero(middle.cpy(), team, BeansLists.getInstance().findById(id), 40);
        Game.entityHandler.add(hero);
        return hero;
    }

    @Test
    void fiveKillsGiveALevelWithTheBeansGains() {
        Hero hero = hero(HeroBean.Hero.GODRIK, team);
        HeroBean bean = hero.getHeroBean();
        int attackMin = hero.bow.attackMin;
        int attackMax = hero.bow.attackMax;
        int hpMax = hero.stats.hpMax;
        float speed = hero.stats.speed;

        // Four calls leave the hero at level 0 and the fifth reaches level 1. Each stat is then
        // compared with its value before the level plus the bean's gain, for example attackMin
        // plus getAttackGain()[0].
        for (int i = 0; i < 4; i++) {
            hero.levelUpXp();
        }
        assertEquals(0, hero.getLevel());
        hero.levelUpXp();

        assertEquals(1, hero.getLevel());
        assertEquals(attackMin + bean.getAttackGain()[0], hero.bow.attackMin);
        assertEquals(attackMax + bean.getAttackGain()[1], hero.bow.attackMax);
        assertEquals(hpMax + bean.getHpGain(), hero.stats.hpMax);
        assertEquals(speed + bean.getSpeedGain(), hero.stats.speed, 0.001f);
    }

    @Test
    void theSkillCannotBeReplayedDuringItsCooldown() {
        Hero hero = hero(HeroBean.Hero.LANAYA1, team);
        HeroBean bean = hero.getHeroBean();
        assertFalse(hero.isActiveskillOnCooldown());

        hero.playActiveSkill();
        assertTrue(hero.isUsingActiveSkill());
        assertTrue(hero.isActiveskillOnCooldown());

        // The cooldown reads its full value only after the skill has ended, so it is counted from
        // the end of the skill. Waiting the cooldown minus 1 s leaves one second, and the further
        // 1.1 s clears it with a 0.1 s margin.
        hero.updateCooldowns(bean.getActiveSkillDuration() + 0.1f);
        assertFalse(hero.isUsingActiveSkill());
        assertEquals(bean.getActiveSkillCooldown(), hero.getActiveSkillCurrentCooldown(), 0.001f);
        hero.updateCooldowns(bean.getActiveSkillCooldown() - 1f);
        assertTrue(hero.isActiveskillOnCooldown());

        hero.updateCooldowns(1.1f);
        assertFalse(hero.isActiveskillOnCooldown());
    }

    @Test
    void aDeadHeroRespawnsAtItsKingAfterItsRespawnTimeAndIsProtectedJustAfter() {
        Hero hero = hero(HeroBean.Hero.GODRIK, team);
        hero.stats.hpCur = 1;
        hero.die(null, false);
        assertFalse(hero.isAlive());
        assertEquals(1, hero.deathNumber);

        // Waiting the respawn time minus 1 s keeps the hero dead, and the extra 1.1 s completes
        // the respawn time.
        hero.updateRespawn(hero.getRespawnTime() - 1f);
        assertFalse(hero.isAlive());
        hero.updateRespawn(1.1f);

        assertTrue(hero.isAlive());
        assertEquals(team.kingPosition, hero.getPosition());
        assertEquals(hero.stats.hpMax, hero.stats.hpCur);
        assertTrue(Game.entityHandler.entities.contains(hero, true));
        assertTrue(hero.justRespawned());

        // The shooter stands 60 px away and is never added to the entity handler. The projectile
        // runs for at most 100 frames until it dies, and the hero's full hit points show that the
        // hit was ignored.
        SoldierBasic shooter = new SoldierBasic(hero.getPosition().cpy().add(60, 0), enemy);
        Projectile p = ProjectileFactory.projectile(ProjectileFactory.TYPE.BASIC, shooter, hero);
        for (int i = 0; i < 100 && p.isAlive(); i++) {
            p.update(DELTA);
        }
        assertFalse(p.isAlive());
        assertEquals(hero.stats.hpMax, hero.stats.hpCur);

        // Five seconds of cooldown updates are enough to end the post-respawn protection.
        hero.updateCooldowns(5f);
        assertFalse(hero.justRespawned());
    }

    @Test
    void aWarehouseOfTheTeamShortensTheRespawnAndTheCooldownByAFifth() {
        Hero hero = hero(HeroBean.Hero.LANAYA1, team);
        HeroBean bean = hero.getHeroBean();
        // The respawn time is read before the warehouse exists, so it is the unshortened value.
        float respawnTime = hero.getRespawnTime();
        new Warehouse(team).onBuild(false);

        hero.playActiveSkill();
        hero.updateCooldowns(bean.getActiveSkillDuration() + 0.1f);
        // A fifth shorter means 0.8 of the base time, plus a 0.1 s margin. For example, a 10 s
        // cooldown must be over after 8.1 s.
        hero.updateCooldowns(bean.getActiveSkillCooldown() * 0.8f + 0.1f);
        assertFalse(hero.isActiveskillOnCooldown());

        hero.die(null, false);
        hero.updateRespawn(respawnTime * 0.8f + 0.1f);
        assertTrue(hero.isAlive());
    }

    @Test
    void theTeleportBringsThePlayerBackToItsKingOnlyWhileItLives() {
        Game.player.getPosition().set(middle);
        Game.player.teleportToKing(false);
        assertEquals(team.kingPosition, Game.player.getPosition());

        Game.player.getPosition().set(middle);
        // With its king dead, canTeleport must be false, and teleportToKing must leave the player
        // at middle.
        team.king.stats.hpCur = 0;
        team.king.die(null, false);
        assertFalse(Game.player.canTeleport());
        Game.player.teleportToKing(false);
        assertEquals(middle, Game.player.getPosition());
    }

    @Test
    void charmConvertsAnEnemySoldier() {
        Hero hero = hero(HeroBean.Hero.DARKMESMER, team);
        SoldierBasic soldier = new SoldierBasic(middle.cpy().add(40, 0), enemy);
        Game.entityHandler.add(soldier);

        hero.playActiveSkill();
        assertTrue(hero.activeSkillLoaded);
        hero.attack(soldier);
        // The bow is updated for at most 200 frames, until the attack has used up the loaded
        // skill.
        for (int i = 0; i < 200 && hero.activeSkillLoaded; i++) {
            hero.getBow().update(DELTA);
        }

        assertSame(team, soldier.team);
        assertTrue(soldier.isCharmed);
        assertTrue(hero.displayBow);
        assertEquals(hero.getHeroBean().getActiveSkillCooldown(), hero.getActiveSkillCurrentCooldown(), 0.001f);
    }

    @Test
    void timeStopSlowsTheEnemyTeams() {
        Hero hero = hero(HeroBean.Hero.LANAYA1, team);
        Hero ally = hero(HeroBean.Hero.GODRIK, team);
        Hero foe = hero(HeroBean.Hero.GODRIK, enemy);
        // Both heroes are GODRIK with the same destination 200 px to the right, so only the
        // time-stop slow can make their moves differ. If the ally moves 6 px in the 0.1 s update,
        // the foe must move 4 px.
        ally.getDestination().set(middle.x + 200, middle.y);
        foe.getDestination().set(middle.x + 200, middle.y);

        hero.playActiveSkill();
        Game.entityHandler.update(0.1f);

        float allyMove = ally.getPosition().x - middle.x;
        float foeMove = foe.getPosition().x - middle.x;
        assertTrue(allyMove > 0);
        assertEquals(allyMove / 1.5f, foeMove, 0.01f);
    }

    @Test
    void blizzardFreezesAnEnemyStructureAndUnfreezesItAfter() {
        Hero hero = hero(HeroBean.Hero.FROST, team);
        Structure foeStructure = new BasicArchery(enemy);
        Structure ownStructure = new BasicArchery(team);
        Game.entityHandler.add(foeStructure);
        Game.entityHandler.add(ownStructure);

        hero.playActiveSkill();
        // The blizzard must be listed among the skills used against the enemy team, and only the
        // enemy structure is tinted cyan.
        assertTrue(Hero.getAllEnemyActiveSkills(enemy).contains(HeroBean.ActiveSkill.BLIZZARD, true));
        assertEquals(Color.CYAN, foeStructure.sprite.getColor());
        assertNotEquals(Color.CYAN, ownStructure.sprite.getColor());

        // Once the skill duration has passed, the blizzard is no longer in use and the enemy
        // structure's tint is back to white.
        hero.updateCooldowns(hero.getHeroBean().getActiveSkillDuration() + 0.1f);
        assertFalse(Hero.getAllActiveSkillsBeingUsed().contains(HeroBean.ActiveSkill.BLIZZARD, true));
        assertEquals(Color.WHITE, foeStructure.sprite.getColor());
    }

    @Test
    void aHeroKilledByAKingAddsNoAttackerWave() {
        Hero hero = hero(HeroBean.Hero.GODRIK, enemy);
        // The enemy team's soldier count before the kill is the reference: a kill by a king must
        // not add soldiers or set hasSpawnedAttackers.
        int soldiers = Matches.soldiers(enemy);

        hero.stats.hpCur = 0;
        hero.die(team.king, false);

        assertEquals(soldiers, Matches.soldiers(enemy));
        assertFalse(enemy.hasSpawnedAttackers);
    }

    @Test
    void aSpiritStaysParkedWhenItsHeroRevivesNextToIt() {
        Hero hero = hero(HeroBean.Hero.ARBALEST, team);
        hero.levelUpMerchant();
        // The test relies on levelUpMerchant having appended the spirit as the last entity, which
        // peek reads.
        Spirit spirit = (Spirit) Game.entityHandler.entities.peek();
        // The hero walks off and the spirit speeds after it.
        hero.getPosition().add(200, 0);
        // The hitbox must follow the position, which was moved directly.
        hero.refreshHitbox();
        for (int i = 0; i < 10; i++) {
            spirit.update(DELTA);
        }

        hero.die(null, false);
        spirit.update(DELTA);
        // While its hero is dead, the spirit is placed at the team's king position.
        assertEquals(team.kingPosition, spirit.getPosition());
        // It comes back where its spirit's spot, its centre (13 px in) plus the offset, is the king.
        hero.respawn(team.kingPosition.x - 13 - spirit.offsetX, team.kingPosition.y - 13 - spirit.offsetY, false);
        spirit.update(DELTA);

        // A half-pixel tolerance allows for float rounding in the position the spirit computes
        // from the hero.
        assertEquals(team.kingPosition.x, spirit.getPosition().x, 0.5f);
        assertEquals(team.kingPosition.y, spirit.getPosition().y, 0.5f);
    }

    @Test
    void aHeroChasingAnEnemyPastAWallAboveItSlidesAlongTheWall() {
        // A wall tile with open ground below it and on both sides of that.
        Rectangle[][] tiles = Game.map.tiledCollision;
        Rectangle wall = null;
        // Both loops start at 1, and x stops before the last column, so tiles[x - 1][y - 1] and
        // tiles[x + 1][y - 1] stay in bounds. The search keeps the first wall tile whose three
        // tiles in the row below are all open.
        for (int x = 1; x < Game.map.widthInTiles - 1 && wall == null; x++) {
            for (int y = 1; y < Game.map.heightInTiles && wall == null; y++) {
                if (tiles[x][y] != null && tiles[x - 1][y - 1] == null && tiles[x][y - 1] == null && tiles[x + 1][y - 1] == null) {
                    wall = tiles[x][y];
                }
            }
        }
        Hero hero = hero(HeroBean.Hero.GODRIK, team);
        // The 6 px hitbox, 10 px in from the position, touches the wall's underside.
        hero.getPosition().set(wall.x + wall.width / 2 - 13, wall.y - 6);
        hero.refreshHitbox();
        Hero foe = hero(HeroBean.Hero.GODRIK, enemy);
        // The foe is placed two radii to the side and 40 px up, beyond the wall, so a straight
        // chase pushes the hero into the wall's underside.
        foe.getPosition().set(hero.getPosition()).add(hero.stats.radius * 2, 40);
        foe.refreshHitbox();
        // As after an attack: the destination is cleared, the chase goes on.
        hero.stopAutoMoving();
        hero.setChased(foe);
        float startX = hero.getPosition().x;

        // In 30 frames (half a second) the hero must gain more than 5 px sideways, which it can
        // only do by sliding along the wall.
        for (int i = 0; i < 30; i++) {
            hero.update(DELTA);
        }

        assertTrue(hero.getPosition().x > startX + 5, "the hero stuck on the wall");
    }

    @Test
    void anEvolvedValkyrieHealsTwiceTheAmountOnTheHost() {
        Hero valkyrie = hero(HeroBean.Hero.VALKYRIE, team);
        // From evolution 1 to 3.
        valkyrie.levelUpMerchant();
        valkyrie.levelUpMerchant();
        // With 100 hit points missing, the doubled heal is not capped by hpMax: healing 10 must
        // restore 20, leaving hpMax - 80.
        valkyrie.stats.hpCur = valkyrie.stats.hpMax - 100;
        Matches.hostOnline();

        valkyrie.stats.heal(10);

        assertEquals(valkyrie.stats.hpMax - 80, valkyrie.stats.hpCur);
    }

    @Test
    void aReplicantSavedByItsIllusionDiesOnItsNextLethalHit() {
        Hero replicant = hero(HeroBean.Hero.REPLICANT, team);
        replicant.playActiveSkill();
        team.upgradeLevel = 2;
        SoldierBasic shooter = new SoldierBasic(middle.cpy().add(60, 0), enemy);
        Game.entityHandler.add(shooter);
        Matches.hostOnline();

        // A hit of twice hpMax is lethal. The replicant survives the first one only through its
        // active skill.
        replicant.receiveDamage(shooter, replicant.stats.hpMax * 2, 0f, ProjectileFactory.TYPE.BASIC);
        assertTrue(replicant.isAlive());
        // A frame passes, and the illusion that died in its place leaves the lists.
        Game.entityHandler.update(1 / 60f);
        replicant.receiveDamage(shooter, replicant.stats.hpMax * 2, 0f, ProjectileFactory.TYPE.BASIC);

        // The second lethal hit kills the replicant and leaves hpCur at exactly 0.
        assertFalse(replicant.isAlive());
        assertEquals(0, replicant.stats.hpCur);
    }
}
