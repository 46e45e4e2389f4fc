/*
 * Drives construction through real clicks on the in-game stage: the construction button, a menu
 * entry, a move of the selection onto a free spot of the player's base, then Build here. The
 * structure build returns is the menu's selected one, and the asserts find that same object in the
 * world.
 */
package com.renvirex.starrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.BasicArchery;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;

/**
 * Building from the in-game construction menu pays the structure's price; a damaged structure is
 * repaired through its repair button and sold through its sell button after the countdown; a
 * merchant evolves its team's hero.
 */
class ConstructionTest extends HeadlessTest {

    @Test
    void aStructureBoughtFromTheConstructionMenuIsPaidRepairedAndSold() {
        Matches.start(BeansLists.getInstance().heroBeanList.get(1), Faction.BLUE, (short) 3);
        Stage gui = Game.getGameGUI().stage;
        int gold = Game.player.gold;

        Structure archery = build("Basic archery");
        assertTrue(archery instanceof BasicArchery);
        assertFalse(Game.isConstructionMode());
        assertTrue(Game.entityHandler.structureList.contains(archery, true));
        assertSame(Game.player.team, archery.team);
        assertEquals(gold - archery.getCostForPlayer(), Game.player.gold);

        Array<Actor> buttons = Game.getGameGUI().structureButtonsIngame;
        // Taken by position in structureButtonsIngame, so they depend on its order: repair last,
        // sell just before it.
        Actor sell = buttons.get(buttons.size - 2);
        Actor repair = buttons.peek();
        // 100 damage from the enemy commander leaves the archery hurt, so repair has something to
        // restore.
        archery.receiveDamage(Game.teams.get(1).getHeroCommander(), 100, 0, ProjectileFactory.TYPE.BASIC);
        assertTrue(repair.isVisible());
        Matches.click(repair);
        assertEquals(1f, archery.getHealthPercent());

        gold = Game.player.gold;
        Matches.click(sell);
        // play(4.5f) renders about 57 frames, 4.56 s, and play(1f) about 13 more, so the sell
        // countdown must end between roughly 4.56 and 5.6 s.
        Matches.play(4.5f);
        assertTrue(archery.isAlive());
        Matches.play(1f);
        assertFalse(archery.isAlive());
        assertFalse(Game.entityHandler.structureList.contains(archery, true));
        // Selling refunds half the price paid for it.
        assertEquals(gold + archery.getCostForPlayer() / 2, Game.player.gold);
    }

    @Test
    void aMerchantBuiltNextToAnArcheryEvolvesTheTeamsHero() {
        Matches.start(BeansLists.getInstance().heroBeanList.get(1), Faction.BLUE, (short) 3);
        // Enough gold that both builds are affordable whatever their price.
        Game.player.gold = 100000;
        build("Archery");
        assertEquals(1, Game.player.getEvolutionLevel());

        Structure merchant = build("Merchant");

        assertTrue(merchant instanceof Merchant);
        assertEquals(1, Game.player.team.upgradeLevel);
        assertEquals(2, Game.player.getEvolutionLevel());
    }

    /** Build, the entry of the construction menu, a free spot of the base, Build here. */
    private static Structure build(String entry) {
        Stage gui = Game.getGameGUI().stage;
        Matches.click(Game.getGameGUI().getConstructionButton());
        assertTrue(Game.isConstructionMode());
        // Entries are matched by label prefix and the first visible match wins, so entry must not
        // be a prefix of an earlier label.
        Matches.click(Matches.button(gui, entry));
        Construction construction = Game.getConstruction();
        // Read before placing: placeInOwnBase moves this same object, and it is what gets built.
        Structure structure = construction.selectedStructure;
        placeInOwnBase(construction);
        Matches.play(0.08f);
        Matches.click(Matches.button(gui, "Build here"));
        return structure;
    }

    /** Moves the selection, by the construction arrows' steps, to the first free spot of the base. */
    private static void placeInOwnBase(Construction construction) {
        Rectangle base = Game.player.team.base;
        Structure s = construction.selectedStructure;
        // Scans in 4-unit steps, x outer and y inner, from the base's corner; a base 20 wide is
        // tried at offsets 0, 4, 8, 12 and 16.
        for (float x = base.x; x < base.x + base.width; x += 4) {
            for (float y = base.y; y < base.y + base.height; y += 4) {
                // moveSelectedStructureBy takes an offset, so target minus current position lands
                // the structure on (x, y).
                construction.moveSelectedStructureBy(x - s.getPosition().x, y - s.getPosition().y);
                if (Construction.canBuildHere(s)) {
                    return;
                }
            }
        }
        // fail throws, so build never clicks Build here when no spot was free.
        fail("no free spot in the base");
    }
}
