/*
 * Plays single-player matches on the benchmark map at difficulty 5 with real frames, checking the
 * timer, soldier production and how a king's death ends the match. Each test starts a fresh match
 * and the history file is deleted before and after, so history() sees only that test's records.
 * The file is read back with the game's own Kryo, one HistoricMatch after another until its end.
 */
package com.renvirex.starrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.io.Input;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.structure.BasicArchery;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.HistoricMatch;
import com.renvirex.starrows.utils.KryoSingleton;

/**
 * A single-player match: the world advances with the frames, production structures spawn
 * soldiers, and a king's fall ends the match in victory or defeat, recorded in the history file.
 */
class GameTest extends HeadlessTest {

    private Team team;
    private Team enemy;

    @BeforeEach
    void startMatch() {
        Gdx.files.local(Const.HISTORIC_FILE).delete();
        Matches.start(BeansLists.getInstance().heroBeanList.get(1), Faction.BLUE, (short) 5);
        team = Game.player.team;
        // Index 1 is the AI team that Matches.start adds second.
        enemy = Game.teams.get(1);
    }

    @AfterEach
    void deleteHistory() {
        Gdx.files.local(Const.HISTORIC_FILE).delete();
    }

    @Test
    void theWorldAdvancesAndProductionStructuresSpawnSoldiers() {
        // Heroes and kings are not counted, so a fresh match shows zero on both sides.
        assertEquals(0, Matches.soldiers(team));
        assertEquals(0, Matches.soldiers(enemy));

        // 20 s in frames of 0.08 s is about 250 renders.
        Matches.play(20);

        // The 0.1 s tolerance absorbs one frame more or less from float accumulation of 0.08.
        assertEquals(20, Game.timer, 0.1f);
        assertTrue(Matches.soldiers(team) > 0);
        assertTrue(Matches.soldiers(enemy) > 0);
        assertFalse(Game.victory || Game.defeat);
        // The AI's starting structures are built once, not both at the start and by its AI base.
        Array<Structure> structures = Game.entityHandler.structureList;
        // Each pair is compared once, j starting after i: 45 comparisons for 10 structures.
        // Rectangle equality is by value, so two structures on one spot fail.
        for (int i = 0; i < structures.size; i++) {
            for (int j = i + 1; j < structures.size; j++) {
                assertNotEquals(structures.get(i).getHitbox(), structures.get(j).getHitbox(), structures.get(i).toString());
            }
        }
    }

    @Test
    void theEnemyKingsFallIsAVictoryRecordedInTheHistoryAndTheMatchEndsAfterTenSeconds() {
        // Makes the timer nonzero before the kill, so the recorded match length is a real value.
        Matches.play(1);
        Matches.kill(enemy.king, Game.player);

        assertTrue(Game.victory);
        assertFalse(Game.defeat);
        ArrayList<HistoricMatch> history = history();
        assertEquals(1, history.size());
        HistoricMatch match = history.get(0);
        assertEquals(HistoricMatch.Result.VICTORY, match.result);
        // No frame has run since the kill, so the timer still equals the recorded length.
        assertEquals(Game.timer, match.matchLength);
        assertEquals(5, match.difficulty);
        assertEquals(Game.entityHandler.heroList.size, match.heroList.length);

        // 10.1 s in 0.08 s frames is 127 renders, 10.16 s, just past the 10 s after victory.
        Matches.play(10.1f);
        assertSame(Matches.mainState().menu, Matches.mainState().getScreen());
    }

    @Test
    void theOwnKingsFallIsADefeatAddedToTheHistory() {
        // The first match ends in a victory that is written to history; the file is not deleted
        // before the second match starts, so both records stay.
        Matches.kill(enemy.king, Game.player);
        Matches.start(BeansLists.getInstance().heroBeanList.get(1), Faction.BLUE, (short) 5);

        Matches.kill(Game.player.team.king, Game.teams.get(1).getHeroCommander());

        assertTrue(Game.defeat);
        assertFalse(Game.victory);
        ArrayList<HistoricMatch> history = history();
        // Records are appended in order: the earlier victory, then this defeat.
        assertEquals(2, history.size());
        assertEquals(HistoricMatch.Result.VICTORY, history.get(0).result);
        assertEquals(HistoricMatch.Result.DEFEAT, history.get(1).result);
    }

    @Test
    void aStructureOfATeamOutsideTheMatchLeavesTheWorldWhenItFalls() {
        // The team an online player gets when his team id matches none of the match's teams.
        Structure archery = new BasicArchery(new Team(-1));
        Game.entityHandler.add(archery);
        archery.die();

        // One frame of world update must remove the dead structure even though its team, id -1, is
        // not among the match's teams.
        Matches.play(0.08f);

        assertFalse(Game.entityHandler.structureList.contains(archery, true));
        assertFalse(Game.entityHandler.entities.contains(archery, true));
    }

    private static ArrayList<HistoricMatch> history() {
        ArrayList<HistoricMatch> matches = new ArrayList<>();
        Input input = new Input(Gdx.files.local(Const.HISTORIC_FILE).read());
        while (!input.eof()) {
            // readObject with a given class reads a record that carries no class tag, so each
            // record must have been written with writeObject.
            matches.add(KryoSingleton.getInstanceKryo().readObject(input, HistoricMatch.class));
        }
        input.close();
        return matches;
    }
}
