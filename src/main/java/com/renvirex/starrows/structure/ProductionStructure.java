package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;

/**
 * A ProductionStructure is a structure which periodically spawns something.
 */
public abstract class ProductionStructure extends Structure {
    /**
     * The spawner counter.
     */
    protected float spawner;
    /**
     * The delay needed for spawning units.
     */
    protected float spawnDelay;
    /**
     * While true, the spawn progress bar is displayed.
     */
    protected boolean isBuilding = true;
    /**
     * True while a unit creation request sent to the server is pending.
     */
    protected boolean waitingForServerReply = false;
    /**
     * While frozen, the production does not progress.
     */
    protected boolean isFrozen;

    protected ProductionStructure() {
    }

    public ProductionStructure(Sprite sprite, Team team, int cost) {
        super(sprite, team, cost);

        // The factors below multiply, e.g. a base of 10 becomes 11 for green and 12.65 with a
        // GIANT commander.
        spawnDelay = getBaseSpawnDelay();
        if (team.faction == Faction.GREEN) {
            // The green faction produces more slowly
            spawnDelay *= 1.1f;
        }

        // AI teams below power 3 get a further factor of 1.4 - power/10: power 0 gives 1.4 and
        // power 2 gives 1.2.
        if (team.getHeroCommander() != null && team.getHeroCommander().getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
            spawnDelay *= 1.15f;
        }
        // A coefficient is added in case of a low level ai team
        if (team.isAi() && team.getPower() < 3)
            spawnDelay *= 1.4f - (float) team.getPower() / 10;
    }

    protected abstract float getBaseSpawnDelay();

    /**
     * Creates a new unit.
     */
    public abstract void spawn();

    @Override
    public void drawGUI(SpriteBatch batch, BitmapFont font, ShapeRenderer shapeRenderer) {
        super.drawGUI(batch, font, shapeRenderer);
        if (!team.isDefeated && isBuilding) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(Color.BLACK);
            // Black track of full width, then the progress part of width width * spawner /
            // spawnDelay.
            shapeRenderer.rect(hitbox.x, hitbox.y - 5, hitbox
                    .getWidth(), 1);
            if (isFrozen)
                shapeRenderer.rect(hitbox.x, hitbox.y - 5, (hitbox
                                .getWidth() * spawner)
                                / spawnDelay, 1,
                        Color.CYAN,
                        Color.WHITE,
                        Color.WHITE,
                        Color.CYAN);
            else
                shapeRenderer.rect(hitbox.x, hitbox.y - 5, (hitbox
                                .getWidth() * spawner)
                                / spawnDelay, 1,
                        Color.YELLOW,
                        Color.WHITE,
                        Color.WHITE,
                        Color.YELLOW);

            shapeRenderer.setColor(Color.WHITE);
            shapeRenderer.end();
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // A frozen structure or a defeated team still gets super.update, but the production timer
        // does not move.
        if (isFrozen || team.isDefeated)
            return;

        // Warehouses multiply: 2 warehouses give 1.3^2 = 1.69 times the speed.
        if (team.warehouses > 0)
            delta *= Math.pow(1.3, team.warehouses);

        if (team.AILevel >= 11)
            delta *= 1.4f;

        spawner += delta;

        // Extra speed for AI level 11 early in the game
        if (team.AILevel == 11) {
            // The extra time uses the already scaled delta: double speed below 45, then 1.5 times
            // below 500.
            if (Game.timer < 45)
                spawner += delta;
            else if (Game.timer < 500)
                spawner += delta / 2;
        }

        // Online, the timer is clamped full so the bar stays full. Only the host sends, and only
        // once, until resetSpawnTimer clears the flag.
        if (spawner >= spawnDelay) {
            // Online, the host asks the server to create the unit
            if (!Game.isOnline) {
                // Reset comes before spawn.
                resetSpawnTimer();
                spawn();
            } else {
                // Hold the timer full until the server replies
                spawner = spawnDelay;

                if (Game.isHost() && !waitingForServerReply) {
                    waitingForServerReply = true;
                    Server.getInstance().sendStructurePacket(this, StructurePacket.Action.CREATE_UNIT);
                }
            }
        }
    }

    /**
     * Adds a delay on the timer, in order to slow the production.
     */
    public void addSpawnerDelay(int delay) {
        // The delay is subtracted, so spawner can go below zero and take longer to fill.
        spawner -= delay;
    }

    public void resetSpawnTimer() {
        // Clearing the flag lets the next full timer send a new request.
        waitingForServerReply = false;
        spawner = 0;
    }

    @Override
    public void rebuildAI() {
        super.rebuildAI();
        resetSpawnTimer();
    }

    public boolean isBuilding() {
        return isBuilding;
    }

    @Override
    public void setFrozen(boolean frozen) {
        super.setFrozen(frozen);
        this.isFrozen = frozen;
    }
}
