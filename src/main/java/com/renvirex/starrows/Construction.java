/*
 * Handles the player placing a structure. The selected structure starts at the camera centre and
 * can be moved by offsets. Each update tints it green or red from canBuildHere, and drawEdge
 * outlines its placement hitbox in that tint. build commits it only on a valid spot, then charges
 * the player and clears the selection. The static canBuildHere is also used by AIBase before
 * rebuilding a structure.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.Structure;

public class Construction implements Renderable {

    /**
     * Null when nothing is being placed; each draw and update method checks this first.
     */
    public Structure selectedStructure;
    private Color green = new Color(0, 1, 0, 1);
    private Color red = new Color(1, 0, 0, 1);
    /**
     * Change per unit of delta applied to the pulsing channels; its sign flips at 0 and at 0.25.
     */
    private static float colorRate = 1.f;

    public Construction(Map map) {

    }

    /**
     * Passing null just clears the selection and leaves the GUI alone. A new selection jumps to
     * the camera centre, shows its description and hides the structure buttons.
     */
    public void setSelectedStructure(Structure selectedStructure) {
        this.selectedStructure = selectedStructure;
        if (selectedStructure != null) {
            this.selectedStructure.move(Game.camera.position.x, Game.camera.position.y);
            Game.getGameGUI().setDescription(selectedStructure.getDescription());
            Game.getGameGUI().setStructureButtonsVisible(false);
        }
    }

    public boolean hasSelectedStructure() {
        return this.selectedStructure != null;
    }

    public void moveSelectedStructureBy(float x, float y) {
        // Relative move: a drag of (5, -3) from (100, 100) lands at (105, 97). Does nothing
        // without a selection.
        if (this.hasSelectedStructure())
            this.selectedStructure.setPosition(this.selectedStructure.getPosition().x + x, this.selectedStructure.getPosition().y + y);
    }

    @Override
    public void draw(SpriteBatch batch) {
        if (this.selectedStructure != null)
            this.selectedStructure.draw(batch);
    }

    public void update(float delta) {
        if (this.selectedStructure != null) {
            // Pulses the tints toward white: these channels rise and fall together between 0 and
            // 0.25. colorRate is static, so every instance shares one direction.
            this.green.r += Construction.colorRate * delta;
            this.green.b += Construction.colorRate * delta;
            this.red.g += Construction.colorRate * delta;
            this.red.b += Construction.colorRate * delta;
            if (Construction.colorRate < 0) {
                if (this.green.r <= 0) {
                    this.green.r = 0;
                    this.green.b = 0;
                    this.red.g = 0;
                    this.red.b = 0;

                    Construction.colorRate *= -1;
                }
            } else {
                // Clamping before the flip keeps a large delta from pushing the channels out of
                // range.
                if (this.green.r >= 0.25f) {
                    this.green.r = 0.25f;
                    this.green.b = 0.25f;
                    this.red.g = 0.25f;
                    this.red.b = 0.25f;

                    Construction.colorRate *= -1;
                }
            }

            // The tint follows validity every frame, so moving the structure changes its colour at
            // once.
            if (Construction.canBuildHere(this.selectedStructure)) {
                this.selectedStructure.sprite.setColor(this.green);
            } else {
                this.selectedStructure.sprite.setColor(this.red);
            }
        }
    }

    public void build() {
        // On an invalid spot nothing happens and the selection stays, so the player can keep
        // moving it.
        if (Construction.canBuildHere(this.selectedStructure)) {
            // White drops the placement tint before the structure goes live.
            this.selectedStructure.sprite.setColor(Color.WHITE);
            this.selectedStructure.addButton();
            // Offline, the build runs locally; online, it is sent as a creation packet instead.
            if (!Game.isOnline)
                this.selectedStructure.onBuild(false);
            else
                Client.getInstance().sendStructureCreationPacket(this.selectedStructure, this.selectedStructure.getCenterPosition());

            Game.getSoundManager().playBuild();
            // Cost is read here, before the selection is cleared below, and counted into goldSpent
            // as well.
            Game.player.gold -= this.selectedStructure.getCostForPlayer();
            Game.player.goldSpent += this.selectedStructure.getCostForPlayer();
            this.selectedStructure = null;
        }
    }

    @Override
    public void drawDebug(ShapeRenderer debugRenderer) {
        if (this.selectedStructure != null) {
            this.selectedStructure.drawDebug(debugRenderer);
        }
    }

    /**
     * Expects the renderer to be begun. It fills the hitbox at 30% alpha in the caller's current
     * shape type, then restarts in Line mode to outline it at full alpha. The renderer is left
     * begun in Line mode for the caller to end.
     */
    public void drawEdge(ShapeRenderer shapeRenderer) {
        if (this.selectedStructure != null) {
            Color c = this.selectedStructure.sprite.getColor();
            shapeRenderer.setColor(c.r, c.g, c.b, 0.3f);

            Rectangle hitbox = this.selectedStructure.getPlacementHitbox();
            shapeRenderer.rect(hitbox.x, hitbox.y, hitbox.width, hitbox.height);

            shapeRenderer.end();
            shapeRenderer.setColor(c.r, c.g, c.b, 1);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.rect(hitbox.x, hitbox.y, hitbox.width, hitbox.height);
        }
    }

    /**
     * The placement hitbox must lie wholly inside the structure's team base. It must overlap no
     * noCollisions rectangle, no existing structure's hitbox and no collision rectangle.
     */
    public static boolean canBuildHere(Structure structure) {
        // Containment is checked first, so the overlap loops run only for spots inside the base.
        // Existing structures are tested by their ordinary hitbox, while the candidate uses its
        // placement hitbox.
        if (structure != null && structure.team.base.contains(structure.getPlacementHitbox())) {
            for (Rectangle r : Game.map.noCollisions) {
                if (structure.getPlacementHitbox().overlaps(r))
                    return false;
            }
            for (Structure s : Game.entityHandler.structureList) {
                if (s.getHitbox().overlaps(structure.getPlacementHitbox()))
                    return false;
            }
            for (Rectangle r : Game.map.collisionList) {
                if (structure.getPlacementHitbox().overlaps(r))
                    return false;
            }
            return true;
        }
        return false;
    }
}
