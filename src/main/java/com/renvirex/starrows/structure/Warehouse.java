/*
 * Warehouse structure, limited to four per player team, with 500 base life and cost 10000. It
 * keeps the team's warehouses counter in step: onBuild adds one on fresh builds and die removes
 * one. Its sprite comes from a shared static loaded by loadImage.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;

public class Warehouse extends Structure {

    /**
     * Must be set by loadImage before any Warehouse is constructed or loadTransient runs, because
     * both read it.
     */
    private static Sprite spriteLoaded;

    private static final int MAX_LIFE = 500;
    public static final int COST = 10000;

    private static final String DESCRIPTION = "Decreases hire time by 30%. Decreases hero respawn time by 20%.\nDecreases heroes skill's cooldown by 20%.";
    private static final String SHORT_DESCRIPTION = "Decreases hire time and respawn time.";

    protected Warehouse() {
    }

    @Override
    public void loadTransient() {
        // Position is saved and reapplied because Sprite.set also copies the loaded sprite's
        // position.
        float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(spriteLoaded);
        sprite.setPosition(x, y);
    }

    public Warehouse(Team team) {
        super(spriteLoaded, team, COST);
    }

    @Override
    protected String initialName() {
        return "Warehouse";
    }

    public static void loadImage(TextureAtlas atlas) {
        spriteLoaded = createSprite(atlas, "warehouse");
    }

    @Override
    protected int getMaxLife() {
        return MAX_LIFE;
    }

    @Override
    public void die() {
        super.die();
        team.warehouses--;
    }

    @Override
    public Structure copy() {
        Structure s = new Warehouse(team);
        // Cost is copied because the constructor recomputes it with faction modifiers from COST.
        s.cost = cost;
        s.move(sprite.getX(), sprite.getY());
        return s;
    }

    @Override
    public void onBuild(boolean loaded) {
        super.onBuild(loaded);
        // Loaded warehouses do not increment the counter here; only fresh builds do.
        if (!loaded) team.warehouses++;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }

    @Override
    public boolean isBuyable() {
        // Counts warehouses owned by the local player's team. Three existing ones allow a
        // purchase, and four block it.
        short nbWarehouses = 0;
        for (Structure structure : Game.entityHandler.structureList) {
            if (structure.getTeam() == Game.player.getTeam() && structure instanceof Warehouse) {
                nbWarehouses++;
            }
        }
        return (nbWarehouses < 4);
    }
}
