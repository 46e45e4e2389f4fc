/*
 * A longer-range fountain that keeps HealingFountain's once-per-second pass but heals by a share
 * of maximum hp, cures nothing, and skips the base and curse checks. Its constructor passes a cost
 * of 0. It replaces the parent's 90-radius circle with one of 500, or (int)(500*1.35) = 675 for
 * the green faction. Only one may exist per player team, which isBuyable enforces.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;

public class HealingFountain2 extends HealingFountain {

	private static Sprite spriteLoaded;
	
	private static final int MAX_LIFE = 350;
	private static final String DESCRIPTION = "Heals 2.5% of maximum hp per seconds"
			+ " for every units within range (max 150 hp). Can stack with other fountains. "
			+ "Healing on other ally teams is halved.\n"
			+ "Doesn't cure from status such as Burn or Weaken effects.";
	private static final String SHORT_DESCRIPTION = "Heals 5% of maximum hp per seconds.";
	
	protected HealingFountain2(){}
	
	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = createSprite(atlas, "healingFountain2");
	}
	
	public HealingFountain2(Team team) {
		super(spriteLoaded, team, 0);
		int baseCircle = 500;
		if (team.faction == Faction.GREEN) baseCircle = (int) (baseCircle * 1.35f);
		// This replaces the circle the parent constructor built, so only this radius is used for
		// range and particles.
		circle = new Circle(0,0,baseCircle);
	}
	
	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}
	
	@Override
	protected String initialName() {
		return "Healing Fountain II";
	}
	
	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}
	
	@Override
	protected int getHeal(Character target) {
		// The amount is 2.5% of hpMax, truncated and capped. For example, 4000 hp gives 100, 8000
		// gives 200 cut to 150, and 30 hp gives 0. A unit from an allied team receives half, so
		// 150 becomes 75.
		int res = (int) (target.stats.hpMax*0.025f);
		if (res>150) res = 150;
		if (target.team != team) return (res/2);
		else return res;
	}
	
	@Override
	protected void heal(Character target) {
		// Unlike the parent, heal applies only the hp and clears no status effects.
		int heal = getHeal(target);
		target.stats.heal(heal);
	}
	
	@Override
	protected boolean canHeal(Character c) {
		return c.team.isOnTheSameAllianceAs(team) && 
				circle.contains(c.getCenterPosition()) && 
				c.stats.hpMax>c.stats.hpCur &&
				(Game.difficulty!=11 || c != Game.player.team.king); 
	}
	
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public Structure copy() {
		Structure s = new HealingFountain2(team);
		s.move(sprite.getX(), sprite.getY());
		return s;
	}
	
	@Override
	public boolean isBuyable() {
		for (Structure structure : Game.entityHandler.structureList) {
			// Any structure of the player's team that is a HealingFountain2 blocks the purchase;
			// the parent's isBuyable is not consulted.
			if (structure.getTeam() == Game.player.getTeam()) {
				if (structure instanceof HealingFountain2) return false;
			}
        }
		return true;
	}

	@Override
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}
}
