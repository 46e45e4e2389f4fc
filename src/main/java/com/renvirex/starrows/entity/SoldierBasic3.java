/*
 * SoldierBasic3 is the strongest soldier tier, spawned only at upgrade level 2. It is built with
 * Stats(250,44,75) and a BasicBow(14,20), then boosted by the merchant bonus. Its shared static
 * sprite comes from the "soldierup" region through loadImage, which must run before drawing. Its
 * packet type is SoldierBasic3.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class SoldierBasic3 extends CharacterAI {

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    protected SoldierBasic3(){
    }

    public SoldierBasic3(Vector2 centerPosition, Team team){
        // The Stats object is created here, so the boost below affects only this soldier.
        super(centerPosition, new Stats(250,44,75), new BasicBow(14,20), team);

        // give merchant bonus
        stats.applyMerchantBoost();
    }

    public static void loadImage(TextureAtlas atlas){
        spritesheet = atlas.findRegion("graphics/spritesheets/soldierup");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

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
        // Unit creation packets use this value to tell this tier apart.
        return UnitCreationPacket.CharacterType.SoldierBasic3;
    }
}
