/*
 * A costly production building (cost 22500, life 3000) that adds one GoldSoldier, centred
 * horizontally just below its sprite, straight to the entity handler after each 60-unit base
 * delay. It can be bought only when the parent's checks pass and the team's upgrade level is
 * exactly 2.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.GoldSoldier;
import com.renvirex.starrows.entity.team.Team;

public class GoldArchery extends ProductionStructure {
	
	private static Sprite spriteLoaded;
	
	private static final int BASE_SPAWN_DELAY = 60;
	private static final int MAX_LIFE = 3000;
	private static final int COST = 22500;
	private static final String description = "Produces one Golden Archer every 60 seconds.";
	
	protected GoldArchery(){}

	@Override
	public void loadTransient() {
		// Saving x and y around Sprite.set keeps the building where it stands while its image is
		// restored from the shared sprite.
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}
	
	public GoldArchery(Team team) {
		super(spriteLoaded, team, COST);
	}
	
	@Override
	protected String initialName() {
		return "Heavy Golden Archery";
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = createSprite(atlas, "goldArchery");
	}

	@Override
	protected float getBaseSpawnDelay() {
		return BASE_SPAWN_DELAY;
	}

	@Override
	public void spawn() {
		// No factory is used here: the soldier is built in place and registered directly with the
		// entity handler.
		Game.entityHandler.add(new GoldSoldier(new Vector2(sprite.getX()+
				(sprite.getWidth()/2),sprite.getY()-offset-1), team));
	}
	
	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}
	
	@Override
	public Structure copy() {
		Structure s = new GoldArchery(team);
		s.move(sprite.getX(), sprite.getY());
		return s;
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public boolean isBuyable() {
		if (super.isBuyable() && team.upgradeLevel == 2) return true;
		else return false;
	}

}
