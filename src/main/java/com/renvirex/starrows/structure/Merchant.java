/*
 * A buildable structure that raises its team's upgrade level. Building one increments the level,
 * levels up each hero of the team and the team's king, and refreshes the structure prices and EL
 * shown to the local player; destroying one lowers the level again. It also adds an in-game button
 * that buys a further level up. The level up is applied locally offline and requested from the
 * server online. The button's label, position and disabled state follow the team's current
 * level-up price and the player's gold.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.utils.Utils;

public class Merchant extends Structure {

	private static Sprite spriteLoaded;

	private transient Button buyLevelUpButton;

	private static final int MAX_LIFE = 500;
	public static final int COST = 10000;

	private static final String description = "Improves every archers and EL.\n(Evolution Level)\nAlso improves the King.";

	@SuppressWarnings("unused")
	protected Merchant() {
	}

	@Override
	public void loadTransient() {
		// The position is read first because Sprite.set copies every property of the loaded
		// sprite, position included, so the saved coordinates are put back afterwards.
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	@Override
	public void showButtons(boolean show) {
		super.showButtons(show);
		if (buyLevelUpButton != null)
			buyLevelUpButton.setVisible(show);
	}

	@Override
	public void addButton() {
		super.addButton();
		buyLevelUpButton = new Button(Game.getGameGUI().getSkin());

		// The text becomes a Label child of the button, and updatePrice relies on it being the
		// button's first child.
		buyLevelUpButton.add("^ (" + team.getLvlUpPrice() + ')');
		buyLevelUpButton.setSize(96, 32);

		buyLevelUpButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				buyLevelUp();
			}
		});

		Game.getGameGUI().addIngameActor(buyLevelUpButton);
	}

	public void buyLevelUp() {
		// Offline the level up is applied directly, online the server is asked to do it
		if (!Game.isOnline)
			team.levelUpMerchant();
		else {
			// Online the gold is checked here only to avoid sending a request the player cannot
			// afford; the level up itself is left to the server.
			if (Game.player.gold >= team.getLvlUpPrice()) {
				Server.getInstance().sendMerchantLevelUpPacket(team);
			}

		}

	}

	/**
	 * Update the price of the button. Called when the merchant is leveled up.
	 */
	public void updatePrice() {
		if (buyLevelUpButton != null) {
			// updating the label
			Label buyLevelUpButtonLabel = (Label) buyLevelUpButton
					.getChildren().first();
			buyLevelUpButtonLabel.setText("^ (" + team.getLvlUpPrice() + ')');
		}
	}

	@Override
	public void updateButtonPosition() {
		super.updateButtonPosition();

		if (buyLevelUpButton != null) {
			// updating the position

			if (sellButton != null)
				buyLevelUpButton.setPosition(
						sellButton.getX() + sellButton.getWidth(),
						sellButton.getY());
			else
				buyLevelUpButton
						.setPosition(Utils.getAbsoluteXStage(sprite.getX()
								+ 2),
								Utils.getAbsoluteYStage(sprite.getY()));
			// updating the disabled

			boolean disabled = Game.player.gold < team.getLvlUpPrice();
			// When the price exceeds the player's gold the button is disabled and tinted red, and
			// it goes back to white once affordable; this is rechecked on every position update.
			buyLevelUpButton.setDisabled(disabled);
			if (disabled)
				buyLevelUpButton.setColor(Color.RED);
			else
				buyLevelUpButton.setColor(Color.WHITE);
		}
	}

	public Merchant(Team team) {
		super(spriteLoaded, team, COST);
	}

	@Override
	protected String initialName() {
		return "Merchant";
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = createSprite(atlas, "merchant");
	}

	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}

	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);
		// Merchants restored from a save are taken to be already counted in the team's level, so
		// only a newly built one raises it and levels up the units.
		if (!loaded) {
			team.upgradeLevel++;

			for (Hero hero : Game.entityHandler.heroList)
				if (hero.team == team)
					hero.levelUpMerchant();

			// Level up the king as well
			team.king.levelUp();

			updateGui();
		}

	}

	@Override
	public void die() {
		super.die();
		// The guard keeps the upgrade level from dropping below zero.
		if (team.upgradeLevel > 0) {
			team.upgradeLevel--;
			updateGui();
		}
		// The button is removed both from the GUI's list of structure buttons and from its stage.
		if (buyLevelUpButton != null) {
			Game.getGameGUI().structureButtonsIngame.removeValue(buyLevelUpButton, true);
			buyLevelUpButton.remove();
		}

	}

	private void updateGui() {
		if (team == Game.player.team) {
			Game.getGameGUI().updateStructuresPrice(team.upgradeLevel);
			// EL is shown one above the upgrade level, so a team with no merchant shows EL 1 and a
			// team with one merchant shows EL 2.
			Game.getGameGUI().updateEl(team.upgradeLevel + 1);
		}
	}

	@Override
	public Structure copy() {
		Structure s = new Merchant(team);
		// The copy keeps this merchant's current cost rather than COST, and takes over its
		// position.
		s.cost = cost;
		s.move(sprite.getX(), sprite.getY());
		return s;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isBuyable() {
		// An archery is needed in order to construct a merchant

		boolean hasArchery = hasArchery(team);

		// Buying is refused once the upgrade level reaches 2, and also when the team has no
		// archery.
		return super.isBuyable() && team.upgradeLevel != 2 && hasArchery;
	}

	/**
	 * Returns true if the team possess an archery in the map.
	 */
	public static boolean hasArchery(Team team) {
		// A linear scan over all structures that stops at the first archery owned by the given
		// team; a team with none gets false.
		boolean hasArchery = false;
		for (Structure structure : Game.entityHandler.structureList) {
			if (structure.getTeam() == team && structure instanceof Archery) {
				hasArchery = true;
				break;
			}
		}
		return hasArchery;
	}
}
