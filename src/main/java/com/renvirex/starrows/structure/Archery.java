/*
 * Defines a production building that costs 4250, has 1000 life and, each time its 20-unit base
 * delay elapses, places three SoldierFactory soldiers beneath its sprite. All instances share one
 * static sprite, which loadImage fills from the atlas region "archery". loadImage must run before
 * the team constructor, because that constructor hands the shared sprite to the superclass.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.team.Team;

public class Archery extends ProductionStructure {
	
	private static Sprite spriteLoaded;
	
	private static final int BASE_SPAWN_DELAY = 20;
	private static final int MAX_LIFE = 1000;
	private static final int COST = 4250;
	private static final String description = "Produces three archers every 20 seconds.";
	
	protected Archery(){}

	public Archery(Team team) {
		super(spriteLoaded, team, COST);
	}

	@Override
	public void loadTransient() {
		// Sprite.set copies every attribute of the shared sprite, position included, so the
		// current coordinates are saved first and put back afterwards.
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}
	
	@Override
	protected String initialName() {
		return "Archery";
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = createSprite(atlas, "archery");
	}

	@Override
	protected float getBaseSpawnDelay() {
		return BASE_SPAWN_DELAY;
	}

	/**
	 * Three archers stand side by side at horizontal center-24, center-12 and center. Each is 13
	 * px below the building's base (y-offset-1).
	 */
	@Override
	public void spawn() {
		SoldierFactory.createSoldier(new Vector2(sprite.getX()+
				(sprite.getWidth()/2)-12,sprite.getY()-offset-1), team);
		SoldierFactory.createSoldier(new Vector2(sprite.getX()+
				(sprite.getWidth()/2)-24,sprite.getY()-offset-1), team);
		SoldierFactory.createSoldier(new Vector2(sprite.getX()+
				(sprite.getWidth()/2),sprite.getY()-offset-1), team);
	}
	
	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}
	
	@Override
	public Structure copy() {
		// Only the team and the position carry over to the new instance.
		Structure s = new Archery(team);
		s.move(sprite.getX(), sprite.getY());
		return s;
	}

	@Override
	public String getDescription() {
		return description;
	}

}
