/*
 * SoldierBasic is the weakest soldier tier. It is built with Stats(50,30,60) and a BasicBow(3,6),
 * then given the merchant boost. All instances share one static sprite region and animation, so
 * loadImage must run before any soldier is drawn.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.team.Team;

public class SoldierBasic extends CharacterAI {

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    protected SoldierBasic(){
    }

    public SoldierBasic(Vector2 centerPosition, Team team){
        super(centerPosition, new Stats(50,30,60), new BasicBow(3,6), team);

        // give merchant bonus
        stats.applyMerchantBoost();
    }

    /**
     * Fills the shared static fields. Until it runs, both overrides below return null.
     */
    public static void loadImage(TextureAtlas atlas){
        spritesheet = atlas.findRegion("graphics/spritesheets/soldier");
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
}
