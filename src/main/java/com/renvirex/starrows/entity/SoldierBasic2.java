/*
 * SoldierBasic2 is the middle soldier tier, created by SoldierFactory from upgrade level 1. It is
 * built with Stats(125,38,65) and a BasicBow(7,11) plus the merchant boost. It shares a static
 * "soldier2" sprite filled by loadImage, which must run before drawing. It reports SoldierBasic2
 * as its UnitCreationPacket type.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class SoldierBasic2 extends CharacterAI{

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    protected SoldierBasic2(){
    }

    public SoldierBasic2(Vector2 centerPosition, Team team){
        super(centerPosition, new Stats(125,38,65), new BasicBow(7,11), team);

        // give merchant bonus
        stats.applyMerchantBoost();
    }

    public static void loadImage(TextureAtlas atlas){
        // Shared by every instance. Calling it again replaces the animation for all of them.
        spritesheet = atlas.findRegion("graphics/spritesheets/soldier2");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }


    // methods from Character
    // ===========================================

    @Override
    protected SpriteAnimation generateSpriteAnimation(){
        return spriteAnimation;
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas){
        return spritesheet;
    }

    @Override
    public UnitCreationPacket.CharacterType getType() {
        // Identifies this class in unit creation packets, so it must match the enum entry for this
        // tier.
        return UnitCreationPacket.CharacterType.SoldierBasic2;
    }
}
