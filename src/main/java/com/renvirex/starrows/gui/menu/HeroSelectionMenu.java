/*
 * Shows the hero picker and the selected hero's details, then starts the match with the chosen
 * hero. The constructor builds one hero image and one bow image per bean in the shared hero list,
 * and lays out the list, the description pane and the Play and Back buttons. On show, the list is
 * filled with the playable heroes and the last saved choice is restored. Each selection change
 * rebuilds the description through refreshDescription. The confirm button gives any team that has
 * no commander a hero, stores the player's choice, saves, and changes screen. toggleMultiplayer
 * changes which buttons appear and where they lead.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

public class HeroSelectionMenu extends AbstractMenu {
	private static final int MARGIN_TOP = 25;
	/**
	 * Shared hero beans from BeansLists; show drops the last entry unless the player has unlocked
	 * it, and the confirm handler hands it to opponents at difficulty 11.
	 */
	private Array<HeroBean> heroBeanList;
	/**
	 * Built in the same order as heroBeanList, so one list index picks both the hero's image and
	 * its bow image.
	 */
	private Array<Image> heroImages, bowImages;
	private List<HeroBean> heroList;
	private Table heroDescription;
	private Label backLabel, playAsLabel;
	private TextureRegion clockRegion = Ressources.INSTANCE.clockRegion,
			durationRegion = Ressources.INSTANCE.durationRegion,
			healthRegion = Ressources.INSTANCE.healthRegion,
			attackRegion = Ressources.INSTANCE.attackRegion,
			speedRegion = Ressources.INSTANCE.speedRegion,
			rangeRegion = Ressources.INSTANCE.rangeRegion,
			asRegion = Ressources.INSTANCE.asRegion;
	private boolean isMultiplayer;
	private Button confirm;
	private final ScrollPane heroDescriptionScrollPane;
	/** Added to the list by show and removed by hide, so each visit has one. */
	private ChangeListener heroListListener;

	public HeroSelectionMenu(final MainState mainState) {
		heroBeanList = BeansLists.getInstance().heroBeanList;

		heroImages = new Array<Image>();
		bowImages = new Array<Image>();
		for (HeroBean hb : heroBeanList) {
			TextureAtlas.AtlasRegion ar = hb.getSpriteSheet();
			// The sheet is cut into 3 columns by 4 rows, and the cell at row index 3, column index
			// 1 becomes the portrait.
			TextureRegion[][] tr = ar.split(ar.getRegionWidth() / 3,
					ar.getRegionHeight() / 4);
			Image img = new Image(tr[3][1]);
			// scaleBy adds to the current scale, so a scale of 1 becomes 3.
			img.scaleBy(2.0f);
			img.setColor(Colors.HALF_TRANSPARENT);

			heroImages.add(img);
			Bow heroBow = null;
			// TRUE_SIGHT heroes get a SacredBow built from the minimum attack, the maximum attack
			// and the attack speed; every other hero gets the bow its bean creates.
			if (hb.getPassiveSkill() == HeroBean.PassiveSkill.TRUE_SIGHT)
				heroBow = new SacredBow(hb.getAttack()[0], hb.getAttack()[1],
						hb.getAttackSpeed());
			else {
				heroBow = hb.createBowFromBean();
			}
			Image bow = new Image(heroBow.bowSprite);
			bow.scaleBy(2.0f);
			bow.rotateBy(-45f);
			bow.setColor(Colors.HALF_TRANSPARENT);
			// Moves up 5 over 2s and back down 5 over 3s, so the bob has no net drift however long
			// it loops.
			bow.addAction(Actions.forever(Actions.sequence(
					Actions.moveBy(0, 5, 2f, Interpolation.exp5),
					Actions.moveBy(0, -5, 3f, Interpolation.exp5))));
			bowImages.add(bow);
		}

		Label titleLabel = new Label("Hero Selection", skin, "big");
		titleLabel.setAlignment(Align.center);
		titleLabel.setWidth(Global.width);
		titleLabel.setPosition(0, Global.height - Const.MENU_TITLE_PADDING);

		playAsLabel = new Label("Play as [HeroName]", skin);

		stage.addActor(titleLabel);

		heroList = new List<HeroBean>(skin);
		heroList.addAction(Actions.forever(Actions.sequence(
				Actions.color(Color.GRAY, 2f),
				Actions.color(Color.WHITE, 2f))));
		table.add(heroList);

		// This pane wraps the inherited table, which holds the hero list.
		ScrollPane heroListScrollPane = new ScrollPane(table, skin);
		heroListScrollPane.setWidth(Global.width / 2.5f);
		heroListScrollPane.setHeight(Global.height);
		stage.addActor(heroListScrollPane);

		heroDescription = new Table(skin);
		heroDescription.setWidth(Global.width / 2);
		heroDescription.setPosition(0, Global.height / 2);
		heroDescriptionScrollPane = new ScrollPane(heroDescription, skin);
		heroDescriptionScrollPane.setWidth(Global.width * 0.6f);
		heroDescriptionScrollPane.setHeight(Global.height / 1.4f);
		heroDescriptionScrollPane.setX(Global.width * 0.4f);
		heroDescriptionScrollPane.setY((Global.height - Global.height / 1.5f) / 2);
		// Horizontal scrolling is turned off on screens at least 480 wide; vertical scrolling
		// stays on.
		heroDescriptionScrollPane.setScrollingDisabled(Global.width >= 480,
				false);

		stage.addActor(heroDescriptionScrollPane);

		confirm = new Button(skin, "bottom-right");
		confirm.add(playAsLabel);
		confirm.padBottom(11);
		// The extra 10 in size and the -10 offset push the button's bottom edge off screen.
		confirm.setSize(Global.width / 2 + 10, Global.height / 13 + 10);
		confirm.setPosition(Global.width / 2, -10);
		confirm.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.getSoundManager().playButtonSound();

				boolean reverse = false;

				// Fills only teams that have no commander yet. MathUtils.random(n) returns 0 to n
				// inclusive, so size - 2 leaves out the last bean: with 6 beans, random(4) picks
				// an index from 0 to 4.
				for (Team team : mainState.getTeams()) {
					if (team.commanderBean == null) {
						team.commanderBean = heroBeanList.get(MathUtils
								.random(heroBeanList.size - 2));

						// At difficulty 11 the random pick is replaced by the last bean, or by
						// LANAYA1 when the player has chosen DARKMESMER.
						if (mainState.getDifficulty() == 11) {
							if (heroList.getSelected().getId() == HeroBean.Hero.DARKMESMER) {
								reverse = true;
								team.commanderBean = BeansLists.getInstance()
										.findById(HeroBean.Hero.LANAYA1);
							} else {
								team.commanderBean = heroBeanList
										.get(heroBeanList.size - 1);
							}
						}
					}
				}
				// Only in the DARKMESMER case, and only when there are not exactly four teams, the
				// first two teams swap ids 1 and 2.
				if (reverse) {
					com.badlogic.gdx.utils.Array<Team> teams = mainState
							.getTeams();
					if (teams.size != 4) {
						teams.get(0).id = 2;
						teams.get(1).id = 1;
					}
				}

				// The choice is stored and saved before the screen changes. Multiplayer goes
				// through LOADING on WebGL and straight to INGAME elsewhere; single-player goes on
				// to blessing selection.
				mainState.setHeroBean(heroList.getSelected());
				Save.getInstance().save();
				if (isMultiplayer) {
					if (Gdx.app.getType() == Application.ApplicationType.WebGL)
						mainState.setScreen(MainState.STATE.LOADING);
					else
						mainState.setScreen(MainState.STATE.INGAME);
				} else
					mainState.setScreen(MainState.STATE.BLESSING_SELECTION);

			}
		});
		stage.addActor(confirm);

		Button back = new Button(skin, "bottom-left");
		backLabel = new Label("Back", skin);
		back.add(backLabel);
		back.padBottom(11);
		back.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
		back.setPosition(-10, -10);
		back.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// In multiplayer, Back returns to the host's or the client's player list,
				// depending on MultiplayerRoomLobby.isHost.
				if (isMultiplayer) {
					if (MultiplayerRoomLobby.isHost)
						mainState
								.setScreen(MainState.STATE.MULTIPLAYER_PLAYER_LIST_HOST);
					else
						mainState
								.setScreen(MainState.STATE.MULTIPLAYER_LIST_CLIENT);
				} else {
					mainState.setScreen(MainState.STATE.MAP_SELECTION);
				}
			}
		});

		stage.addActor(back);
	}

	@Override
	public void show() {
		super.show();

		// A copy, so removing an entry leaves the shared bean list whole. The last entry is
		// dropped in multiplayer, and in single-player when the map's best difficulty is below 11.
		// Only the tail is ever removed, so list indexes still match heroImages and bowImages.
		Array<HeroBean> heroBeanListPlayable = new Array<HeroBean>(
				heroBeanList);
		if (!isMultiplayer) {
			if (Save.getInstance().getMaxDifficultyFromMap(
					MainState.getInstance().getSelectedMap()) < 11)
				heroBeanListPlayable.removeIndex(heroBeanListPlayable.size - 1);
		} else
			heroBeanListPlayable.removeIndex(heroBeanListPlayable.size - 1);
		heroList.setItems(heroBeanListPlayable);
		int lastHero = Save.getInstance().lastHero;
		// The saved index can point past a shortened list, for example 5 when only 5 heroes
		// remain, so it falls back to the first hero.
		if (lastHero >= heroList.getItems().size)
			lastHero = 0;

		heroList.setSelectedIndex(lastHero);
		// Attached after the initial selection is set. The label, hero id and description for that
		// first selection are therefore set by the calls at the end of this method. On each later
		// change it plays a sound, rebuilds the details, saves the index and, in multiplayer,
		// sends the index as a short.
		heroList.addListener(heroListListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				MainState.getSoundManager().playButtonSound();

				refreshDescription();
				playAsLabel.setText("Play as the "
						+ heroList.getSelected().toString());
				Save.getInstance().lastHero = heroList.getSelectedIndex();
				if (isMultiplayer)
					Client.getInstance().sendHeroID(
							(short) heroList.getSelectedIndex());
			}
		});
		heroList.setWidth(Global.width / 2.5f);
		// Pads the selection highlight, with top and bottom scaled to 1/70 of the screen height.
		heroList.getStyle().selection.setLeftWidth(34f);
		heroList.getStyle().selection.setRightWidth(24f);
		heroList.getStyle().selection.setTopHeight(Global.height / 70f);
		heroList.getStyle().selection.setBottomHeight(Global.height / 70f);
		playAsLabel.setText("Play as the " + heroList.getSelected().toString());
		if (isMultiplayer)
			Client.getInstance().sendHeroID((short) heroList.getSelectedIndex());
		refreshDescription();
	}

	@Override
	public void hide() {
		// Removing the listener here means repeated show calls never stack two listeners.
		heroList.removeListener(heroListListener);
		super.hide();
	}

	private void refreshDescription() {

		// With nothing selected, the previous description stays as it is.
		HeroBean hero = heroList.getSelected();
		if (hero == null)
			return;
		// Each call rebuilds the whole description from empty.
		heroDescription.clear();
		heroDescription.add(new Label(hero.getName(), skin, "hero")).colspan(2)
				.row();
		Label role = new Label("The " + hero.toString(), skin, "italic");
		heroDescription.add(role).colspan(2).row();

		Table drawed = new Table(skin);
		int index = heroList.getSelectedIndex();
		// The bow spans two columns and is raised by negative top padding; the hero image sits to
		// its right.
		drawed.add(bowImages.get(index)).colspan(2).right().padTop(-50);
		drawed.add(heroImages.get(index)).right().padLeft(40);

		heroDescription.add(drawed).spaceTop(65);

		heroDescription.row();

		Table stats = new Table(skin);
		// Stats rows are laid out as icon, value, gain; columns 1 and 2 are left-aligned with
		// their own spacing.
		stats.columnDefaults(1).spaceLeft(15).left();
		stats.columnDefaults(2).spaceLeft(10).left();

		Image health = new Image(healthRegion);
		health.setColor(Color.GREEN);
		stats.add(health);
		stats.add(Integer.toString(hero.getHp()));
		// The health gain is shown only when positive; the attack and speed gains are always
		// shown.
		if (hero.getHpGain() > 0) {
			Label hGain = new Label("(+" + hero.getHpGain() + ")", skin,
					"italic");
			hGain.setColor(Colors.DARK_GREEN);
			stats.add(hGain);
		}
		stats.row();

		Image attack = new Image(attackRegion);
		attack.setColor(Color.PINK);
		stats.add(attack);
		stats.add(hero.getAttack()[0] + "-" + hero.getAttack()[1]);
		Label aGain = new Label("(+" + hero.getAttackGain()[0] + "-"
				+ hero.getAttackGain()[1] + ")", skin, "italic");
		aGain.setColor(Colors.DARK_GREEN);

		stats.add(aGain);
		stats.row();

		Image speed = new Image(speedRegion);
		speed.setColor(Color.CYAN);
		stats.add(speed);
		stats.add(Integer.toString((int) hero.getSpeed()));
		Label sGain = new Label("(+" + hero.getSpeedGain() + ")", skin,
				"italic");
		sGain.setColor(Colors.DARK_GREEN);

		stats.add(sGain);
		stats.row();

		stats.add(new Image(rangeRegion));
		// Range and attack speed have no gain, so their value spans both remaining columns.
		stats.add(Integer.toString(hero.getRadius())).colspan(2);
		stats.row();

		stats.add(new Image(asRegion));
		stats.add(hero.getAttackSpeed() + "s").colspan(2);
		stats.row().spaceTop(20);

		heroDescription.add(stats).spaceTop(MARGIN_TOP).colspan(2).row();

		float width = Global.width * 0.5f;
		Label activeSkillTitle = new Label(hero.getActiveSkillName(), skin,
				"hero");
		heroDescription.add(activeSkillTitle).width(width).colspan(2)
				.spaceTop(MARGIN_TOP).row();

		activeSkillTitle.setAlignment(Align.center);
		activeSkillTitle.setWrap(true);

		Table activeSkillDuration = new Table(skin);
		activeSkillDuration.add(new Image(clockRegion));
		activeSkillDuration
				.add(Integer.toString(hero.getActiveSkillCooldown()) + "s")
				.spaceRight(20).spaceLeft(5);

		// A duration of -1 means the skill has no duration, and only the cooldown is shown.
		if (hero.getActiveSkillDuration() != -1) {
			activeSkillDuration.add(new Image(durationRegion));
			activeSkillDuration
					.add(Integer.toString(hero.getActiveSkillDuration()) + "s")
					.spaceLeft(5);
			Label durationGain = new Label(" (+"
					+ hero.getActiveSkillDurationGain() + "s)", skin, "italic");
			// The duration gain is green when positive and gray otherwise.
			if (hero.getActiveSkillDurationGain() > 0)
				durationGain.setColor(Colors.DARK_GREEN);
			else
				durationGain.setColor(Color.GRAY);
			activeSkillDuration.add(durationGain).row();
		}

		heroDescription.add(activeSkillDuration).colspan(2).row();
		Label activeSkillDescription = new Label("Active Skill - "
				+ hero.getActiveSkillDescription(), skin, "italic");
		heroDescription.add(activeSkillDescription).colspan(2).width(width);
		activeSkillDescription.setWrap(true);

		heroDescription.row().spaceTop(MARGIN_TOP);

		Label passiveTitle = new Label(hero.getPassiveSkillName(), skin, "hero");
		passiveTitle.setWrap(true);
		heroDescription.add(passiveTitle).width(width).colspan(2).row();
		passiveTitle.setAlignment(Align.center);

		if (hero.getPassiveSkillSubtitle() != null) {
			Label passiveSubtitle = new Label(hero.getPassiveSkillSubtitle(),
					skin, "italic");
			passiveSubtitle.setColor(Color.YELLOW);
			passiveSubtitle.setWrap(true);
			heroDescription.add(passiveSubtitle).colspan(2).width(width).row();
			passiveSubtitle.setAlignment(Align.center);
		}
		Label passiveSkillDescription = new Label("Passive Skill - "
				+ hero.getPassiveSkillDescription(), skin, "italic");
		passiveSkillDescription.setWrap(true);
		heroDescription.add(passiveSkillDescription).colspan(2).width(width)
				.row();
		// Extra infos are keyed by section title. "History" is skipped in the loop and added only
		// for DARKMESMER, under a "-" title; KANJA gets a cyan credit line instead.
		if (hero.getExtraInfos() != null) {
			for (String key : hero.getExtraInfos().keySet()) {
				if (!key.equals("History"))
					addSkillDescription(hero, width, key);
			}
			if (hero.getId() == HeroBean.Hero.DARKMESMER) {
				Label title = new Label("-", skin, "hero");
				heroDescription.row().spaceTop(MARGIN_TOP);
				title.setWrap(true);
				heroDescription.add(title).colspan(2).width(width).row();
				title.setAlignment(Align.center);
				addSkillDescription(hero, width, "History");
			} else if (hero.getId() == HeroBean.Hero.KANJA) {
				Label subtitle = new Label(
						"Hero Concept:\nAlex R. and Sam K.", skin,
						"italic");
				subtitle.setColor(Color.CYAN);
				subtitle.setWrap(true);
				heroDescription.row().padTop(50);
				heroDescription.add(subtitle).colspan(2).width(width).row();
				subtitle.setAlignment(Align.center);
			}
		}
		// Scrolls back to the top, and validate applies the new layout right away.
		heroDescriptionScrollPane.setScrollPercentY(0);
		heroDescriptionScrollPane.validate();
	}

	/**
	 * Adds a titled section: an optional yellow subtitle from extraInfos[0], then the text from
	 * extraInfos[1]. The last row is left open, so each caller begins its next part with row().
	 */
	private void addSkillDescription(HeroBean hero, float width, String key) {
		heroDescription.row().spaceTop(MARGIN_TOP);
		Label title = new Label(key, skin, "hero");
		title.setWrap(true);
		heroDescription.add(title).colspan(2).width(width).row();
		title.setAlignment(Align.center);

		String[] extraInfos = hero.getExtraInfos().get(key);
		if (extraInfos[0] != null) {
			Label subtitle = new Label(extraInfos[0], skin, "italic");
			subtitle.setColor(Color.YELLOW);
			subtitle.setWrap(true);
			heroDescription.add(subtitle).colspan(2).width(width).row();
			subtitle.setAlignment(Align.center);
		}

		Label description = new Label(extraInfos[1], skin, "italic");
		description.setWrap(true);
		heroDescription.add(description).colspan(2).width(width);
	}

	/**
	 * An empty override, so this menu builds no header.
	 */
	@Override
	protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {
	}

	/**
	 * In multiplayer the confirm button is hidden and given a gray-white pulse, and Back reads
	 * "Ok". Switching back clears the pulse, shows the button and restores "Back".
	 */
	public void toggleMultiplayer(boolean isMultiplayer) {
		this.isMultiplayer = isMultiplayer;
		if (isMultiplayer) {
			confirm.addAction(Actions.forever(Actions.sequence(
					Actions.color(Color.GRAY, 2f),
					Actions.color(Color.WHITE, 2f))));
			confirm.setVisible(false);
			backLabel.setText("Ok");
		} else {
			confirm.clearActions();
			confirm.setVisible(true);
			backLabel.setText("Back");
		}
	}
}
