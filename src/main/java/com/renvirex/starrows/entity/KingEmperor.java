/*
 * Emperor variant of King that loads its own sprite sheet into static fields and adds a one-time
 * reinforcement to damage handling. Offline, when the team's getPower() is 11 and current HP falls
 * to 70% of max or less, it spawns a LegendaryDivineSoldier near the King returned by getKing(),
 * plays cutscenes and lines, and queues two dialogue events. It also reduces the bow damage of its
 * current non-hero attackers. The finalReinforcement flag keeps this from repeating.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class KingEmperor extends King{
	private static SpriteAnimation spriteAnimation;
	private static TextureAtlas.AtlasRegion spriteSheet;

	private boolean finalReinforcement = false;

	/**
	 * Fills KingEmperor's own static fields, separate from King's, so this must run before
	 * getTextureLoaded and generateSpriteAnimation are used, or they return null.
	 */
	public static void loadImage(TextureAtlas textureAtlas){
		spriteSheet = textureAtlas.findRegion("graphics/spritesheets/emperor");
		spriteAnimation = new SpriteAnimation(spriteSheet);
	}

	/**
	 * Delegates to King's protected empty constructor, which sets no position, stats or team.
	 */
	public KingEmperor(){
		super();
	}

	public KingEmperor(Vector2 position, Stats stats, Bow bow, Team team){
		super(position, stats, bow, team);
	}

	@Override
	public void receiveDamage(Character attacker, int damages, float angle, ProjectileFactory.TYPE attackType) {
		// The damage is applied first, so hpCur already includes this hit when the threshold is
		// checked below.
		super.receiveDamage(attacker, damages, angle, attackType);

		// With hpMax 10000 the threshold is 7000, so a hit taking hpCur from 7050 to 6980 triggers
		// the summon, and later hits skip it once finalReinforcement is set.
		if(!Game.isOnline && team.getPower() == 11 && !finalReinforcement && stats.hpCur <= stats.hpMax * 0.7f){
			// Summon Hawk, a Legendary Divine Archer, next to the King
			final DivineSoldier ds = new LegendaryDivineSoldier(getKing().centerPosition.cpy()
					.add(MathUtils.random(-20f, 20f), MathUtils.random(-20f, 20f)), getKing().team);
			Game.setCutscene(getKing().centerPosition.cpy(), 3);
			Game.entityHandler.add(ds);
			Game.getSoundManager().playLegendaryDivineArcherTheme();

			Game.setCutscene(centerPosition.cpy(), 4);
			addText("Not so fast! Come to me, Hawk The Phoenix! Battle awaits us!");
			// Both queued events recheck ds.isAlive() when they run, because the summoned soldier
			// can die before they fire.
			Game.events.add(new Event(4) {
				@Override
				public void action() {
					if(ds.isAlive()){
						ds.addText("Time has come to put an end to this miserable war.");
						Game.setCutscene(ds.centerPosition.cpy(), 3);
					}
				}
			});
			// Non-hero attackers of the Emperor deal almost no damage from now on
			for(Character c : getAttackers()){
				// Only characters in getAttackers() at this moment are changed; attackers that
				// join later keep their bow values, and heroes are never touched.
				if(!(c instanceof Hero)) {
					c.bow.attackMin = 0;
					c.bow.attackMax = 5;
				}
			}
			if(Game.player.isAlive()){
				if(Game.isLevel11DarkMesmer())
					Game.player.addText("Hawk can turn the tide of battle! This is not over!");
				else if(Game.player.heroBean.getId() == HeroBean.Hero.VALKYRIE)
					Game.player.addText("What? A former Hero of Valhalla has been summoned against us?", 4);
				else
					Game.player.addText("They summoned a Legendary Divine Archer!", 4);
			}
			Game.events.add(new Event(10) {
				@Override
				public void action() {
					if(ds.isAlive()){
						Game.setCutscene(ds.centerPosition.cpy(), 4);
						ds.addText("By my Holy Arrows, you shall be obliterated!");
						if(Game.player.isAlive()){
							if(Game.player.heroBean.getId() == HeroBean.Hero.VALKYRIE){
								// Runs levelUpXp 25 times and clears the active skill cooldown
								// after each level.
								for(int i=0; i< 25; i++){
									Game.player.levelUpXp();
									Game.player.setActiveSkillCurrentCooldown(0); // reset the active skill cooldown
								}
								Game.player.addText("Defiler of souls, my Einherjars and I shall annihilate you!", 4);
							}
							if(Game.player.heroBean.getId() == HeroBean.Hero.REPLICANT)
								Game.player.addText("My swords can weaken him!", 4);
							else
								Game.player.addText("He is a formidable opponent... But the fate of this battle has already been decided.", 4);
						}
					}
				}
			});

			// Set at the end so the whole block runs at most once for each instance.
			finalReinforcement = true;
		}
	}

	@Override
	protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas textureAtlas){
		return spriteSheet;
	}

	@Override
	protected SpriteAnimation generateSpriteAnimation(){
		return spriteAnimation;
	}
}
