/*
 * A cheaper production building (cost 700, life 650) that places one SoldierFactory soldier 12
 * pixels left of centre below its sprite after each 14-unit base delay. Its image comes from the
 * shared static sprite set by loadImage.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.team.Team;

public class BasicArchery extends ProductionStructure {
	
	private static Sprite spriteLoaded;
	
	private static final int BASE_SPAWN_DELAY = 14;
	private static final int MAX_LIFE = 650;
	private static final int COST = 700;
	private static final String description = "Produces one archer every 14 seconds.\nThe first archer is trained faster.";
	
	protected BasicArchery(){ }

	public BasicArchery(Team team) {
		super(spriteLoaded, team, COST);
	}

	@Override
	public void loadTransient() {
		// The position is saved before Sprite.set, which would otherwise overwrite it with the
		// shared sprite's coordinates.
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}
	
	@Override
	protected String initialName() {
		return "Basic archery";
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = createSprite(atlas, "basicArchery");
	}

	@Override
	protected float getBaseSpawnDelay() {
		return BASE_SPAWN_DELAY;
	}

	@Override
	public void spawn() {
		SoldierFactory.createSoldier(new Vector2(sprite.getX()+
				(sprite.getWidth()/2)-12,sprite.getY()-offset-1), team);
	}

	
	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}
	
	@Override
	public Structure copy() {
		Structure s = new BasicArchery(team);
		s.move(sprite.getX(), sprite.getY());
		return s;
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);
		// Only on a fresh build is the spawner preset to three quarters of spawnDelay, e.g. 10.5
		// when the delay is 14. When loaded is true, this line leaves the spawner as it is.
		if (!loaded) {
			spawner = spawnDelay*0.75f;
		}
	}

}
