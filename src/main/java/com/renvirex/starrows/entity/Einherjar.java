/*
 * AI unit whose stats and bow are supplied by the caller, unlike soldiers that build fixed values
 * in. It adds a shared sprite sheet and reports itself as Einherjar in unit-creation packets.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class Einherjar extends CharacterAI {
	/**
	 * Shared by all instances, and null until loadImage has run with the atlas.
	 */
	private static TextureAtlas.AtlasRegion spritesheet;
	private static SpriteAnimation spriteAnimation;
	protected Einherjar() {}
	
	public Einherjar(Vector2 position, Team team, Stats stats, Bow bow) {
		super(position, stats, bow, team);
	}
	
	public static void loadImage(TextureAtlas atlas) {
		spritesheet = atlas.findRegion("graphics/spritesheets/einherjar");
		spriteAnimation = new SpriteAnimation(spritesheet);
	}
	
	@Override
	protected SpriteAnimation generateSpriteAnimation() {
		return spriteAnimation;
	}
	
	@Override
	protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) { return spritesheet; }
	
	@Override
	public UnitCreationPacket.CharacterType getType() { return UnitCreationPacket.CharacterType.Einherjar; }
	
	
}
