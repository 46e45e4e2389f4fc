/*
 * Builds a minimal game once: resources, LOW graphics, a fresh particle manager and entity
 * handler, two teams and a player. For each of five projectile types, a soldier at the origin
 * fires at an enemy soldier 60 units along x. The projectile is updated in 0.02 s steps until it
 * dies. The target must have lost hp, be frosted only for FROST, and be cursed only for DARKNESS.
 * The Game statics are shared by all cases, so they are set once in @BeforeAll.
 */
package com.renvirex.starrows.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.Player;
import com.renvirex.starrows.entity.SoldierBasic;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.ParticleManager;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.ObjectHandler;
import com.renvirex.starrows.utils.Save;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Each of the five plain projectile types, fired through ProjectileFactory by one soldier at an
 * enemy soldier, flies to it and hits it with its type's effect.
 */
class ProjectileHitTest extends HeadlessTest {

    private static Team team, enemy;

    @BeforeAll
    static void loadGame() {
        Ressources.INSTANCE.load();
        Save.getInstance().graphics = Save.Graphics.LOW;
        Game.particleManager = new ParticleManager();
        Game.entityHandler = new ObjectHandler();
        Game.entityHandler.heroList = new Array<Hero>();
        team = new Team(1);
        team.alliance = 1;
        enemy = new Team(2);
        enemy.alliance = 2;
        // Stats reads the player's hero on every hit; a Valkyrie would also show damage numbers.
        HeroBean bean = BeansLists.getInstance().heroBeanList.first();
        // Takes the first bean that is not VALKYRIE. If every bean is VALKYRIE, the first bean set
        // above is kept.
        for (HeroBean b : BeansLists.getInstance().heroBeanList) {
            if (b.getId() != HeroBean.Hero.VALKYRIE) {
                bean = b;
                break;
            }
        }
        // The player is put at (-1000, -1000), far from the two soldiers.
        Game.player = new Player(new Vector2(-1000, -1000), bean, team);
    }

    @ParameterizedTest
    @EnumSource(value = ProjectileFactory.TYPE.class, names = {"BASIC", "KING", "MAGIC", "DARKNESS", "FROST"})
    void hitsTheTargetWithItsEffect(ProjectileFactory.TYPE type) {
        SoldierBasic owner = new SoldierBasic(new Vector2(0, 0), team);
        SoldierBasic target = new SoldierBasic(new Vector2(60, 0), enemy);
        // Hit points are read before firing, so the check below sees only this projectile's
        // damage.
        int hp = target.stats.hpCur;

        Projectile p = ProjectileFactory.projectile(type, owner, target);
        assertEquals(type, p.getType());
        // 100 steps of 0.02 s allow at most 2 simulated seconds to cover the 60 units. The loop
        // stops early once the projectile dies.
        for (int i = 0; i < 100 && p.isAlive(); i++) {
            p.update(0.02f);
        }

        assertFalse(p.isAlive());
        assertTrue(target.stats.hpCur < hp);
        // Each status must be set for its own type and absent for all the others.
        assertEquals(type == ProjectileFactory.TYPE.FROST, target.stats.isFrosted());
        assertEquals(type == ProjectileFactory.TYPE.DARKNESS, target.stats.isCursed());
        // Releases the projectile once the case is done.
        p.free();
    }
}
