/*
 * A support structure that heals, about once per second, every eligible character inside a circle
 * centred on its sprite, and clears their burn, weaken and frost. update accumulates frame time
 * and, once past one second, runs canHeal and heal over the entity handler's character list. heal
 * takes its amount from getHeal. HealingFountain2 overrides these hooks and the circle. A heal
 * particle effect sized to the circle starts on build and is allowed to finish on death.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean.PassiveSkill;

public class HealingFountain extends Structure {

	private static Sprite spriteLoaded;
	
	private static final int MAX_LIFE = 200;
	private static final int COST = 850;
	private static final int HEAL = 25;
	private static final String DESCRIPTION = "Heals 25 hp per seconds for every units within range.\nCan stack with other fountains.\nHealing on other ally teams is halved. "
			+ "Cures Frost, Burn and Weaken effects. Grants 25% damage reduction. (the damage reduction cannot be stacked)";
	private static final String SHORT_DESCRIPTION = "Heals "+HEAL+" hp per seconds.";
	
	
	protected Circle circle;
	
	/**
	 * Time accumulated since the last healing pass; reset to zero after each pass.
	 */
	private float updateTime;
	
	/**
	 * The emitter is transient, so it is not serialized. It stays null when no particle manager
	 * existed at build time, which is why die checks it.
	 */
	private transient ParticleEmitter pe;
	
	protected HealingFountain(){ }
	
	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}
	
	public HealingFountain(Sprite sprite, Team team, int cost) {
		super(sprite, team, cost);
		// The circle starts at the origin, and setPosition later centres it on the sprite. The
		// green faction enlarges the radius to (int)(90*1.35) = 121.
		int baseCircle = 90;
		if (team.faction == Faction.GREEN) baseCircle = (int) (baseCircle * 1.35f);
		circle = new Circle(0,0,baseCircle);
	}
	
	public HealingFountain(Team team) {
		this(spriteLoaded, team, COST);
	}
	

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		circle.x = x + sprite.getWidth()/2;
		circle.y = y + sprite.getHeight()/2;
	}
	
	@Override
	protected String initialName() {
		return "Healing Fountain";
	}

	public static void loadImage(TextureAtlas atlas)  {
		spriteLoaded = createSprite(atlas, "healingFountain");
	}

	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		updateTime+=delta;
		if (updateTime > 1) {
			for (Character c : Game.entityHandler.characterList) {
				if (canHeal(c)) heal(c);
			}
			// Resetting to zero rather than subtracting drops the excess time: frames of 0.4
			// trigger a pass at 1.2 and then start again from 0.
			updateTime = 0;
		}
	}
	
	protected void heal(Character target) {
		int heal = getHeal(target);
		target.stats.heal(heal);
		target.stats.cureBurn();
		target.stats.cureWeaken();
		target.stats.cureFrost();
	}
	
	protected boolean canHeal(Character c) {
		// A character qualifies only if all of these hold: its current base is this team, it is
		// not cursed, it is allied, its centre lies inside the circle, it is below full hp, and,
		// on difficulty 11, it is not the player's king.
		return c.currentBase == team && !c.stats.isCursed() && 
				c.team.isOnTheSameAllianceAs(team) && 
				circle.contains(c.getCenterPosition()) && 
				c.stats.hpMax>c.stats.hpCur && 
				(Game.difficulty!=11 || c != Game.player.team.king); 
	}
	
	@Override
	public void drawDebug(ShapeRenderer debugRenderer){
		super.drawDebug(debugRenderer);
		debugRenderer.setColor(Color.GREEN);
		debugRenderer.begin(ShapeType.Line);	
		debugRenderer.circle(circle.x, circle.y, circle.radius);
		debugRenderer.end();
		debugRenderer.setColor(Color.WHITE);
	}
	
	@Override
	public void die() {
		if (pe != null) pe.allowCompletion();
		super.die();
	}

	@Override
	public Structure copy() {
		Structure s = new HealingFountain(team);
		s.move(sprite.getX(), sprite.getY());
		return s;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	public Circle getCircle() {
		return circle;
	}
	
	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);
		if (Game.particleManager != null) {
			pe = Game.particleManager.playHeal();
			// The spawn area is set to the circle's diameter and centred on it, so particles cover
			// the healing range.
			pe.getSpawnHeight().setHigh(circle.radius*2);
			pe.getSpawnWidth().setHigh(circle.radius*2);
			pe.setPosition(circle.x, circle.y);
		}
	}
	
	@Override
	public void drawShadow(SpriteBatch batch) {
		// The shadow extends 20 px beyond each side and sits 17 px lower.
		batch.draw(shadow, sprite.getX()-20, sprite.getY()-17, sprite.getWidth()+40, sprite.getHeight());
	}
	
	protected int getHeal(Character c) {
		int res = HEAL;
		if (c.team != team) {
			// Halving uses integer division: 25 becomes 12 for an allied team, and 6 if that
			// character is also a NOSFERATU hero.
			res/=2;
		}
		
		if (c instanceof Hero) {
			if (((Hero)c).getHeroBean().getPassiveSkill() == PassiveSkill.NOSFERATU) {
				res/=2;
			}
		}
		return res;
	}
	
	@Override
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}
}
