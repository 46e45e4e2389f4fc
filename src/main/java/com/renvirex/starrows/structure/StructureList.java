package com.renvirex.starrows.structure;

import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;

/**
 * The structures the player can build, one template of each for the player's team, by ascending
 * cost. The build menu places copies of these templates, never the templates themselves.
 */
public class StructureList extends Array<Structure> {

    public StructureList() {
        add(new StrategicMap(Game.player.team));
        add(new BasicArchery(Game.player.team));
        add(new HealingFountain(Game.player.team));
        add(new HealingFountain2(Game.player.team));
        add(new MageTree(Game.player.team));
        add(new Archery(Game.player.team));
        add(new HallOfDefenders(Game.player.team));
        add(new Merchant(Game.player.team));
        add(new Warehouse(Game.player.team));
        add(new GoldArchery(Game.player.team));
    }
}
