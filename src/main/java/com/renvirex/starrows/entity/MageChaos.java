/*
 * A Mage variant with its own sprite and a BlueStaff, reported as CharacterType.MageChaos. Both
 * public constructors go through Mage's protected constructor, so HP, the INSIPID commander bonus
 * and structure targeting all come from Mage.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class MageChaos extends Mage {

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    public final static int BASE_HP = 30;

    protected MageChaos() {
    }

    public MageChaos(Vector2 position, Team team, short treeLevel) {
        // Uses the same tree-level formula as Mage. Level 2, for example, gives 19 to 28.
        super(position, team, new BlueStaff(18 + treeLevel / 2, 26 + treeLevel, 1.0f));
    }

    public MageChaos(Vector2 position, Team team, int attackMin, int attackMax) {
        super(position, team, new BlueStaff(attackMin, attackMax, 1.0f));
    }

    /**
     * Must run before any MageChaos is drawn. These statics hide Mage's, so each class keeps its
     * own sprite.
     */
    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/wizard-chaos");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        return spritesheet;
    }

    @Override
    public UnitCreationPacket.CharacterType getType() {
        return UnitCreationPacket.CharacterType.MageChaos;
    }
}
