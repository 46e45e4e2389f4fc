package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Waypoint;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.KingBow;
import com.renvirex.starrows.entity.bow.KingBowUltimate;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.HistoricMatch;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

/**
 * The class extends from CharacterAI because King lacks manual control by the player
 * and can attack units that are on sight.
 */
public class King extends CharacterAI {

	private static SpriteAnimation spriteAnimation;
	private static TextureAtlas.AtlasRegion spriteSheet;

	private int upgradeLevel = 0;
	public boolean hasSaidKing = false;

	protected King(){

	}

	/**
	 * @param position Where the King is positioned
	 * @param stats Health and speed statistics of the King
	 * @param team Team attribution of the King
	 */
	public King(Vector2 position, Stats stats, Team team){
		super(position, stats, new KingBow(70, 100), team);

		// Only the player's team gets this override, from difficulty 10 up. Difficulty 10 sets
		// 5000 max HP. Difficulty 11 sets 10000/3, which integer division makes 3333. Any higher
		// difficulty keeps the max HP passed in.
		if(Game.difficulty >= 10 && team == Game.player.team){
			if(Game.difficulty == 10)
				stats.hpMax = 5000;
			else if(Game.difficulty == 11)
				stats.hpMax = 10000/3;

			// The player's King starts at 25 HP on the "volcano8" map and at full health
			// everywhere else.
			if(!Game.map.mapBean.getPath().equals("volcano8"))
				stats.hpCur = stats.hpMax;
			else
				stats.hpCur = 25;
		}

		// Look at the average position of the team's entrances
		Vector2 lookAt = new Vector2();
		// Assumes the team has at least one entrance. Example: entrances centred at (100,0) and
		// (300,200) average to (200,100).
		for (Waypoint entrance : team.entrances) {
			lookAt.add(entrance.getCenterX(), entrance.getCenterY());
		}
		lookAt.scl(1.0f / team.entrances.size);
		lookAt(lookAt);
	}

	public King(Vector2 position, Stats stats, Bow bow, Team team){
		super(position, stats, bow, team);
		// This constructor skips the difficulty HP override and faces the map centre instead of
		// the entrances.
		lookAt(new Vector2(Game.map.getWidth()/2, Game.map.getHeight()/2));
	}

	public King(Vector2 position, Team team){
		// Goes through the entrance-facing constructor, so the difficulty override still applies.
		this(position, new Stats(5000, 0, 170), team);
	}

	/**
	 * Must run before any King is drawn, because every King shares these static fields.
	 */
	public static void loadImage(TextureAtlas textureAtlas){
		spriteSheet = textureAtlas.findRegion("graphics/spritesheets/king");
		spriteAnimation = new SpriteAnimation(spriteSheet);
	}

	public void levelUp(){
		// Each call advances at most one step, and only when the team is exactly one level ahead.
		// A King at 0 whose team is already at 2 stays at 0. Current HP rises by the same amount
		// as max HP, so damage already taken is kept.
		if(upgradeLevel == 0 && team.upgradeLevel == 1){
			stats.hpMax += 1501;
			stats.hpCur += 1501;
			upgradeLevel ++;

			bow.addAttackMinMax(10, 20);
			bow.setAttackTime(0.6f);
		}
		else if(upgradeLevel == 1 && team.upgradeLevel == 2){
			stats.hpMax += 3500;
			stats.hpCur += 3500;
			upgradeLevel ++;

			bow.addAttackMinMax(20, 30);
			bow.setAttackTime(0.4f);
		}
	}

	/** Set texture according to what has been loaded via loadImage(). */
	@Override
	protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas textureAtlas) {
		return spriteSheet;
	}

	@Override
	protected SpriteAnimation generateSpriteAnimation() {
		return spriteAnimation;
	}

	/** King chases targets within a long distance. */
	@Override
	public int getChaseRange() {
		return 400;
	}

	/**
	 * @param dieCommandFromServer Whether the death was confirmed by the server; when online, the end of the fight is only handled then.
	 */
	@Override
	public void die(Character killer, boolean dieCommandFromServer) {
		super.die(killer, dieCommandFromServer);

		Game.lastDeadKing = this;
		team.isDefeated = true;

		IntArray remainingAlliance = Game.teams.getRemaningAlliances();
		// Computed before the online check. The fight ends when at most one alliance remains, or,
		// offline, when the player's alliance is gone.
		boolean fightHasEnded = remainingAlliance.size <= 1 ||
				(!Game.isOnline && !remainingAlliance.contains(Game.player.team.alliance));

		// Online, the end of the fight waits for the server's confirmation. The parent death
		// handling and the defeat flag are already applied by this point.
		if(Game.isOnline && !dieCommandFromServer)
			return;

		stats.hpCur = 0;

		if(fightHasEnded){
			MainState.getSoundManager().stopMainMusic();

			// The player loses if the dead King is on the player's alliance or if the player's own
			// team was defeated earlier.
			if(Game.player.team.isOnTheSameAllianceAs(this.team) || Game.player.team.isDefeated){ // Lose the game
				Game.defeat = true;
				Game.getSoundManager().playDefeat();
				Utils.addHistoricGame(HistoricMatch.Result.DEFEAT);
			}
			else{ // Win the game
				Game.victory = true;
				MainState.getSoundManager().playVictory();
				Utils.addHistoricGame(HistoricMatch.Result.VICTORY);
			}

			if(Save.getInstance().enableVibration){
				Gdx.input.vibrate(1000);
			}
			// End of the game, hide game's GUIs
			for(Structure s : Game.entityHandler.structureList){
				s.showButtons(false);
			}
			Game.getGameGUI().getPauseButton().setVisible(false);
			Game.getGameGUI().getConstructionButton().setVisible(false);
		}
		else{ // Make a funeral in the middle of the battle
			Game.setCutscene(centerPosition.cpy(), 2);
			if(this.team.isOnTheSameAllianceAs(Game.player.team)){
				Game.getSoundManager().playAllyKingDeath();
			}
		}
	}

	/** King never fears battle and always chase his enemies */
	@Override
	protected void goBackToNormalPath() {
	}

	@Override
	protected void doEachSeconds() {
		super.doEachSeconds();

		// On the hardest difficulties, the player's King speaks once; on difficulty 11 he also gets stronger
		if(this==Game.player.team.king && Game.difficulty >= 10 && !hasSaidKing && Game.timer > 11){
			hasSaidKing = true;
			if(Game.difficulty == 10){
				addText("These are no ordinary troops...\nOur enemy is the Emperor!");
				addText("You're our only hope, "+ Game.player.heroBean.getName()+"!");
			}
			else if(Game.difficulty == 11){
				Game.particleManager.playLevelUp(this);
				Game.particleManager.playLevelUp(this);
				Game.particleManager.playKingUltra(this);
				Game.setCutscene(centerPosition.cpy(), 5);
				addText("We shall not be defeated without putting up a fight!", -0.5f);
				// The heal number is computed before HP is set, so it shows the actual gain up to
				// 9999.
				Game.getGameGUI().getDamageList().add(9999 - stats.hpCur, position.x, position.y, NumberList.TYPE.HEAL);
				stats.setHpCur(9999);
				// The new bow gets a third of the current attack, with integer division: 100/120
				// becomes 33/40. The owner must be set on the replacement bow.
				bow = new KingBowUltimate(bow.attackMin/3, bow.attackMax/3);
				bow.setOwner(this);
			}
		}
		if(Game.lanaya != null && Game.lanaya.isAlive()){
			if(this != Game.player.team.king) // any King other than the player's
				Game.lanaya.sayKingAboutToDie(this);
		}
	}

	@Override
	public void drawHealthBar(ShapeRenderer sr) {
		super.drawHealthBar(sr);

		// Charge progress bar
		sr.setColor(Color.BLACK);
		sr.rect(hitboxTarget.x, hitboxTarget.y - 3, hitboxTarget.width, 1);
		// The bar wraps every 20 gauge points. For example, a gauge of 45 gives 5/20 = 0.25.
		float progress = (team.attackGauge % 20) / 20f;

		sr.setColor(Color.CYAN);
		sr.rect(hitboxTarget.x, hitboxTarget.y - 3, hitboxTarget.width * progress, 1);
	}

	/** King always use closestEntity as closestEnemy */
	@Override
	public void setChased(Entity chased, boolean shouldBeTrustedClient) {
		if(chased == null){
			super.setChased(null, shouldBeTrustedClient);
		}
		else {
			// The passed target is ignored in favour of closestEntity. This happens only offline,
			// for a trusted client or on the host. Otherwise a non-null request leaves the chase
			// unchanged.
			if ((!Game.isOnline || shouldBeTrustedClient || Game.isHost())
					&& closestEntity != null && canAttackThisTarget(closestEntity)
					&& closestEntity.isAlive()
			) {
				super.setChased(closestEntity, shouldBeTrustedClient);
			}
		}
	}

}
