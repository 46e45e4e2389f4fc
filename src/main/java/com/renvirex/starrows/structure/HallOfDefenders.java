/*
 * A production building that summons the team's defenders one at a time and tracks which ones
 * exist through the shared team.defenders flags. computeNextBuild picks the next missing slot into
 * res and sets the delay. spawn creates that defender, marks its flag and picks again, and it
 * stops production once no slot is missing. restartBuilding resumes the cycle. The team's
 * hasDefenders is set on a fresh build and cleared on death.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.team.Team;

public class HallOfDefenders extends ProductionStructure {
	
	private static Sprite spriteLoaded;
	
	private static final int MAX_LIFE = 1000;
	private static final String DESCRIPTION = "Summons defenders who will protect your king.";
	private static final String SHORT_DESCRIPTION = "Summons defenders.";
	
	/**
	 * Index of the next defender to create, or -1 when every flag is already set.
	 */
	private short res = 0;
	
	protected HallOfDefenders(){}


	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}
	
	public HallOfDefenders(Team team) {
		// The cost falls as difficulty rises: a difficulty of 0 gives 10000/1 = 10000, and a
		// difficulty of 4 gives 10000/5 = 2000.
		super(spriteLoaded, team, 10000/(Game.difficulty+1));
	}
	
	@Override
	protected String initialName() {
		return "Hall of Defense";
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = createSprite(atlas, "hallOfHeroes");
	}
	
	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}
	
	@Override
	public Structure copy() {
		Structure s = new HallOfDefenders(team);
		s.move(sprite.getX(), sprite.getY());
		return s;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	protected float getBaseSpawnDelay() {
		return 1.13f;
	}
	
	@Override
	public void spawn() {
		if (res == -1) {isBuilding = false; return;}
		// The flag is set before computeNextBuild runs, so the scan moves past this index.
		team.defenders[res] = true;
		SoldierFactory.createDefender(new Vector2(sprite.getX()+
				(sprite.getWidth()/2),sprite.getY()-offset-1), res, team);
		computeNextBuild();
		if (res == -1) isBuilding = false;
	}
	
	// Picks the first missing defender; the delay grows with the square of its index.
	private void computeNextBuild() {
		short res = -1;
		for (short i=0;i<team.defenders.length;i++) {
			if (team.defenders[i] == false) {
				res = i;
				break;
			}
		}
		// With res 2 the delay is 1.13*3*3 = 10.17. With res -1 it becomes 0, but spawn then
		// switches building off.
		spawnDelay = getBaseSpawnDelay() * (res+1) * (res+1);
		this.res = res;
	}

	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);
		computeNextBuild();
		// Only a fresh build marks the team as having defenders. A loaded hall leaves the flag
		// untouched.
		if (!loaded) team.hasDefenders = true;
	}
	
	public void restartBuilding() {
		computeNextBuild();
		spawner = 0;
		isBuilding = true;
	}

	@Override
	public void die() {
		super.die();
		team.hasDefenders = false;
	}
	
	@Override
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}
	
	@Override
	public boolean isBuyable() {
		if (super.isBuyable() && !Game.player.team.hasDefenders) return true;
		else return false;
	}

	
}
