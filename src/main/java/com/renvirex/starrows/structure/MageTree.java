/*
 * A production building that summons one wizard per delay. It chooses MageChaos when the team's
 * hero commander is KANJA and Mage otherwise. Each summon receives the tree's current level, which
 * then rises by one and appears in the name. For example, the first wizard gets level 0 and the
 * name becomes "Wizard Tree(1)". rebuildAI resets both the level and the name.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Mage;
import com.renvirex.starrows.entity.MageChaos;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;

public class MageTree extends ProductionStructure {
	
	private static Sprite spriteLoaded;
	
	private static final int BASE_SPAWN_DELAY = 24;
	private static final int MAX_LIFE = 400;
	private static final int COST = 2000;
	private static final String description = "Summons a wizard every 24 seconds.\n(time is halved on Lava environments)\n";
	private static final String baseName = "Wizard Tree";
	
	/**
	 * Count of wizards summoned so far, passed to each new wizard as its level.
	 */
	private short treeLevel = 0;

	
	protected MageTree(){}
	

	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}
	
	public MageTree(Team team) {
		super(spriteLoaded, team, COST);
	}
	
	@Override
	protected String initialName() {
		return baseName;
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = createSprite(atlas, "mageTree");
	}

	@Override
	protected float getBaseSpawnDelay() {
		// On lava maps the base delay is halved from 24 to 12; the weather is checked on each
		// call.
		if (Game.map.getWeather() == MapBean.Weather.LAVA) return BASE_SPAWN_DELAY /2f;
		else return BASE_SPAWN_DELAY;
	}

	@Override
	public void spawn() {
		// The commander is looked up at every spawn, so the summoned type follows whoever commands
		// at that moment.
		if (team.getHeroCommander().getHeroBean().getId() == HeroBean.Hero.KANJA) {
			Game.entityHandler.add(new MageChaos(new Vector2(sprite.getX()+
					(sprite.getWidth()/2)-12,sprite.getY()-offset-1), team, treeLevel));
		}
		else {
			Game.entityHandler.add(new Mage(new Vector2(sprite.getX()+
					(sprite.getWidth()/2)-12,sprite.getY()-offset-1), team, treeLevel));
		}
		treeLevel++;
		name = baseName+"("+treeLevel+")";
	}
	
	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}
	
	@Override
	public Structure copy() {
		Structure s = new MageTree(team);
		s.move(sprite.getX(), sprite.getY());
		return s;
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public void rebuildAI() {
		super.rebuildAI();
		treeLevel = 0;
		this.name = baseName;
	}

}
