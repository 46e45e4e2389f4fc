/*
 * Heavy AI unit that can target structures and carries a particle emitter that follows it. The
 * emitter is created in the constructor and again in loadAtlasIntoSprite, and it is moved on each
 * update after the base update. On an offline or server-confirmed death, the emitter is allowed to
 * finish its particles before the unit dies.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class DivineSoldier extends CharacterAI {
	private static SpriteAnimation spriteAnimation;
	private static TextureAtlas.AtlasRegion spritesheet;
	/**
	 * Transient, so it is left out of serialized state. A unit built by the no-argument
	 * constructor needs loadAtlasIntoSprite before update, or the emitter is null.
	 */
	private transient ParticleEmitter emitter;
	
	protected DivineSoldier() {}
	
	public DivineSoldier(Vector2 position, Team team) {
		super(position, new Stats(10000, 27, 125), new SacredBow(250,
		 300, 1), team);
		initParticle();
		speedAnimationMultiplier = 0.5f;
	}
	
	public static void loadImage(TextureAtlas atlas) {
		spritesheet = atlas.findRegion("graphics/spritesheets/divinecloth");
		spriteAnimation = new SpriteAnimation(spritesheet);
	}
	
	@Override
	protected SpriteAnimation generateSpriteAnimation() {
		return spriteAnimation;
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		// Offset by 13 units on each axis from the position.
		emitter.setPosition(position.x+13, position.y+13);
	}
	
	@Override
	public void die(Character killer, boolean askedFromServer) {
		// Allowing completion, rather than stopping the emitter, lets its remaining particles fade
		// out; online deaths not confirmed by the server leave the emitter running.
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
		initParticle();
		super.loadAtlasIntoSprite();
	}
	
	private void initParticle() {
		// Each call starts a new emitter and replaces the field, so calling it from both the
		// constructor and loadAtlasIntoSprite creates a new effect each time.
		emitter=Game.particleManager.playSacredArrow();
		emitter.getSpawnHeight().setHigh(20);
		emitter.getSpawnWidth().setHigh(20);
		emitter.getXScale().setHigh(20);
		emitter.getYScale().setHigh(20);
		// libGDX measures emitter duration in milliseconds.
		emitter.duration = 450;
	}
	
	@Override
	public UnitCreationPacket.CharacterType getType() {
		return UnitCreationPacket.CharacterType.DivineSoldier;
	}
	
	
}
