/*
 * Builds the screen where a map, a difficulty and optionally per-slot custom rules are chosen
 * before a solo game starts or a multiplayer room is hosted. The constructor lays out the fixed
 * widgets once. onMapChange is rerun on map change, mode switch, show and resume. Each run
 * rebuilds the preview labels and the default team list, and in custom mode it also rebuilds the
 * per-slot editors. The shared teams array is recreated there and then changed by the slot editors
 * and selectors. The Start listener fills in alliances, AI levels and factions before handing the
 * array to MainState. toggleMultiplayer sets isMultiplayer, which show and onMapChange read to
 * pick the solo or room behaviour.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.entity.team.Blessing;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Team.TYPE;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.gui.menu.multiplayer.HostInfo;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Room;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.SharedNetwork;
import com.renvirex.starrows.utils.ActionResolver;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

/**
 * Widgets and team state persist for the screen's lifetime, but team edits do not: every
 * onMapChange discards them and builds fresh Team objects.
 */
public class MapSelectionMenu extends AbstractMenu {
	/* Modes */
	private boolean isMultiplayer;

	/* Map selection */
	private Array<MapBean> mapBeanList;
	/**
	 * Its items are the shared map bean list. The selected index is stored in Save.lastMap at the
	 * end of each onMapChange.
	 */
	private SelectBox<MapBean> mapList;
	private Image mapPreview;
	private Label mapDescription;
	private Label maxDifficulty;
	private Label startLabel;

	private Label difficultyLabel;
	/**
	 * Holds one number label per player start, drawn over the preview. They are removed from the
	 * stage and recreated on every map change.
	 */
	private Array<Label> mapLabels;
	/* Difficulty */
	private Slider difficultySlider;
	private Button start;
	private TextButton customRules;
	/**
	 * Toggled only by switchCustomRule. When true, the difficulty widgets are hidden, the slot
	 * editors are shown, and Start keeps the teams exactly as edited.
	 */
	private boolean usesCustomRules;

	/* Custom rules SelectBox widgets */
	private Group customGroup;
	/**
	 * Holds one Team per player start of the selected map, and index 0 is the local player. It is
	 * rebuilt on every onMapChange, so changing map resets all slot settings.
	 */
	private Array<Team> teams;
	/**
	 * Reused across rebuilds, which is why onMapChange detaches and clears it before refilling.
	 */
	private Table playerTable = new Table();
	/* End */

	private float mapSize;
	/**
	 * Dimming actor shown while a team window is open and hidden again when Apply is clicked.
	 */
	private BlackBackgroundActor bba;

	private Table selection;

	/**
	 * Written by weatherSelect. It is forced back to DEFAULT by toggleMultiplayer and by Start
	 * when custom rules are off.
	 */
	private MapBean.Weather weather;

	/* Multiplayer attributes */
	public boolean isHosting;

	/**
	 * Vertical gap in pixels between the "Weather:" label and the weather select box placed under
	 * it.
	 */
	private static final float WEATHER_SPACING = 6;

	private SelectBox<MapBean.Weather> weatherSelect;

	public MapSelectionMenu(final MainState mainState) {
		super();

		bba = new BlackBackgroundActor();
		mapLabels = new Array<Label>();
		teams = new Array<Team>(Team.class);

		this.mapBeanList = BeansLists.getInstance().mapBeanList;

		customGroup = new Group();
		stage.addActor(customGroup);

		Label titleLabel = new Label("Map Selection", skin, "big");
		titleLabel.setAlignment(Align.center);
		titleLabel.setWidth(Global.width);
		titleLabel.setPosition(0, Global.height - Const.MENU_TITLE_PADDING);
		stage.addActor(titleLabel);

		// The preview is a square whose side is 70% of the screen width. Example: width 480 gives
		// 336, so the margin is (480 - 336) / 2 = 72.
		mapSize = Global.width * 0.7f;

		// Screens narrower than about 286 pixels fall back to a fixed 100. Example: width 250
		// gives 175, which becomes 100 with a margin of 75.
		if (mapSize < 200) {
			mapSize = 100;
		}

		float mapMargin = (Global.width - mapSize) / 2;

		mapPreview = new Image();
		// The preview's top edge sits 45 pixels below the top of the screen.
		mapPreview.setBounds(mapMargin, Global.height - 45 - mapSize, mapSize,
				mapSize);

		// The background has exactly the preview's bounds and is added first, so it is drawn
		// behind the image.
		RectangleBackground mapBackground = new RectangleBackground(skin);
		mapBackground.setBounds(mapPreview.getX(), mapPreview.getY(),
				mapPreview.getWidth(), mapPreview.getHeight());
		stage.addActor(mapBackground);
		stage.addActor(mapPreview);

		mapDescription = new Label("", skin);
		mapDescription.setWrap(true);

		selection = new Table(skin);

		mapList = new SelectBox<MapBean>(skin);
		mapList.setItems(mapBeanList);

		int lastMap = Save.getInstance().lastMap;

		// A saved index that no longer fits the list falls back to the first map.
		if (lastMap < 0 || lastMap >= mapBeanList.size) {
			lastMap = 0;
		}

		// The change listener is attached only after this call, so setting the selection here does
		// not run onMapChange; show and resume run it instead.
		mapList.setSelectedIndex(lastMap);

		mapList.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onMapChange();
			}
		});

		mapPreview.addListener(new ClickListener() {

			private boolean wasOpen;

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Records at touch-down whether the dropdown list is on the stage, so the click
				// either closes an open list or opens a closed one.
				wasOpen = mapList.getList().getStage() != null;
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (wasOpen) {
					mapList.hideList();
				} else {
					mapList.showList();
				}
			}
		});

		selection.add(mapList).width(mapSize).row();
		selection.add().spaceTop(15).row();
		maxDifficulty = new Label("Max difficulty beaten - BUG/10", skin);
		maxDifficulty.setColor(new Color(0.8f, 0.8f, 0.8f, 1));

		Table scrollableTable = new Table(skin);
		scrollableTable.add(mapDescription).width(mapSize).row();
		scrollableTable.add(maxDifficulty).row();

		ScrollPane scrollPaneDescription = new ScrollPane(scrollableTable);
		selection.add(scrollPaneDescription);
		selection.top();
		// The description panel spans from y 200 up to 20 pixels below the preview's bottom edge.
		selection.setBounds(mapMargin, 200, mapSize, mapPreview.getY() - 220);
		stage.addActor(selection);

		difficultyLabel = new Label("", skin);
		difficultyLabel.setWidth(Global.width);
		difficultyLabel.setAlignment(Align.center);
		difficultyLabel.setPosition(0, Global.height * 0.13f + 50);

		// The range is 1..10 in steps of 1. onMapChange widens it to 11 when the map has been
		// beaten at 10 or higher.
		difficultySlider = new Slider(1, 10, 1, false, skin);
		difficultySlider.setPosition(mapMargin, Global.height * 0.09f);
		difficultySlider.setWidth(mapSize);
		difficultySlider.setHeight(difficultySlider.getHeight() * 2);

		difficultySlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, final Actor actor) {
				difficultyLabel.setText(getDifficultyText((short) difficultySlider
						.getValue()));
			}
		});

		// A saved difficulty of 11 needs the wider range first, because the slider clamps setValue
		// to its current range.
		if (Save.getInstance().lastDifficulty > 10) {
			difficultySlider.setRange(1, Save.getInstance().lastDifficulty);
		}

		difficultySlider.setValue(Save.getInstance().lastDifficulty);
		difficultyLabel.setText(getDifficultyText((short) difficultySlider
				.getValue()));

		stage.addActor(difficultySlider);
		stage.addActor(difficultyLabel);

		customRules = new TextButton("Custom Rules", skin, "bottom-right");
		customRules.padBottom(11);
		// Places the button in the middle third of the bottom bar, pushed 10 pixels past the
		// bottom edge, matching the Back and Start buttons.
		customRules.setPosition(Global.width / 3 - 10, -10);
		customRules.setSize(Global.width / 3 + 20, Global.height / 13 + 10);
		customRules.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onCustomDifficultyClick();
			}
		});
		

		stage.addActor(customRules);

		weatherSelect = new SelectBox<MapBean.Weather>(skin);
		weatherSelect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				weather = weatherSelect.getSelected();
			}
		});

		Button back = new Button(skin, "bottom-left");
		back.add("Back");
		back.padBottom(11);
		back.setSize(Global.width / 3, Global.height / 13 + 10);
		back.setPosition(-10, -10);
		back.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {

				// In solo play, the menu music is restarted and the main menu is shown.
				if (!isMultiplayer) {
					MainState.getSoundManager().stopAllMenuMusics();
					MainState.getSoundManager().playMenuMusic();
					mainState.setScreen(MainState.STATE.MENU);
				} else {
					// In multiplayer, a room still held by the client gets a join-room packet with
					// false before the client and server are disposed.
					if (Client.getInstance().currentRoom != null) {
						Client.getInstance().sendLobbyJoinRoomPacket(
								Client.getInstance().currentRoom, false, null);
					}
					Client.dispose();
					Server.dispose();
					mainState.setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_LOBBY);
				}
			}
		});
		stage.addActor(back);

		start = new Button(skin, "bottom-right");
		start.padBottom(11);

		startLabel = new Label("Start", skin);

		start.add(startLabel);
		start.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {

				Game.getSoundManager().playButtonSound();

				mainState.setSelectedMap(mapList.getSelected());
				short difficulty = (short) difficultySlider.getValue();
				mainState.setDifficulty(difficulty);

				// Without custom rules, the default teams are turned into a preset layout: the
				// player against AI at the slider's difficulty.
				if (!usesCustomRules) {
					weather = MapBean.Weather.DEFAULT;

					// Make 1st team the player
					teams.first().alliance = 1;

					// Every non-player slot starts as an enemy in alliance 2 with id i + 1.
					// Example: with 4 slots at difficulty 7, slots 1..3 get ids 2..4, alliance 2
					// and AI level 7.
					for (int i = 1; i < teams.size; i++) {
						Team team = teams.get(i);
						team.AILevel = difficulty;
						team.alliance = 2;
						team.id = i + 1;
					}
					// Make player first
					teams.first().id = 1;

					// On four-slot maps at difficulty 10 or less, slot 1 joins the player. The
					// ally's level changes only above 5, via the 4..9 clamp. Example: difficulty
					// 10 gives the ally level 9. At 11, slots 1 and 2 are closed, leaving the
					// player alone against slot 3.
					if (teams.size == 4) {
						if (difficulty <= 10) {
							teams.get(1).alliance = 1;

							if (difficulty > 5) {
								teams.get(1).AILevel = getAllyLevelFromDifficulty(difficulty);
							}
						} else if (difficulty == 11) {
							// Close the ennemy
							teams.get(1).setType(TYPE.CLOSED);
							teams.get(2).setType(TYPE.CLOSED);
						}
					}

					// On eight-slot maps, the result is four pairs: player with slot 2 in alliance
					// 1, slots 1 and 3 in alliance 2, slots 5 and 7 in alliance 3, and slots 4 and
					// 6 in alliance 4. At 11, slots 2..7 are closed, leaving the player against
					// slot 1.
					if (teams.size == 8) {
						if (difficulty <= 10) {
							teams.get(2).alliance = 1;
							if (difficulty > 5) {
								teams.get(2).AILevel = getAllyLevelFromDifficulty(difficulty);
							}

							teams.get(3).alliance = 2;

							teams.get(1).alliance = 2;
							teams.get(5).alliance = 3;
							teams.get(7).alliance = 3;
							teams.get(6).alliance = 4;
							teams.get(4).alliance = 4;
						} else if (difficulty == 11) {
							// Close the ennemy and all the allies
							for (int i = 2; i < 8; i++) {
								teams.get(i).setType(TYPE.CLOSED);
							}
						}
					}
				} else {
					// In custom mode, a team with no commander gets a random hero from indices
					// 0..size-2, so the last hero in the list is never drawn here.
					for (Team team : teams) {
						if (team.commanderBean == null) {
							team.commanderBean = BeansLists.getInstance().heroBeanList
									.get(MathUtils.random(BeansLists
											.getInstance().heroBeanList.size - 2));
						}
					}
				}

				for (Team team : teams) {
					if (team.isAi() && team.faction == null) {
						// random(3) is inclusive (0..3), so all four factions can be drawn. This
						// gives a faction to every AI team that has none; one set in a team window
						// is kept.
						switch (MathUtils.random(3)) {
						case 0:
							team.faction = Faction.RED;
							break;
						case 1:
							team.faction = Faction.GREEN;
							break;
						case 2:
							team.faction = Faction.BLUE;
							break;
						case 3:
							team.faction = Faction.LOTUS;
							break;
						}
					}
				}

				mainState.setTeams(teams);

				mainState.setWeather(weather);

				mainState.setCustomRules(usesCustomRules);

				if (!isMultiplayer) {
					mainState.setScreen(MainState.STATE.HERO_SELECTION);
				} else {
					// The room carries the HostInfo name and password, the saved player name, the
					// map index, the count of OPEN slots and the teams converted to packets.
					Client.getInstance().sendNewHost(
							new Room(HostInfo.getInstance().roomName, Save
									.getInstance().name,
									HostInfo.getInstance().roomPassword,
									(short) mapList.getSelectedIndex(),
									countNbOpenTeams(), SharedNetwork.teamsToPackets(teams)));

					isHosting = true;
					toggleLoading("Preparing the room");

				}

				// The difficulty is saved and written in both modes, after the screen switch or
				// host request.
				Save.getInstance().lastDifficulty = (int) difficultySlider
						.getValue();
				Save.getInstance().save();
			}
		});
		stage.addActor(start);
	}

	/**
	 * Clamps the difficulty into 4..9: 2 becomes 4, 7 stays 7, and 10 becomes 9. Start calls it
	 * only above 5, so allies end up at 6..9.
	 */
	private short getAllyLevelFromDifficulty(int difficulty) {
		short lvl = (short) difficulty;
		if (lvl > 9) {
			lvl = 9;
		} else if (lvl < 4) {
			lvl = 4;
		}

		return lvl;
	}

	/**
	 * Leaving custom mode on Android goes through a confirmation alert, and only the yes callback
	 * switches. Entering custom mode, or any switch on other platforms, happens at once.
	 */
	private void onCustomDifficultyClick() {
		if (usesCustomRules
				&& Gdx.app.getType() == Application.ApplicationType.Android) {
			MainState.actionResolver
					.showAlertBox(
							"All current custom rules will be reset if you cancel custom mode. Are you sure you wish to continue?",
							"Warning", "No", "Yes",
							new ActionResolver.Answer() {

								@Override
								public void yes() {
									switchCustomRule();
								}

								@Override
								public void no() {
								}
							});
		} else {
			switchCustomRule();
		}
	}

	private void switchCustomRule() {
		// Entering custom mode resets the hidden slider to 5. The closing onMapChange rebuilds the
		// teams, so any earlier slot edits are lost in both directions.
		usesCustomRules = !usesCustomRules;
		if (usesCustomRules) {
			difficultySlider.setValue(5);
		}
		difficultySlider.setVisible(!usesCustomRules);
		difficultyLabel.setVisible(!usesCustomRules);

		if (usesCustomRules) {
			customRules.setText("Cancel");
		} else {
			customRules.setText("Custom Rules");
		}

		onMapChange();
	}

	/**
	 * Maps 1..11 to a name on a second line. Example: 4 gives "Difficulty : 4/11" followed by "-
	 * Normal -".
	 */
	private String getDifficultyText(final short difficulty) {
		String description = null;
		switch (difficulty) {
		case 1:
			description = "- Easiest -";
			break;
		case 2:
			description = "- Very easy -";
			break;
		case 3:
			description = "- Easy -";
			break;
		case 4:
			description = "- Normal -";
			break;
		case 5:
			description = "- Hard -";
			break;
		case 6:
			description = "- Very hard -";
			break;
		case 7:
			description = "- Deadly -";
			break;
		case 8:
			description = "- Elite -";
			break;
		case 9:
			description = "- Extreme -";
			break;
		case 10:
			description = "- The final battle -";
			break;
		case 11:
			description = "- The final battle II -";
			break;
		}

		return "Difficulty : " + difficulty + "/11\n" + description;
	}

	/**
	 * Same scale as the difficulty text, but for a single AI slot. Example: 5 gives "Strength :
	 * 5/11 - Strong".
	 */
	private String getStrengthText(final short difficulty) {
		String description = null;
		switch (difficulty) {
		case 1:
			description = "Weakest";
			break;
		case 2:
			description = "Very weak";
			break;
		case 3:
			description = "Weak";
			break;
		case 4:
			description = "Normal";
			break;
		case 5:
			description = "Strong";
			break;
		case 6:
			description = "Very strong";
			break;
		case 7:
			description = "Deadly";
			break;
		case 8:
			description = "Elite";
			break;
		case 9:
			description = "Extreme";
			break;
		case 10:
			description = "Emperor";
			break;
		case 11:
			description = "Supreme";
			break;
		}

		return "Strength : " + difficulty + "/11 - " + description;
	}

	/**
	 * Intentionally empty: this screen draws its own title label in the constructor instead of a
	 * header.
	 */
	protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {

	}

	private void onMapChange() {
		Texture texture = mapList.getSelected().getMapPreviewTexture();
		mapPreview.setDrawable(new TextureRegionDrawable(new TextureRegion(
				texture)));

		mapPreview.layout();

		for (Label label : mapLabels) {
			label.remove();
		}

		// Player start coordinates are treated as a 1000-unit square and scaled to the preview.
		// Example: a 336-pixel preview gives a ratio of about 2.98, so x = 500 lands 168 pixels
		// in, and subtracting 25 centres the 50-pixel label.
		float ratio = 1000f / mapPreview.getWidth();

		mapLabels.clear();
		for (PlayerMap playerMap : mapList.getSelected().getPlayerMaps()) {
			Label mapLabel = new Label(Integer.toString(playerMap.number), skin,
					"bordered");
			mapLabel.setPosition(mapPreview.getX() + playerMap.x / ratio - 25,
					mapPreview.getY() + playerMap.y / ratio);
			mapLabel.setTouchable(Touchable.disabled);
			mapLabel.setAlignment(Align.center);
			mapLabel.setWidth(50);

			mapLabels.add(mapLabel);
			stage.addActor(mapLabel);

		}

		String description = mapList.getSelected().getDescription();

		int maxdifBeaten = Save.getInstance().getMaxDifficultyFromMap(
				mapList.getSelected());

		// The unlock hint is shown until the map has been beaten at difficulty 10 or higher.
		if (maxdifBeaten < 10) {
			description += "\n\nBeat this map at difficulty 10 to unlock the 11th level!";
		}

		// In custom mode, the description area becomes the header for the weather box, which is
		// positioned under it further down.
		if (usesCustomRules) {
			mapDescription.setText("Weather:");
		} else {
			mapDescription.setText(description);
		}

		maxDifficulty.setVisible(!usesCustomRules);

		for (Actor actor : customGroup.getChildren()) {
			actor.remove();
		}

		// Slot 0 is the player and is typed OPEN. Other slots default to AI in solo play and to
		// OPEN in multiplayer.
		teams.clear();
		// Create default teams
		for (int i = 0; i < mapList.getSelected().getPlayerMaps().length; i++) {
			Team team = new Team(i);

			if (i > 0) {
				if (isMultiplayer) {
					team.setType(TYPE.OPEN);
				} else {
					team.setType(TYPE.AI);
				}

			} else {
				team.setType(TYPE.OPEN);
			}

			teams.add(team);
		}
		// The default teams always have an opponent, so Start is enabled again.
		start.setDisabled(false);
		start.setColor(Color.WHITE);

		if (usesCustomRules) {
			Array<MapBean.Weather> weatherList = new Array<MapBean.Weather>(MapBean.Weather.values());

			weatherSelect.setItems(weatherList);
			weatherSelect.setSize(mapSize / 2, weatherSelect.getPrefHeight());

			// Forces the table layout now, so the label's stage position read next is its final
			// one.
			selection.validate();

			Vector2 labelCorner = mapDescription.localToStageCoordinates(new Vector2());

			// Hangs the weather box under the label's bottom-left corner. Example: a corner at y
			// 400 with a 30-pixel box puts it at y 364.
			weatherSelect.setPosition(labelCorner.x, labelCorner.y
					- weatherSelect.getHeight() - WEATHER_SPACING);

			weatherSelect.remove();
			customGroup.addActor(weatherSelect);
			customGroup.setZIndex(99);

			// The reused table is detached from the previous scroll pane and emptied before new
			// rows are added.
			playerTable.remove();
			playerTable.clear();

			final Array<AllianceMenu> alliances = new Array<AllianceMenu>();
			final Array<PositionMenu> positions = new Array<PositionMenu>();

			// Offers one alliance choice and one position choice per team position defined by the
			// map.
			for (int position : mapList.getSelected().getTeamPositions()) {
				alliances.add(new AllianceMenu(position));
				positions.add(new PositionMenu(position));
			}

			final Array<SelectBox<PositionMenu>> positionSelects = new Array<SelectBox<PositionMenu>>();
			final Array<SelectBox<AllianceMenu>> allianceSelects = new Array<SelectBox<AllianceMenu>>();

			for (int i = 0; i < teams.size; i++) {

				final int finalI = i;

				final Team team = teams.get(i);

				if (i > 0) {

					final Window teamWindow = new Window("Team #" + i
							+ " Edition", skin);

					final SelectBox<String> selectType = new SelectBox<String>(
							skin);
					if (isMultiplayer) {
						selectType.setItems("AI", "Open slot", "Closed slot");
					} else {
						selectType.setItems("AI", "Empty");
					}
					// The type listener maps indices 0, 1 and 2 to AI, OPEN and CLOSED. This
					// initial selection by ordinal matches only while TYPE declares them in that
					// order. In solo play, OPEN shows as "Empty".
					selectType.setSelectedIndex(team.getType().ordinal());

					Table aiOptions = new Table();

					Label heroLabel = new Label("Hero", skin);
					aiOptions.add(heroLabel);
					aiOptions.row();

					final SelectBox<HeroBean> selectHero = new SelectBox<HeroBean>(
							skin);
					selectHero.setItems(BeansLists.getInstance().heroBeanMenuList);
					aiOptions.add(selectHero);

					aiOptions.row().padTop(20);

					Label blessingLabel = new Label("Blessing", skin);
					aiOptions.add(blessingLabel);
					aiOptions.row();

					final SelectBox<Blessing> selectBlessing = new SelectBox<Blessing>(
							skin);
					selectBlessing.setItems(BeansLists.getInstance().blessingList);

					aiOptions.add(selectBlessing);

					aiOptions.row().padTop(20);

					if (isMultiplayer) {
						blessingLabel.setVisible(false);
						selectBlessing.setVisible(false);
					}

					final Label strengthLabel = new Label(
							getStrengthText((short) 5), skin);
					aiOptions.add(strengthLabel);
					aiOptions.row();

					final Slider strengthSlider = new Slider(1, 11, 1, false,
							skin);
					strengthSlider.setValue(5);
					// Every edited slot starts at level 5, matching the slider, whatever level the
					// team held before.
					team.AILevel = 5;
					strengthSlider.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, final Actor actor) {
							strengthLabel.setText(getStrengthText((short) strengthSlider
									.getValue()));
						}
					});

					aiOptions.add(strengthSlider);

					teamWindow.add(aiOptions).row();

					final Button apply = new Button(skin);
					apply.add("Apply");

					teamWindow.padBottom(15);
					teamWindow.setVisible(false);
					customGroup.addActor(teamWindow);
					packTeamWindow(teamWindow);
					teamWindow.setModal(true);
					teamWindow.setMovable(false);

					final TextButton details = new TextButton(getSlotName(team,
							i), skin);
					details.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							super.clicked(event, x, y);

							teamWindow.setVisible(true);
							bba.show();
							teamWindow.toFront();
						}
					});
					playerTable.add(details).height(37).align(Align.right);

					selectType.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, Actor actor) {

							switch (selectType.getSelectedIndex()) {
							case 0:
								team.setType(TYPE.AI);
								break;
							case 1:
								team.setType(TYPE.OPEN);
								break;
							case 2:
								team.setType(TYPE.CLOSED);
								break;
							}
							updateAIGroupVisible(team, teamWindow, aiOptions,
									apply, selectType);
						}
					});

					// Fills the window for the current type. The listener above repeats this
					// whenever the type changes, showing AI options only for AI slots.
					updateAIGroupVisible(team, teamWindow, aiOptions, apply,
							selectType);

					apply.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							super.clicked(event, x, y);
							teamWindow.setVisible(false);

							bba.hide();

							// A random hero at strength 11 takes the last hero in the list. At any
							// other strength it draws from the rest, excluding that last entry.
							if (selectHero.getSelected() != BeansLists
									.getInstance().randomHeroBean) {
								team.commanderBean = selectHero.getSelected();
							} else {
								if (strengthSlider.getValue() == 11) {
									team.commanderBean = BeansLists
											.getInstance().heroBeanList
											.get(BeansLists.getInstance().heroBeanList.size - 1);
								} else {
									team.commanderBean = BeansLists
											.getInstance().heroBeanList
											.get(MathUtils
													.random(BeansLists
															.getInstance().heroBeanList.size - 2));
								}
							}

							if (selectBlessing.getSelected() != BeansLists
									.getInstance().randomBlessing) {
								team.faction = selectBlessing.getSelected().faction;
							} else {
								// The random blessing takes the faction of the last blessing in
								// the list.
								team.faction = BeansLists
										.getInstance().blessingList
										.get(BeansLists.getInstance().blessingList.size - 1).faction;
							}

							team.AILevel = (short) strengthSlider.getValue();
							details.setText(getSlotName(team, finalI));

							// Open and closed slots have their level reset to 0 after the label is
							// built; their label names only the slot type.
							if(team.getType() == TYPE.CLOSED || team.getType() == TYPE.OPEN) {
								team.AILevel = 0;
							}

							onTeamChange();
						}
					});
				} else {
					playerTable.add(new Label("Player", skin));
				}

				SelectBox<PositionMenu> position = new SelectBox<PositionMenu>(
						skin);
				position.setItems(positions);
				// Each slot starts at its own position and in its own alliance. Example: slot 2
				// gets id 3, position "Pos 3" and alliance 3, so everyone starts as enemies.
				int id = i + 1;
				position.setSelected(positions.get(i));
				team.id = id;
				position.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						for (int i = 0; i < positionSelects.size; i++) {
							SelectBox<PositionMenu> positionSelect = positionSelects
									.get(i);
							if (positionSelect != position) {
								// If another slot already shows the chosen position, that slot
								// takes this team's previous position. This relies on team.id
								// still holding the old value, so the assignment below must stay after this
								// loop. It also assumes positions are listed in order as 1..n.
								if (positionSelect.getSelected() == position
										.getSelected()) {
									positionSelect.setSelected(positions
											.get(team.id - 1));
								}
							}
						}
						team.id = position.getSelected().position;
					}
				});
				positionSelects.add(position);

				team.alliance = id;

				final SelectBox<AllianceMenu> allianceSelect = new SelectBox<AllianceMenu>(
						skin);
				allianceSelect.setItems(alliances);

				allianceSelect.setSelected(alliances.get(i));
				allianceSelect.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						team.alliance = allianceSelect.getSelected().alliance;
						// When every team ends up in one alliance, one other slot is moved out so
						// there is still an opponent. If the first select changed, the last slot
						// moves; otherwise the first slot moves. Example: all teams in 1 sends
						// that slot to alliance 2.
						IntArray remaningAlliances = Teams.getRemaningAlliances(teams);
						if (remaningAlliances.size == 1) {
							int alliance = remaningAlliances.first();
							int newAlliance = alliance == 1 ? 2 : 1;

							if (allianceSelects.first() == allianceSelect) {
								allianceSelects
										.get(allianceSelects.size - 1)
										.setSelected(
												alliances.get(newAlliance - 1));
							} else {
								// Looks up the choice by newAlliance - 1, which assumes the
								// alliance choices are listed in order as 1..n.
								allianceSelects.first().setSelected(
										alliances.get(newAlliance - 1));
							}

						}

						onTeamChange();
					}
				});

				allianceSelects.add(allianceSelect);

				playerTable.add(allianceSelect);
				playerTable.add(position);
				playerTable.row();
			}

			ScrollPane sp = new ScrollPane(playerTable);

			// The scroll pane fills the width from just above the bottom buttons up to the weather
			// box.
			sp.setPosition(0f, Global.height / 13f);
			sp.setWidth(stage.getWidth());
			sp.setHeight(weatherSelect.getY() - sp.getY());

			customGroup.debug();
			customGroup.addActor(sp);
			// Added last so the dimmer covers the slot table. Team windows call toFront when
			// opened, which keeps them above it.
			customGroup.addActor(bba);
			customGroup.setVisible(true);

		} else {
			customGroup.setVisible(false);

			maxDifficulty.setText("Max difficulty beaten : " + maxdifBeaten
					+ "/11");
			// The 11th level unlocks once this map has been beaten at 10 or higher.
			if (maxdifBeaten >= 10) {
				difficultySlider.setRange(1, 11);
			} else {
				difficultySlider.setRange(1, 10);
			}
		}

		// Only updated in memory here; it reaches storage when Start calls save().
		Save.getInstance().lastMap = mapList.getSelectedIndex();
	}

	/**
	 * Only used in solo play: Start turns red and is disabled unless some AI slot after the player
	 * is in a different alliance. In multiplayer, Start is never disabled here.
	 */
	private void onTeamChange() {
		if (!isMultiplayer) {
			boolean hasOpponents = false;
			for (int i = 1; i < teams.size; i++) {
				Team team = teams.get(i);
				if (team.isAi()) {
					if (!team.isOnTheSameAllianceAs(teams.first())) {
						hasOpponents = true;
						break;
					}
				}
			}

			start.setDisabled(!hasOpponents);
			if (start.isDisabled()) {
				start.setColor(Color.RED);
			} else {
				start.setColor(Color.WHITE);
			}
		}
	}

	/**
	 * Counts slot 0 as well while it is OPEN. Example: a default four-slot multiplayer map has
	 * every slot OPEN and returns 4.
	 */
	public short countNbOpenTeams() {
		short res = 0;
		for (Team team : teams) {
			if (team.getType() == TYPE.OPEN) {
				res++;
			}
		}
		return res;
	}

	/**
	 * Packs the window to its preferred height, then centres it vertically at 80% of the screen
	 * width, with positions cut to whole pixels.
	 */
	private void packTeamWindow(Window teamWindow) {
		teamWindow.pack();
		teamWindow.setY((int) (Global.height / 2 - teamWindow.getHeight() / 2));
		teamWindow.setWidth((int) (Global.width * 0.8f));
		teamWindow.setX((int) (Global.width * 0.1f));
	}

	/**
	 * Rebuilds the window from scratch: the type row, then the AI options only when the type is
	 * AI, then Apply at half the window width.
	 */
	private void updateAIGroupVisible(Team team, Window teamWindow,
			Table aiOptions, Button apply, SelectBox<String> selectType) {
		teamWindow.clear();
		teamWindow.row().padTop(25);
		teamWindow.add(new Label("Slot type", skin));
		teamWindow.row();
		teamWindow.add(selectType);
		teamWindow.row().padTop(20);
		teamWindow.removeActor(apply);
		if (team.getType() == TYPE.AI) {
			teamWindow.add(aiOptions).row();
		}
		teamWindow.add(apply).width(teamWindow.getWidth() / 2).height(50)
				.row();
		packTeamWindow(teamWindow);
	}

	/**
	 * Example: an AI in slot 2 at level 5 reads "AI #2 (lvl 5)". Slot 0 while OPEN reads "Player".
	 */
	private String getSlotName(Team team, int i) {
		String text = null;
		switch (team.getType()) {
		case AI:
			text = "AI #" + i + " (lvl " + team.AILevel + ")";
			break;
		case CLOSED:
			text = "Closed slot";
			break;
		case OPEN:
			if (i == 0) {
				text = "Player";
			} else {
				text = "Open slot";
			}
			break;
		default:
			text = "-";
		}
		return text;
	}

	@Override
	public void resume() {
		super.resume();

		// Rebuilding on resume resets the teams, so custom slot edits do not survive a pause.
		onMapChange();
	}

	@Override
	public void show() {
		super.show();

		MainState.getSoundManager().playHeroSelectionMusic();

		onMapChange();

		// Multiplayer always uses custom rules. With custom mode off, this call switches at once
		// without a dialog, and the toggle button is then hidden.
		if (isMultiplayer && !usesCustomRules) {
			onCustomDifficultyClick();

			customRules.setVisible(false);
		}
	}

	/**
	 * In multiplayer, the weather box and description are hidden, and Start becomes a wider
	 * "Lobby" button covering the right half of the bottom bar.
	 */
	public void toggleMultiplayer(final boolean isMultiplayer) {
		this.isMultiplayer = isMultiplayer;

		weatherSelect.setVisible(!isMultiplayer);
		mapDescription.setVisible(!isMultiplayer);

		weather = MapBean.Weather.DEFAULT;

		if (isMultiplayer) {
			startLabel.setText("Lobby");
		} else {
			startLabel.setText("Start");
		}

		customRules.setVisible(!isMultiplayer);

		if (isMultiplayer) {
			start.setSize(Global.width / 2 + 10, Global.height / 13 + 10);
			start.setPosition(Global.width / 2, -10);
		} else {
			start.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
			start.setPosition((2 * Global.width / 3) + 10, -10);
		}
	}

	/**
	 * Position choice whose toString gives the select label, such as "Pos 3". Its value becomes
	 * team.id.
	 */
	private class PositionMenu {
		int position;

		PositionMenu(int position) {
			this.position = position;
		}

		@Override
		public String toString() {
			return "Pos " + position;
		}
	}

	/**
	 * Alliance choice shown as, for example, "Team 2". Its value becomes team.alliance.
	 */
	private class AllianceMenu {

		int alliance;

		AllianceMenu(int alliance) {
			this.alliance = alliance;
		}

		@Override
		public String toString() {
			return "Team " + alliance;
		}
	}
}
