/*
 * Defender variant with its own sprite sheet that, when picking a target, prefers enemy gold
 * soldiers within its radius.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;

public class DefenderAdvanced extends Defender {
	/**
	 * Shared by every instance, and null until loadImage runs.
	 */
	private static TextureAtlas.AtlasRegion spritesheet;
	private static SpriteAnimation spriteAnimation;
	
	protected DefenderAdvanced() {}
	
	public DefenderAdvanced(Vector2 position, Stats stats, Bow bow, Team team, Vector2 destination, short id) {
		super(position, stats, bow, team, destination, id);
		isCharmed = true;
	}
	
	public static void loadImage(TextureAtlas atlas) {
		spritesheet = atlas.findRegion("graphics/spritesheets/defender2");
		spriteAnimation = new SpriteAnimation(spritesheet);
	}
	
	@Override
	protected SpriteAnimation generateSpriteAnimation() {
		return spriteAnimation;
	}
	
	@Override
	protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) { return spritesheet; }
	
	@Override
	public Entity getClosestEnemyEntity() {
		Entity res = null;
		float closest = Float.MAX_VALUE;
		for(Character c : Game.entityHandler.characterList) {
			if (c == this || c.getTeam() == getTeam())
				continue;
			float dist = c.getPosition().dst(position.x, position.y);
			if(dist<closest) {
				res = c;
				closest = dist;
			}
			//Enemy gold soldiers within range take priority
			if((c instanceof GoldSoldier)&&(c.getPosition().dst(position.x, position.y)<stats.radius)) {
				res = c;
				break;
			}
		}
		closestEntity = res;
		return res;
	}
	
	
}
