/*
 * AI unit that can target structures, starts with merchant-boosted stats and carries a gold
 * particle emitter that follows it. The emitter is created in the constructor and again in
 * loadAtlasIntoSprite, and it is moved after each base update. On an offline or server-confirmed
 * death, the emitter is left to finish before the unit dies.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.GoldBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class GoldSoldier extends CharacterAI {
	private static TextureAtlas.AtlasRegion spritesheet;
	private static SpriteAnimation spriteAnimation;
	/**
	 * Transient, so it is not kept in serialized state; a unit made by the no-argument constructor
	 * has no emitter until loadAtlasIntoSprite runs.
	 */
	private transient ParticleEmitter emitter;
	
	protected GoldSoldier() {}
	
	
	public GoldSoldier(Vector2 position, Team team) {
		super(position, new Stats(2000, 27, 120), new GoldBow(130,
		 170), team);
		emitter = Game.particleManager.playGold();
		speedAnimationMultiplier = 0.5f;
		// Applied after the super call, so it acts on the stats built there.
		stats.applyMerchantBoost();
	}
	
	public static void loadImage(TextureAtlas atlas) {
		spritesheet = atlas.findRegion("graphics/spritesheets/goldcloth");
		spriteAnimation = new SpriteAnimation(spritesheet);
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		// Offset by 13 units on each axis from the position, after the base update has moved the
		// unit.
		emitter.setPosition(position.x+13, position.y+13);
	}
	
	@Override
	public void die(Character killer, boolean askedFromServer) {
		if(!Game.isOnline||askedFromServer) {
			emitter.allowCompletion();
		}
		
		super.die(killer, askedFromServer);
	}
	
	@Override
	public boolean canTargetStructures() {
		return true;
	}
	
	@Override
	protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) { return spritesheet; }
	
	@Override
	public void loadAtlasIntoSprite() {
		emitter = Game.particleManager.playGold();
		super.loadAtlasIntoSprite();
	}
	
	@Override
	protected SpriteAnimation generateSpriteAnimation() {
		return spriteAnimation;
	}
	
	@Override
	public UnitCreationPacket.CharacterType getType() { return UnitCreationPacket.CharacterType.GoldSoldier; }
	
	
}
