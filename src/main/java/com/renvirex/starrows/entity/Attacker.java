package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

/**
 * Soldier of the attack waves a King calls, built on a copy of the commander hero's hp, speed
 * and radius and armed with the weapon of the team's commander.
 */
public class Attacker extends CharacterAI {

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    protected Attacker() {
    }

    /**
     * @param stats copied, so the given Stats (often the commander's own) is left untouched
     */
    public Attacker(Vector2 position, Team team, Stats stats) {
        super(position, new Stats(stats.hpMax, stats.speed, stats.radius),
                SoldierFactory.createBowFromHeroType(team.commanderBean.getId()), team);
    }

    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/attacker");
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
        return UnitCreationPacket.CharacterType.Attacker;
    }
}
