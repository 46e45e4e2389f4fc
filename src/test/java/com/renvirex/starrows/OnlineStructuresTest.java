package com.renvirex.starrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.BasicArchery;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;

/**
 * Structures in an online match, with the game's online flags set as a started online game sets
 * them: on the host the AI team rebuilds what it lost, and on a client a destroyed structure pays
 * its kill gold once.
 */
class OnlineStructuresTest extends HeadlessTest {

    private Team ai;

    @BeforeEach
    void startMatch() {
        Matches.start(BeansLists.getInstance().heroBeanList.get(1), Faction.BLUE, (short) 3);
        ai = Game.teams.get(1);
    }

    @AfterEach
    void goOffline() {
        Matches.goOffline();
    }

    @Test
    void onTheHostTheAiTeamRebuildsAStructureItLost() {
        Array<Structure> built = new Array<>(Game.entityHandler.structureList);
        Matches.play(1);
        // The first structure the AI team bought from its build list in that second.
        Structure bought = null;
        for (Structure s : Game.entityHandler.structuresByTeam.get(ai)) {
            if (!built.contains(s, true)) {
                bought = s;
                break;
            }
        }
        bought.receiveDamage(Game.player, 100000, 0, ProjectileFactory.TYPE.BASIC);
        Matches.play(0.08f);
        assertFalse(Game.entityHandler.structureList.contains(bought, true));

        Matches.hostOnline();
        ai.ai.update(300f / ai.AILevel);

        assertTrue(bought.isAlive());
        assertTrue(Game.entityHandler.structureList.contains(bought, true));
    }

    @Test
    void onAClientHitsLandingBeforeTheDestructionPacketPayTheKillGoldOnce() {
        Matches.play(0.16f);
        Structure archery = null;
        for (Structure s : Game.entityHandler.structuresByTeam.get(ai)) {
            if (s instanceof BasicArchery) {
                archery = s;
            }
        }
        Game.isOnline = true;
        int gold = Game.player.gold;

        archery.receiveDamage(Game.player, 100000, 0, ProjectileFactory.TYPE.BASIC);
        int paid = Game.player.gold - gold;
        archery.receiveDamage(Game.player, 10, 0, ProjectileFactory.TYPE.BASIC);

        assertTrue(paid > 0);
        assertEquals(gold + paid, Game.player.gold);
        assertTrue(archery.isAlive());
    }
}
