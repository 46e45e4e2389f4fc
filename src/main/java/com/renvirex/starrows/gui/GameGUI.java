/*
 * Builds and runs the in-game HUD on a scene2d Stage that is stretched to a fixed virtual GUI
 * size: health, XP and element bars, gold and timer counters, the active-skill and teleport
 * buttons, the structure catalog used in construction mode, pause options, zoom, online chat and
 * the minimap pixmap. The constructor creates the stage and minimap, then calls generateGUI, which
 * clears the stage and recreates every widget. Desktop resizes call generateGUI again, so any
 * state that must survive a rebuild has to live in Game, Save or the static textures. Each frame
 * the owner calls update (which acts the stage and reads Game state) and then render. Static
 * textures must be loaded with loadImage before any instance is built.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.renvirex.starrows.Construction;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.graphics.RadialSprite;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.structure.GoldArchery;
import com.renvirex.starrows.structure.HallOfDefenders;
import com.renvirex.starrows.structure.HealingFountain2;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.StrategicMap;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.structure.StructureList;
import com.renvirex.starrows.structure.Warehouse;
import com.renvirex.starrows.utils.ActionResolver;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.util.Locale;

/**
 * Reads and writes shared game state almost only through the static Game, Save and Utils
 * accessors, so one instance is expected per running match.
 */
public class GameGUI {

	/**
	 * Sizes are in virtual GUI units. BUTTON_WIDTH is static and is set to 160 in generateGUI on
	 * small resolutions, so it keeps that value for the rest of the process.
	 */
	private static int BUTTON_HEIGHT = 60;
	private static int BUTTON_WIDTH = 280;
	private static int BUTTON_PLACEMENT_SIZE = 70;
	private static int HEALTHBAR_WIDTH = 101;

	/**
	 * Screen insets of 8 units or less count as no safe margin, so small insets do not hide the
	 * decorative backgrounds.
	 */
	private static final float SAFE_MARGIN_TOLERANCE = 8;
	/**
	 * True when any GUI margin is larger than the tolerance. In that case generateGUI leaves out
	 * the player-info and teleport backgrounds.
	 */
	private static boolean hasSafeMargin() {
		return Utils.guiMarginTop() > SAFE_MARGIN_TOLERANCE || Utils.guiMarginBottom() > SAFE_MARGIN_TOLERANCE ||
				Utils.guiMarginLeft() > SAFE_MARGIN_TOLERANCE || Utils.guiMarginRight() > SAFE_MARGIN_TOLERANCE;
	}
	/**
	 * Stricter than hasSafeMargin: any positive margin at all counts. Only the left-bar background
	 * behind the active skill depends on it.
	 */
	private static boolean hasAnySafeMargin() {
		return Utils.guiMarginTop() > 0 || Utils.guiMarginBottom() > 0 ||
				Utils.guiMarginLeft() > 0 || Utils.guiMarginRight() > 0;
	}

	/**
	 * Set on press and cleared on release by every IngameClickListener, so callers can tell a
	 * touch on a HUD button apart from a touch on the world.
	 */
	private boolean isTouchingButton = false;

	/**
	 * Prototype structures shown in the build catalog. updateStructuresPrice changes their cost in
	 * place, and generateTableStructure reads cost and availability from them.
	 */
	private StructureList structureList;

	public Stage stage;

	private Label life, respawn, fpsCounter, pauseLabel;
	/** The pause label's font, loaded once for every generateGUI and disposed with the GUI. */
	private final BitmapFont bigFont = new BitmapFont(Gdx.files.internal("ui/fontBig.fnt"), false);

	private Button construction, buildHere;
	private Label structureDescription, pageLabel;
	/**
	 * Filled again by each generateTableStructure call. It is cleared first, so it only ever holds
	 * the current set of catalog buttons.
	 */
	private Array<Button> structureButtons = new Array<Button>();
	/**
	 * Actors registered through addIngameActor. They are kept outside the rebuild so generateGUI
	 * can add them back after stage.clear().
	 */
	public Array<Actor> structureButtonsIngame = new Array<Actor>();

    private Table tableArrows, tableStructure;
	private Button pauseButton;
	private Group structureGroup;
	/**
	 * Set while an online active-skill request is waiting for a reply. It blocks duplicate sends
	 * and is reset in clickedOnActiveSkill.
	 */
	private boolean activeSkillPending = false;

	/**
	 * Three element segments under the health bar. updateEl shows the first n of them.
	 */
	private Image[] els;

	private Button saveAndQuit;

	public NumberList damageList;

	/**
	 * Static regions and drawables shared by every GameGUI. generateGUI reads them, so loadImage
	 * must run before the constructor.
	 */
	private static TextureRegion arrow, arrowBig, repair, sell, xpTexture, xpfullTexture,
			healthTextureBackground, playerInfoBackgroundTexture, leftBackgroundTexture;
	private static TextureRegionDrawable healthTexture, healthTextureOrange, healthTextureRed,
			healthTextureBlue, healthTextureGray, activeSkillTexture, tpTexture;
	/**
	 * Each static Image is a single actor. Every rebuild moves the same instance into the newly
	 * built widgets instead of making a new one.
	 */
	private static Image hammer, goldIcon, timerIcon, pause, play, chatIcon;

	/**
	 * Looks up every HUD region in the given atlas by name. The pause and play images are also
	 * what togglePause compares against to decide its direction.
	 */
	public static void loadImage(TextureAtlas atlas) {
		arrow = atlas.findRegion("ui/arrow");
		arrowBig = atlas.findRegion("ui/arrow2");
		hammer = new Image(atlas.findRegion("ui/hammer"));
		chatIcon = new Image(atlas.findRegion("ui/chat2"));
		goldIcon = new Image(atlas.findRegion("ui/gold"));
		timerIcon = new Image(atlas.findRegion("ui/clock"));
		pause = new Image(atlas.findRegion("ui/pause"));
		play = new Image(atlas.findRegion("ui/play"));
		repair = atlas.findRegion("ui/repair");
		sell = atlas.findRegion("ui/sell");
		xpTexture = atlas.findRegion("ui/xp");
		xpfullTexture = atlas.findRegion("ui/xpfull");
		healthTextureBackground = atlas.findRegion("ui/health_gui_bckg");
		playerInfoBackgroundTexture = atlas.findRegion("ui/playerInfoBackground");
		leftBackgroundTexture = atlas.findRegion("ui/leftbarbackground");
		activeSkillTexture = new TextureRegionDrawable(atlas.findRegion("ui/activeskill"));
		tpTexture = new TextureRegionDrawable(atlas.findRegion("ui/teleport"));
		healthTexture = new TextureRegionDrawable(atlas.findRegion("ui/health_gui"));
		healthTextureOrange = new TextureRegionDrawable(atlas.findRegion("ui/health_gui_orange"));
		healthTextureRed = new TextureRegionDrawable(atlas.findRegion("ui/health_gui_red"));
		healthTextureBlue = new TextureRegionDrawable(atlas.findRegion("ui/health_gui_blue"));
		healthTextureGray = new TextureRegionDrawable(atlas.findRegion("ui/health_gui_gray"));
	}

	public TextureRegion getRepairIcon() {
		return repair;
	}

	public TextureRegion getSellIcon() {
		return sell;
	}

	public Skin getSkin() {
		return skin;
	}
	public Cursor getCursor() {
		return cursor;
	}

	private Cursor cursor;
	private Skin skin;
	/**
	 * Five XP segments stacked at the same spot. onKill shows and rotates them one per kill.
	 */
	private Image[] xp = new Image[5];
	public Label xpLabel;
	private Image healthbar;
	public ImageButton activeSkillIcon;
	public ImageButton tpIcon;
	private Slider zoom;
	private Label zoomLevel;

	/**
	 * Creates the stage and the minimap pixmap, picks the minimap colour set for the current map,
	 * then builds all widgets.
	 */
	public GameGUI() {
		this.stage = new Stage(new StretchViewport(Utils.getMinimumWidth(), Utils.getHeightKeepRatioGameGui()));
		skin = Ressources.INSTANCE.skin;
		structureList = new StructureList();

		// minimap pixmap scale relative to the screen/GUI ratio
		float widthModifier = 18 / ((float) Gdx.graphics.getWidth() / Utils.getMinimumWidth());
		float heightModifier = 18 / ((float) Gdx.graphics.getHeight() / (Utils.getHeightKeepRatioGameGui()));

		pixmap = new Pixmap((int) (Game.map.getWidth() / widthModifier), (int) (Game.map.getHeight() / heightModifier),
				Pixmap.Format.RGBA8888);
		// Starts from the default player, ally and enemy colours. A map whose path contains
		// "volcano" switches to the light variants.
		StrategicMap.playerSelected = StrategicMap.player;
		StrategicMap.allySelected = StrategicMap.ally;
		StrategicMap.enemySelected = StrategicMap.enemy;
		if (Game.map != null && Game.map.mapBean != null) {
			if (Game.map.mapBean.getPath().contains("volcano")) {
				StrategicMap.playerSelected = StrategicMap.playerLight;
				StrategicMap.allySelected = StrategicMap.allyLight;
				StrategicMap.enemySelected = StrategicMap.enemyLight;
			}
		}
		// The minimap texture is created from the pixmap, so both must exist until dispose
		// releases them.
		minimap = new Texture(pixmap);

		generateGUI();
	}

	/**
	 * Recreates every HUD widget from scratch and replaces the previous ones. The in-game actors
	 * are re-added first so they end up behind everything added later. The order of addActor calls
	 * below decides which widget draws on top.
	 */
	public void generateGUI() {
		stage.clear();
		for (Actor a : structureButtonsIngame) {
			stage.addActor(a);
		}

		// Small resolutions use narrower catalog buttons. This also changes the static field for
		// later rebuilds.
		if (Global.isSmallRes) {
			BUTTON_WIDTH = 160;
		}
		life = new Label("", skin, "bordered");
		life.setWidth(HEALTHBAR_WIDTH);
		life.setAlignment(Align.center);
		// The overridden delegate writes the current and maximum HP each time the action is
		// stepped, so the label follows the player without update having to push the values.
		life.addAction(Actions.forever(new RepeatAction() {
			@Override
			public boolean delegate(float delta) {
				life.setText(Game.player.stats.hpCur + " / " + Game.player.stats.hpMax);
				return super.delegate(delta);
			}
		}));

		respawn = new Label(" ", skin);
		respawn.setWrap(true);
		respawn.setVisible(false);
		respawn.setAlignment(Align.center);
		// Sized to nearly the whole GUI and centred later by centeredTable. update shows it only
		// while the player is dead.
		respawn.setSize(Utils.getMinimumWidth() - 20, Utils.getHeightKeepRatioGameGui());

		Label.LabelStyle bigLabel = new Label.LabelStyle(bigFont, Color.WHITE);
		pauseLabel = new Label("Pause", bigLabel);
		pauseLabel.setVisible(false);
		pauseLabel.setAlignment(Align.center);
		// Fades between yellow and white, one second each way, for as long as the label exists.
		pauseLabel.addAction(Actions.forever(Actions.sequence(Actions.color(Color.YELLOW, 1f, Interpolation.pow2),
				Actions.color(Color.WHITE, 1f, Interpolation.pow2))));

		fpsCounter = new Label("", skin);
		fpsCounter.addAction(Actions.forever(new RepeatAction() {
			@Override
			public boolean delegate(float delta) {
				fpsCounter.setText("FPS: " + Gdx.graphics.getFramesPerSecond());
				return super.delegate(delta);
			}
		}));
		// Shown if the saved option asks for it or in benchmark mode. resume applies the same rule
		// again after options change.
		fpsCounter.setVisible(Save.getInstance().showFPS || Game.isBenchmarkMode());

		construction = new Button(skin);
		construction.add(hammer);
		construction.add("Build");
		// touchDown stops auto-movement only when the button is enabled. clicked rebuilds the
		// catalog before toggleMode so that prices and affordability are current when the list
		// appears.
		construction.addListener(new IngameClickListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// stop the player's auto-movement
				if (!construction.isDisabled()) {
					Game.player.stopAutoMoving();
				}
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				generateTableStructure();
				if (!construction.isDisabled()) {
					toggleMode();
				}
			}
		});
		// The button is widened by the right margin and shifted so that it reaches into it. For
		// example, with a margin of 30 and normal resolution the width is 124 and x = guiRight -
		// 124 + 30 + 5, so the right edge sits at guiRight + 35.
		float constructionOverflow = Utils.guiMarginRight();
		if (Global.isSmallRes) {
			construction.setSize(90 + constructionOverflow, 35);
		} else {
			construction.setSize(94 + constructionOverflow, 45);
		}
		construction.setPosition(Utils.guiRight() - construction.getWidth() + constructionOverflow + 5, Utils.guiTop() - 100);
		stage.addActor(construction);

		// Chat widgets exist only in online games. hideChat and addChatMessage use chatPane and
		// chatLabel, which stay unset offline.
		if (Game.isOnline) {
			final TextField chatField = new TextField("", skin) {
				@Override
				protected InputListener createInputListener() {
					// On Enter, non-blank text is sent to the server, then focus is dropped, the
					// pane stops taking touches and the field is cleared and hidden. Blank input
					// leaves the field open.
					return new TextFieldClickListener() {
						@Override
						public boolean keyUp(InputEvent event, int keycode) {
							if (keycode == Keys.ENTER) {
								if (!getText().trim().equals("")) {
									Client.getInstance().sendIngameChatMessage(getText());
									stage.setKeyboardFocus(null);
									chatPane.setTouchable(Touchable.disabled);
									setText("");
									setVisible(false);									
								}
							}
							return super.keyUp(event, keycode);
						}
					};
				}
			};
			Button chat = new Button(skin);
			chat.add(chatIcon);
			chat.addListener(new IngameClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);

					// Toggles the field and makes the message pane match it. Opening it gives
					// keyboard focus, asks for the on-screen keyboard and cancels the pane's
					// pending auto-hide so it stays visible while typing.
					chatField.setVisible(!chatField.isVisible());
					chatPane.setVisible(chatField.isVisible());
					if (chatField.isVisible()) {
						stage.setKeyboardFocus(chatField);
						chatField.getOnscreenKeyboard().show(true);
						
						chatPane.setTouchable(Touchable.enabled);
						chatPane.clearActions();
					} else {
						hideChat(chatField);
					}
				}
			});
			// Uses the same overflow layout as the construction button, placed directly below it.
			float chatOverflow = Utils.guiMarginRight();
			if (Global.isSmallRes) {
				chat.setSize(60 + chatOverflow, 35);
			} else {
				chat.setSize(64 + chatOverflow, 45);
			}
			chat.setPosition(Utils.guiRight() - chat.getWidth() + chatOverflow + 5, Utils.guiTop() - 100 - construction.getHeight());
			stage.addActor(chat);
            
            // The field spans from a 50-unit left margin to the chat button.
            int marginLeft = 50;
            chatField.setWidth(Utils.getMinimumWidth() - chat.getWidth() + 5 - marginLeft);
            chatField.setHeight(chat.getHeight());
            chatField.setPosition(marginLeft, chat.getY());
			chatField.setMaxLength(300);
            stage.addActor(chatField);
            
            chatLabel = new Label("", skin, "default-markup");
            chatLabel.setAlignment(Align.topLeft);
            chatLabel.setWrap(true);
            chatPane = new ScrollPane(chatLabel);
            chatPane.setScrollingDisabled(true, false);
            chatPane.setFadeScrollBars(false);
            chatPane.setPosition(chatField.getX(), 50);
            // The final Y set on the next line replaces the earlier Y of 50. The pane starts at
            // half the GUI height plus one field height, with the field's X and width.
            chatPane.setHeight(chatField.getY() - chatField.getHeight() - Utils.getHeightKeepRatioGameGui() / 2f);
            chatPane.setWidth(chatField.getWidth());
            chatPane.setY(Utils.getHeightKeepRatioGameGui() / 2f + chatField.getHeight());
            stage.addActor(chatPane);
            
            // Starts closed: no focus, empty, not touchable and hidden.
            hideChat(chatField);
            chatField.setVisible(false);
		}

		// The four big arrows share one region and are rotated about their centre to point up,
		// left, right and down.
		Image topBig = new Image(arrowBig);
		topBig.setOrigin(topBig.getWidth() / 2, topBig.getHeight() / 2);

		Image leftBig = new Image(arrowBig);
		leftBig.setOrigin(leftBig.getWidth() / 2, leftBig.getHeight() / 2);
		leftBig.setRotation(90);

		Image rightBig = new Image(arrowBig);
		rightBig.setOrigin(rightBig.getWidth() / 2, rightBig.getHeight() / 2);
		rightBig.setRotation(270);

		Image bottomBig = new Image(arrowBig);
		bottomBig.setOrigin(bottomBig.getWidth() / 2, bottomBig.getHeight() / 2);
		bottomBig.setRotation(180);

		// Arrow pad relative to the group origin: up at (0, 0), down at (0, -70), left at (-70,
		// -35) and right at (70, -35), with BUTTON_PLACEMENT_SIZE = 70.
		structureGroup = new Group();
		Button structureUp = new Button(skin, "square");
		structureUp.add(topBig);
		structureUp.setSize(BUTTON_PLACEMENT_SIZE, BUTTON_PLACEMENT_SIZE);
		structureUp.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Each arrow nudges the selected structure by 4 units along one axis.
				Game.getConstruction().moveSelectedStructureBy(0, 4);
			}
		});
		structureGroup.addActor(structureUp);
		Button structureBottom = new Button(skin, "square");
		structureBottom.add(bottomBig);
		structureBottom.setSize(BUTTON_PLACEMENT_SIZE, BUTTON_PLACEMENT_SIZE);
		structureBottom.setPosition(structureUp.getX(), structureUp.getY() - BUTTON_PLACEMENT_SIZE);
		structureBottom.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.getConstruction().moveSelectedStructureBy(0, -4);
			}
		});
		structureGroup.addActor(structureBottom);
		Button structureLeft = new Button(skin, "square");
		structureLeft.add(leftBig);
		structureLeft.setSize(BUTTON_PLACEMENT_SIZE, BUTTON_PLACEMENT_SIZE);
		structureLeft.setPosition(structureUp.getX() - BUTTON_PLACEMENT_SIZE, structureUp.getY() - BUTTON_PLACEMENT_SIZE / 2f);
		structureLeft.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.getConstruction().moveSelectedStructureBy(-4, 0);
			}
		});
		structureGroup.addActor(structureLeft);
		Button structureRight = new Button(skin, "square");
		structureRight.add(rightBig);
		structureRight.setSize(BUTTON_PLACEMENT_SIZE, BUTTON_PLACEMENT_SIZE);
		structureRight.setPosition(structureUp.getX() + BUTTON_PLACEMENT_SIZE, structureUp.getY() - BUTTON_PLACEMENT_SIZE / 2f);
		structureRight.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.getConstruction().moveSelectedStructureBy(4, 0);
			}
		});
		structureGroup.addActor(structureRight);
		// Centred horizontally at height 250. On small resolutions the pad is built but never
		// added to the stage.
		structureGroup.setPosition(Utils.getMinimumWidth() / 2f - BUTTON_PLACEMENT_SIZE / 2f, 250);
		if (!Global.isSmallRes) {
			stage.addActor(structureGroup);
		}

		// The ChangeListener places the selected structure and then leaves construction mode. The
		// IngameClickListener only tracks the touch.
		buildHere = new Button(skin);
		buildHere.add("Build here");
		buildHere.addListener(new IngameClickListener());
		buildHere.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.getConstruction().build();
				toggleMode();
			}
		});
		buildHere.setVisible(false);
		if (!Global.isSmallRes) {
			buildHere.setSize(200, 70);
			buildHere.setPosition(Utils.getMinimumWidth() / 2f - buildHere.getWidth() / 2, 100);
		} else {
			buildHere.setSize(160, 30);
			buildHere.setPosition(Utils.getMinimumWidth() / 2f - buildHere.getWidth() / 2, 60);
		}
		stage.addActor(buildHere);

		// Fills the stage, padded by the four safe margins. It is hidden at the end of
		// generateGUI.
		Table tableInfos = new Table(skin);
		tableArrows = new Table(skin);

		tableInfos.setFillParent(true);
		tableInfos.pad(Utils.guiMarginTop(), Utils.guiMarginLeft(), Utils.guiMarginBottom(), Utils.guiMarginRight());

		Image top = new Image(arrow);
		top.setOrigin(top.getWidth() / 2, top.getHeight() / 2);

		Image left = new Image(arrow);
		left.setOrigin(left.getWidth() / 2, left.getHeight() / 2);
		left.setRotation(90);

		Image right = new Image(arrow);
		right.setOrigin(right.getWidth() / 2, right.getHeight() / 2);
		right.setRotation(270);

		Image bottom = new Image(arrow);
		bottom.setOrigin(bottom.getWidth() / 2, bottom.getHeight() / 2);
		bottom.setRotation(180);

		// The cursor reuses the small arrow region.
		cursor = new Cursor(arrow);

		// Each small arrow moves 15 units toward the centre and back over two seconds, forever.
		top.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, -15, 1, Interpolation.pow2),
				Actions.moveBy(0, 15, 1, Interpolation.pow2))));

		bottom.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, 15, 1, Interpolation.pow2),
				Actions.moveBy(0, -15, 1, Interpolation.pow2))));

		left.addAction(Actions.forever(Actions.sequence(Actions.moveBy(15, 0, 1, Interpolation.pow2),
				Actions.moveBy(-15, 0, 1, Interpolation.pow2))));

		right.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-15, 0, 1, Interpolation.pow2),
				Actions.moveBy(15, 0, 1, Interpolation.pow2))));

		// A 3x3 grid with the arrows on the edge centres. update shows it only while a structure
		// is selected.
		tableArrows.setFillParent(true);
		tableArrows.add().expand();
		tableArrows.add(top).expand().top();
		tableArrows.add().expand().row();
		tableArrows.add(left).expand().left();
		tableArrows.add().expand();
		tableArrows.add(right).right().row();
		tableArrows.add().expand();
		tableArrows.add(bottom).expand().bottom();

		tableStructure = new Table(skin);
		tableStructure.setFillParent(false);

		// On small resolutions the catalog runs from the left edge up to the construction button.
		// Otherwise it is centred and sized to the button width plus 20. Its height is the middle
		// 80% of the GUI.
		scrollPane = new ScrollPane(tableStructure, skin);
		scrollPane.setWidth(BUTTON_WIDTH + 20);
		if (Global.isSmallRes) {
			scrollPane.setX(0);
			scrollPane.setWidth(construction.getX() + 20);
		} else {
			scrollPane.setX(Utils.getMinimumWidth() / 2f - scrollPane.getWidth() / 2);
		}
		scrollPane.setY(Utils.getHeightKeepRatioGameGui() * 0.1f);
		scrollPane.setHeight(Utils.getHeightKeepRatioGameGui() * 0.8f);
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFadeScrollBars(false);
		stage.addActor(scrollPane);

		stage.addActor(tableArrows);
		stage.addActor(tableInfos);

		structureDescription = new Label(" ", skin);
		structureDescription.setVisible(false);
		structureDescription.setWrap(true);
		structureDescription.setAlignment(Align.top);
		structureDescription.setPosition(100, Utils.guiTop() - 70);
		structureDescription.setWidth(Utils.getMinimumWidth() - 200);
		if (Global.isSmallRes) {
			structureDescription.setPosition(3, Utils.guiTop() - 80);
			structureDescription.setWidth(Utils.getMinimumWidth() - construction.getWidth() - 3);
			structureDescription.setAlignment(Align.topLeft);
		}
        stage.addActor(structureDescription);

        pageLabel = new Label("", skin);
        pageLabel.setVisible(false);
        pageLabel.setAlignment(Align.center);

		// Pause menu that fills the lower half of the GUI. togglePause shows and hides it.
		quickOptions = new Table(skin);
		quickOptions.setPosition(0, 0);
		quickOptions.setSize(Utils.getMinimumWidth(), Utils.getHeightKeepRatioGameGui()/2f);

		Button resume = new Button(skin);
		resume.add("Resume");
		resume.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				togglePause();
			}
		});

		saveAndQuit = new Button(skin);
		saveAndQuit.add("Save and exit");
		saveAndQuit.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// Saves and returns to the menu only when local storage is available. Otherwise
				// the click does nothing.
				if (Gdx.files.isLocalStorageAvailable()) {
					Utils.saveLastGame();
					Game.getMainState().setScreen(MainState.STATE.MENU);
				}
			}
		});

		Button options = new Button(skin);
		options.add("Options");
		options.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Game.getMainState().setScreen(MainState.STATE.OPTIONS_INGAME);
			}
		});

		Button exit = new Button(skin);
		exit.add("Exit");
		exit.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// An offline Android game with a quicksave file asks before exiting, because
				// leaving deletes that save. Otherwise an offline exit deletes the quicksave, a
				// host disposes the server and a client disposes its connection, then the menu and
				// its music start.
				if (Gdx.files.local(Const.SAVE_FILE).exists() && Gdx.app.getType() == ApplicationType.Android && !Game.isOnline) {
					MainState.actionResolver.showAlertBox("Exit", "This game is from a quicksave. If you exit via this button, the save will be gone. Do you really want to continue?", "No", "Yes and delete the quicksave.", new ActionResolver.Answer() {
						@Override
						public void yes() {
							Gdx.files.local(Const.SAVE_FILE).delete();
							Game.getMainState().setScreen(MainState.STATE.MENU);
							Game.getSoundManager().playMenuMusic();
						}

						@Override
						public void no() {
							// do nothing
						}
					});
				} else {
					if (!Game.isOnline) {
						// Remove quicksave if exiting normally
						Gdx.files.local(Const.SAVE_FILE).delete();
					} else if (Game.isHost()) {
						Server.dispose();
					} else {
						Client.dispose();
					}
					
					Game.getMainState().setScreen(MainState.STATE.MENU);
					Game.getSoundManager().playMenuMusic();
				}
			}
		});
		// Each menu button is half the GUI wide and one fourteenth of its height tall.
		quickOptions.add(resume).size(Utils.getMinimumWidth()/2f, Utils.getHeightKeepRatioGameGui()/14f).spaceBottom(15).row();
		// Save and exit is listed only offline, with local storage, and not on WebGL.
		if (Gdx.files.isLocalStorageAvailable() && Gdx.app.getType() != ApplicationType.WebGL && !Game.isOnline) {
			quickOptions.add(saveAndQuit).size(Utils.getMinimumWidth()/2f, Utils.getHeightKeepRatioGameGui()/14f).spaceBottom(15).row();
		}
		quickOptions.add(options).size(Utils.getMinimumWidth()/2f, Utils.getHeightKeepRatioGameGui()/14f).spaceBottom(15).row();
		quickOptions.add(exit).size(Utils.getMinimumWidth()/2f, Utils.getHeightKeepRatioGameGui()/14f);
		quickOptions.setVisible(false);
		stage.addActor(quickOptions);

		tableInfos.row().fill().expand();

		pauseButton = new Button(skin, "pause");
		pauseButton.add(pause);
		pauseButton.addListener(new IngameClickListener());
		pauseButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				togglePause();
			}
		});

		// Vertical slider from 0.5 to 1.5 in steps of 0.1, starting at the saved value.
		zoom = new Slider(0.5f, 1.5f, 0.1f, true, skin);
		zoom.setValue(Save.getInstance().zoomValue);
		zoom.setPosition(stage.getWidth() - 75, 50);
		if (Global.isSmallRes) {
			zoom.setX(stage.getWidth() - 50);
		}
		zoom.setHeight(zoom.getHeight() * 1.5f);
		zoom.addListener(new ChangeListener() {
			// Captured once when the listener is created, so every slider position divides the
			// same base zoom. For example, a value of 1.5 gives zoomNext = base / 1.5.
			private final float defaultZoom = Game.zoomLevel;

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Save.getInstance().zoomValue = zoom.getValue();
				Game.zoomNext = defaultZoom / zoom.getValue();

				// Maps the slider to a signed step count. 1.3 rounds to 3 and shows "+3", 0.5
				// shows "-5" and 1.0 shows "0".
				int zoomTxt = Math.round((zoom.getValue() - 1) * 10);
				zoomLevel.setText("Zoom : " + (zoomTxt > 0 ? "+" : "") + zoomTxt);
			}
		});
		zoom.setValue(Save.getInstance().zoomValue);
		zoom.setVisible(false);
		stage.addActor(zoom);
		// The initial label text uses the same formula as the listener.
		int zoomTxt = Math.round((zoom.getValue() - 1) * 10);
		zoomLevel = new Label("Zoom : " + (zoomTxt > 0 ? "+" : "") + zoomTxt, skin, "italic");
		zoomLevel.setPosition(-20, 10);
		zoomLevel.setWidth(stage.getWidth());
		zoomLevel.setAlignment(Align.right);
		zoomLevel.setVisible(false);
		stage.addActor(zoomLevel);

		tableInfos.row().expand();

		// Stacks the pause text above the respawn message in the middle of the screen.
		Table centeredTable = new Table(skin);
		centeredTable.setFillParent(true);
		centeredTable.add(pauseLabel).expand().row();
		centeredTable.add(respawn).center().top().expand().width(Utils.getMinimumWidth() - 20).row();
		stage.addActor(centeredTable);

		// In benchmark mode this label is not added to the stage. render acts and draws it by
		// hand.
		if (Game.isBenchmarkMode()) {
			benchmarkLabel = new Label("Benchmark Mode (remaining 11s)", skin);
			// Repeats 29 times: the counter counts down from 29, and at zero the label removes
			// itself and the field is set to null.
			benchmarkLabel.addAction(Actions.repeat(29, Actions.sequence(new Action() {
				int time = 29;

				@Override
				public boolean act(float delta) {
					time--;
					benchmarkLabel.setText("Benchmark Mode (remaining " + time + "s)");
					if (time <= 0) {
						benchmarkLabel.remove();
						benchmarkLabel = null;
					}
					return true;
				}
			}, Actions.delay(1))));
			benchmarkLabel.setPosition(20, 20);
		}

		damageList = new NumberList();

		tableInfos.setVisible(false);

		// The player-info background is left out when a safe margin wider than the tolerance
		// exists.
		if (!hasSafeMargin()) {
			Image playerInfoBackground = new Image(playerInfoBackgroundTexture);
			playerInfoBackground.setPosition(0, Utils.getHeightKeepRatioGameGui()-playerInfoBackgroundTexture.getRegionHeight());
			stage.addActor(playerInfoBackground);
		}

		// All five segments sit at the top-left corner, hidden and tinted cyan, with their origin
		// at the centre so they can rotate in place.
		for (int i = 0; i < xp.length; i++) {
			xp[i] = new Image(xpTexture);
			xp[i].setPosition(Utils.guiLeft(), Utils.guiTop() - xp[i].getHeight());
			xp[i].setOrigin(xp[i].getWidth()/2, xp[i].getWidth()/2);
			xp[i].setVisible(false);
			xp[i].setColor(Color.CYAN);
			stage.addActor(xp[i]);
		}

		Image xpfull = new Image(xpfullTexture);
		xpfull.setPosition(Utils.guiLeft() - 2, Utils.guiTop() - xpfull.getHeight() + 2);
		stage.addActor(xpfull);

		// Level badge drawn over the full XP ring. onLoad and onKill set its text to level + 1.
		xpLabel = new Label("1", skin, "bordered");
		stage.addActor(xpLabel);
		xpLabel.setVisible(true);
		xpLabel.setText("1");
		xpLabel.setBounds(xpfull.getX(),xpfull.getY(), xpfullTexture.getRegionWidth(), xpfullTexture.getRegionHeight());
		xpLabel.setAlignment(Align.center);
		xpLabel.setColor(Color.CYAN);

		life.setVisible(true);
		stage.addActor(life);

		// The background is two units wider than HEALTHBAR_WIDTH and one unit left of the bar, so
		// it frames the scaled bar.
		Image healthbarBackground = new Image(healthTextureBackground);
		healthbarBackground.setBounds(50 + Utils.guiMarginLeft(), Utils.guiTop() - 27, HEALTHBAR_WIDTH+2, 6);
		stage.addActor(healthbarBackground);

		// width 1, the bar is stretched through its scaleX
		healthbar = new Image(healthTexture);
		healthbar.setBounds(51 + Utils.guiMarginLeft(), Utils.guiTop() - 26, 1, 4);
		stage.addActor(healthbar);

		// Each segment is HEALTHBAR_WIDTH / 3 = 33 units wide (integer division). With margin m
		// the backgrounds start at x = 50+m, 84+m and about 119.3+m. Height 1 is stretched by
		// scaleY.
		els = new Image[3];

		Image el1Background = new Image(healthTextureBackground);
		el1Background.setBounds(50 + Utils.guiMarginLeft(), Utils.guiTop() - 32, HEALTHBAR_WIDTH / 3, 1);
		el1Background.setScaleY(4);
		stage.addActor(el1Background);
		els[0] = new Image(healthTextureGray);
		els[0].setBounds(51 + Utils.guiMarginLeft(), Utils.guiTop() - 31, HEALTHBAR_WIDTH / 3 - 2, 1);
		els[0].setScaleY(2);
		stage.addActor(els[0]);

		Image el2Background = new Image(healthTextureBackground);
		el2Background.setBounds(50 + Utils.guiMarginLeft() + HEALTHBAR_WIDTH / 3 + 1, Utils.guiTop() - 32, HEALTHBAR_WIDTH / 3 + 1, 1);
		el2Background.setScaleY(4);
		stage.addActor(el2Background);
		els[1] = new Image(healthTextureGray);
		els[1].setBounds(51 + Utils.guiMarginLeft() + HEALTHBAR_WIDTH / 3 + 1, Utils.guiTop() - 31, HEALTHBAR_WIDTH / 3 - 1, 1);
		els[1].setScaleY(2);
		stage.addActor(els[1]);

		Image el3Background = new Image(healthTextureBackground);
		el3Background.setBounds(50 + Utils.guiMarginLeft() + 2f/3f * HEALTHBAR_WIDTH + 2, Utils.guiTop() - 32, HEALTHBAR_WIDTH / 3 + 1, 1);
		el3Background.setScaleY(4);
		stage.addActor(el3Background);
		els[2] = new Image(healthTextureGray);
		els[2].setBounds(51 + Utils.guiMarginLeft() + 2f/3f * HEALTHBAR_WIDTH + 2, Utils.guiTop() - 31, HEALTHBAR_WIDTH / 3 - 1, 1);
		els[2].setScaleY(2);
		stage.addActor(els[2]);

		// Starts with one element segment visible.
		updateEl(1);

		leftBarBackgroundImage = new Image(leftBackgroundTexture);
		leftBarBackgroundImage.setPosition(0, Utils.guiTop() - 127);

		// The skill icon region is looked up from the active skill's name in lower case.
		// Locale.ENGLISH keeps the case mapping the same on every device locale.
		activeSkillIcon = new ImageButton(new TextureRegionDrawable(Ressources.INSTANCE.atlas.findRegion("ui/skills/" + Game.player.getHeroBean().getActiveSkill().toString().toLowerCase(Locale.ENGLISH))));
		activeSkillIcon.setPosition(Utils.guiLeft(), Utils.guiTop() - 107);

		// The -1 Y scale flips the radial sprite vertically about its centre.
		activeSkillRadialSprite = new RadialSprite(Ressources.INSTANCE.atlas.findRegion("ui/skills/progress"));
		activeSkillRadialSprite.setOrigin(activeSkillRadialSprite.getWidth() / 2, activeSkillRadialSprite.getHeight() / 2);
		activeSkillRadialSprite.setScale(1, -1);
		// The saved option moves the skill button to the bottom-right corner and turns its
		// background 180 degrees to match.
		if (Save.getInstance().skillBtnBottomRight) {
			activeSkillIcon.setPosition(Utils.guiRight() - activeSkillIcon.getWidth(), Utils.guiBottom() + 20);
			leftBarBackgroundImage.setRotation(180);
			leftBarBackgroundImage.setPosition(Utils.guiRight(), leftBarBackgroundImage.getHeight() + Utils.guiBottom());
		}
		activeSkillProgressImage = new Image(activeSkillRadialSprite);
		// The progress overlay is centred on the skill icon.
		activeSkillProgressImage.setPosition(activeSkillIcon.getX() + activeSkillIcon.getWidth() / 2, activeSkillIcon.getY() + activeSkillIcon.getHeight() / 2, Align.center);
		activeSkillProgressImage.setVisible(false);
		// One listener is shared by the icon, its progress overlay and its background. A press on
		// a ready skill turns the icon red. Dragging off the pointer reverts it to the white
		// pulse. Releasing while red fires the skill, offline directly, online by sending one
		// request and waiting for the server.
		ClickListener activeSkillClickListener = new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!Game.player.isActiveskillOnCooldown() && !Game.player.isUsingActiveSkill()) {
					activeSkillIcon.getImage().clearActions();
					activeSkillIcon.getImage().setColor(Color.RED);
				}

				return super.touchDown(event, x, y, pointer, button);
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (!Game.player.isActiveskillOnCooldown() && !Game.player.isUsingActiveSkill()
						&& !isPressed()) {
					activeSkillIcon.getImage().setColor(Color.WHITE);
					activeSkillIcon.getImage().clearActions();
					onActiveSkillReady();
				}
				super.touchDragged(event, x, y, pointer);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (!Game.player.isActiveskillOnCooldown() && !Game.player.isUsingActiveSkill() && Game.player.isAlive()) {
					if (activeSkillIcon.getImage().getColor().equals(Color.RED)) {
						if (!Game.isOnline) {
							clickedOnActiveSkill();
						} else if (!activeSkillPending) {
							activeSkillPending = true;
							Client.getInstance().sendActiveSkillActivation(Game.player);
						}
					} else {
						activeSkillIcon.getImage().setColor(Color.WHITE);
						activeSkillIcon.getImage().clearActions();
						onActiveSkillReady();
					}
				} else if (!Game.player.isActiveskillOnCooldown()) {
					activeSkillIcon.getImage().clearActions();
					activeSkillIcon.getImage().setColor(Color.WHITE);
				}

				super.touchUp(event, x, y, pointer, button);
			}
		};
		leftBarBackgroundImage.addListener(activeSkillClickListener);
		activeSkillProgressImage.addListener(activeSkillClickListener);
		activeSkillIcon.addListener(activeSkillClickListener);

		activeSkillCooldown = new Label("0", skin, "bordered");
		activeSkillCooldown.setBounds(activeSkillProgressImage.getX(), activeSkillProgressImage.getY(), activeSkillProgressImage.getWidth(), activeSkillProgressImage.getHeight());
		activeSkillCooldown.setAlignment(Align.center);
		activeSkillCooldown.setVisible(false);

		// Players of the WHITE faction get no active-skill widgets on the stage.
		if (Game.player.team.faction != Faction.WHITE) {
			if (!hasAnySafeMargin()) {
				stage.addActor(leftBarBackgroundImage);
			}

			stage.addActor(activeSkillIcon);

			stage.addActor(activeSkillProgressImage);
			stage.addActor(activeSkillCooldown);
		}

		// Restores the skill icon state after a rebuild: it pulses by default, turns white when a
		// cooldown is running, and turns yellow while the skill is in use.
		onActiveSkillReady();
		if (Game.player.isActiveskillOnCooldown()) {
			activeSkillIcon.getImage().clearActions();

			if (Game.player.getActiveSkillCurrentCooldown() > 0) {
				onActiveSkillFinished();
			} else if (Game.player.isUsingActiveSkill()) {
				activeSkillIcon.getImage().setColor(Color.YELLOW);
			}
		}

		// Teleport button, below the skill button.
		leftBarBackgroundImageTp = new Image(leftBackgroundTexture);
		leftBarBackgroundImageTp.setPosition(0, Utils.guiTop() - 210);

		tpIcon = new ImageButton(tpTexture);
		tpIcon.setPosition(Utils.guiLeft(), Utils.guiTop() - 190);
		tpIcon.getImage().setColor(Color.LIGHT_GRAY);

		// The listener sits on the teleport background. Press turns the icon red, dragging away
		// turns it grey, and releasing while red teleports the player to the king.
		leftBarBackgroundImageTp.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				tpIcon.getImage().setColor(Color.RED);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (isPressed()) {
					tpIcon.getImage().setColor(Color.RED);
				} else {
					tpIcon.getImage().setColor(Color.LIGHT_GRAY);
				}
				super.touchDragged(event, x, y, pointer);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (tpIcon.getImage().getColor().equals(Color.RED)) {
					tpIcon.getImage().setColor(Color.LIGHT_GRAY);
					Game.player.teleportToKing(false);
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		stage.addActor(tpIcon);

		if (!hasSafeMargin()) {
			stage.addActor(leftBarBackgroundImageTp);
		}

		// Visibility depends on whether the player can teleport right now.
		showTeleport(Game.player.canTeleport());

		final Label gold = new Label("", skin, "bordered");
		// The shown gold counts toward the real amount instead of jumping. It moves by 25000 per
		// second while more than 10000 away and by 2000 per second otherwise, then clamps to the
		// target. For example, at delta 0.016 that is 400 or 32 per step. The int field truncates
		// each step.
		gold.addAction(Actions.forever(new RepeatAction() {
			int currentGold = Game.player.gold;

			@Override
			public boolean delegate(float delta) {

				if (currentGold < Game.player.gold) {
					if (currentGold < Game.player.gold - 10000) {
						currentGold += delta * 25000;
					} else {
						currentGold += delta * 2000;
					}
					if (currentGold > Game.player.gold) {
						currentGold = Game.player.gold;
					}
				} else if (currentGold > Game.player.gold) {
					if (currentGold > Game.player.gold + 10000) {
						currentGold -= delta * 25000;
					} else {
						currentGold -= delta * 2000;
					}
					if (currentGold < Game.player.gold) {
						currentGold = Game.player.gold;
					}
				}
				gold.setText(String.valueOf(currentGold));
				return super.delegate(delta);
			}
		}));

		Table goldTable = new Table(skin);
		goldTable.add(goldIcon);
		goldTable.add(gold).spaceLeft(5);
		gold.setColor(Color.YELLOW);
		goldTable.setWidth(150);
		goldTable.right();
		goldTable.setPosition(Utils.guiRight() - 152, Utils.guiTop() - 38);
		stage.addActor(goldTable);

		// Shows the match timer formatted by Utils.timerToString. The text update is paired with a
		// one-second delay inside a forever sequence.
		final Label timer = new Label("", skin, "bordered");
		timer.addAction(Actions.forever(Actions.sequence(new RepeatAction() {
			@Override
			public boolean delegate(float delta) {
				timer.setText(Utils.timerToString(Game.timer));
				return super.delegate(delta);
			}
		}, Actions.delay(1f))));
		Table timerTable = new Table(skin);
		timerTable.add(timerIcon);
		timerTable.add(timer).spaceLeft(5);
		timerTable.setWidth(150);
		timerTable.right();
		timerTable.setPosition(Utils.guiRight() - 152, Utils.guiTop() - 13);
		stage.addActor(timerTable);

		fpsCounter.setWidth(Utils.guiRight() - Utils.guiLeft());
		fpsCounter.setAlignment(Align.center);
		fpsCounter.setPosition(Utils.guiLeft(), Utils.guiBottom() + 10);
		if (Game.isBenchmarkMode()) {
			fpsCounter.setAlignment(Align.left);
			fpsCounter.setPosition(Utils.guiLeft() + 20, Utils.guiBottom() + 50);
		}
		stage.addActor(fpsCounter);

		// Bottom-left corner, four units into the edge.
		pauseButton.setPosition(Utils.guiLeft() - 4, Utils.guiBottom() - 4);
		// On Android the pause button keeps only its icon: the up, down and checked backgrounds
		// are removed from a copy of its style.
		if (Gdx.app.getType() == ApplicationType.Android) {
			ButtonStyle bare = new ButtonStyle(pauseButton.getStyle());
			bare.up = null;
			bare.down = null;
			bare.checked = null;

			pauseButton.setStyle(bare);
		}
		pauseButton.setSize(68, 48);
		stage.addActor(pauseButton);
	}

	/**
	 * Clears focus and text and stops the pane taking touches. Visibility is left to the caller.
	 */
	public void hideChat(final TextField chatField) {
		stage.setKeyboardFocus(null);
		chatPane.setTouchable(Touchable.disabled);
		chatField.setText("");
	}

	/**
	 * The direction comes from the icon currently in the button: if it shows pause, the game goes
	 * into pause and the icon becomes play, and the other way round. Pausing also leaves
	 * construction mode and pauses the music.
	 */
	public void togglePause() {
		boolean goToPause = pauseButton.getChildren().get(0) == pause;
		System.out.println("go to pause " + goToPause);
		if (goToPause) {
			pauseButton.clearChildren();
			pauseButton.add(play);
			if (Game.isConstructionMode()) {
				Game.getGameGUI().toggleMode();
			}
			// Save and exit is disabled and tinted red when difficulty is 11 and the timer is
			// below 120.
			saveAndQuit.setDisabled(Game.difficulty == 11 && Game.timer < 120);
			if (saveAndQuit.isDisabled()) {
				saveAndQuit.setColor(Color.RED);
			} else {
				saveAndQuit.setColor(Color.WHITE);
			}
			Game.getSoundManager().pauseMainMusic();
		} else {
			pauseButton.clearChildren();
			pauseButton.add(pause);
			Game.getSoundManager().playMainMusic();
		}
		
		zoomLevel.setVisible(goToPause && !Global.isSmallRes);
		zoom.setVisible(goToPause);
		activeSkillIcon.setVisible(!goToPause);
		leftBarBackgroundImage.setVisible(!goToPause);
		// The teleport widgets are only changed when teleport is available, so pausing never shows
		// an unavailable teleport.
		if (tpIcon != null && Game.player.canTeleport()) {
			tpIcon.setVisible(!goToPause);
			leftBarBackgroundImageTp.setVisible(!goToPause);
		}
		construction.setDisabled(goToPause);

		activeSkillRadialSprite.setVisible(!goToPause);
		// The cooldown number comes back on resume only while a cooldown is running.
		activeSkillCooldown.setVisible(!goToPause && Game.player.getActiveSkillCurrentCooldown() > 0);

		Game.setPauseMode(goToPause);
		pauseLabel.setVisible(goToPause && !Game.isOnline);
		quickOptions.setVisible(goToPause);
	}

	public void showTeleport(boolean show) {
		tpIcon.setVisible(show);
		leftBarBackgroundImageTp.setVisible(show);
	}

	/**
	 * Replays the XP ring for the remainder of xp modulo 5. For example, xp 13 gives 3, so
	 * onKill(1), onKill(2) and onKill(3) run in order. It then sets the badge to level + 1.
	 */
	public void onLoad() {
		int xp = Game.player.xp % 5;
		for (int i = 1; i <= xp; i++) {
			onKill(i);
		}
		xpLabel.setText(Integer.toString(Game.player.getLevel() + 1));
	}

	private boolean xpTransition = false;
	/**
	 * The argument is the segment index, 0 to 4. A new call first ends any pending level-up reset.
	 * Index 1 only shows its segment. Other indices also turn segment 0 by -72 degrees, and for 2
	 * to 4 also each segment from 4 down to the index. For example, index 3 turns segments 0, 4
	 * and 3. Index 0 marks a level-up: the badge updates and all segments are reset after 0.2 s.
	 */
	public void onKill(int xp) {
		if (xpTransition) {
			for (int i = 0; i < this.xp.length; i++) {
				this.xp[i].setRotation(0);
				this.xp[i].setVisible(false);
				this.xp[i].clearActions();
			}
			xpTransition = false;
		}

		this.xp[xp].setVisible(true);
		float delay = 0.2f;
		if (xp != 1) {
			this.xp[0].addAction(Actions.rotateBy(-72, delay));
			if (xp != 0) {
				for (int i = this.xp.length - 1; i >= xp; i--) {
					this.xp[i].addAction(Actions.rotateBy(-72, delay));
				}
			}
		}

		// level up transition
		if (xp == 0) {
			xpLabel.setText(Integer.toString(Game.player.getLevel() + 1));
			xpTransition = true;
			this.xp[0].addAction(Actions.sequence(Actions.delay(delay), new Action() {
				@Override
				public boolean act(float delta) {
					for (int i = 0; i < GameGUI.this.xp.length; i++) {
						GameGUI.this.xp[i].setRotation(0);
						GameGUI.this.xp[i].setVisible(false);
						GameGUI.this.xp[i].clearActions();
					}
					xpTransition = false;
					return false;
				}
			}));
		}
	}

	/**
	 * A structure is affordable when its cost for the player is within their gold and the
	 * structure itself reports that it can be bought.
	 */
	private boolean isBuyableForPlayer(Structure s) {
		return s.getCostForPlayer() <= Game.player.gold && s.isBuyable();
	}

	private Label wrapped(String text) {
		Label label = new Label(text, skin);
		label.setWrap(true);
		label.setAlignment(Align.center);
		return label;
	}

	/**
	 * Rebuilds one catalog button per prototype. A click selects a copy if it is still affordable
	 * at that moment. Requirement tags come from the team and existing structures, and buttons
	 * that cannot be afforded are tinted. It must run after structureList prices or the player's
	 * gold change for the list to be current.
	 */
	private void generateTableStructure() {
		tableStructure.reset();
		structureButtons.clear();

		tableStructure.row();
		for (int i = 0; i < structureList.size; i++) {

			final Structure s = structureList.get(i);

			Button b = new Button(skin);
			b.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					if (isBuyableForPlayer(s)) {
						// The construction receives the result of copy() instead of the catalog
						// entry.
						Game.getConstruction().setSelectedStructure(s.copy());
					}
				}
			});
			if (Global.isSmallRes) {
				b.add(wrapped(s.getName())).width(BUTTON_WIDTH - 10).center().row();
				b.add("(" + s.getCostForPlayer() + ")").center();
			} else {
				b.add(wrapped(s.getName() + " (" + s.getCostForPlayer() + ")")).width(BUTTON_WIDTH - 10).center();
			}
			// Each of these types gets an extra row for a status tag. Merchant needs an archery
			// and is capped once upgradeLevel reaches 2, and GoldArchery needs upgradeLevel 2.
			if (s instanceof Merchant) {
				b.row();
				if (!Merchant.hasArchery(Game.player.team)) {
					b.add("(requires Archery)").center();
				} else if (Game.player.team.upgradeLevel >= 2) {
					b.add("(Max 2)").center();
				}
			} else if (s instanceof GoldArchery) {
				b.row();
				if (Game.player.team.upgradeLevel < 2) {
					b.add("(requires 2 Merchants)").center();
				}
			} else if (s instanceof HallOfDefenders) {
				b.row();
				if (Game.player.team.hasDefenders) {
					b.add("(Unique)").center();
				}
			} else if (s instanceof HealingFountain2) {
				b.row();
				// A "(Unique)" tag is added for each fountain the player's team already owns.
				for (Structure structure : Game.entityHandler.structureList) {
					if (structure.getTeam() == Game.player.getTeam() &&
							structure instanceof HealingFountain2) {
						b.add("(Unique)").center();
					}
				}
			} else if (s instanceof Warehouse) {
				b.row();
				// Counts the team's warehouses. Four or more adds "(Max 4)".
				short nbWarehouses = 0;
				for (Structure structure : Game.entityHandler.structureList) {
					if (structure.getTeam() == Game.player.getTeam() &&
							structure instanceof Warehouse) {
						nbWarehouses++;
					}
				}
				if (nbWarehouses >= 4) {
					b.add("(Max 4)").center();
				}
			}
			b.row();
			if (!Global.isSmallRes) {
				Label description = new Label(s.getShortDescription(), skin, "small");
				description.setWrap(true);
				description.setAlignment(Align.center);
				b.add(description).width(BUTTON_WIDTH - 10);
			}
			// An unaffordable button is tinted red and its children grey. Its listener still
			// refuses the selection through isBuyableForPlayer.
			if (!isBuyableForPlayer(s)) {
				b.setColor(Color.RED);
				for (Actor a : b.getChildren()) {
					a.setColor(Color.GRAY);
				}
			} else {
				b.setColor(Color.WHITE);
			}
			b.pack();
			// Each button takes two columns, at least BUTTON_WIDTH wide and 20 units taller than
			// its packed height.
			tableStructure.add(b).minHeight(b.getHeight() + 20).minWidth(BUTTON_WIDTH).spaceTop(2).center().colspan(2);
			tableStructure.row();
			structureButtons.add(b);
		}
		stage.setDebugAll(false);
	}

	public void resize(int width, int height) {
		// The viewport is replaced on every resize. Only desktop also rebuilds all widgets, then
		// restores the level badge and XP segments; other platforms keep them.
		stage.setViewport(new StretchViewport(Utils.getMinimumWidth(), Utils.getHeightKeepRatioGameGui()));
		if (Gdx.app.getType() == ApplicationType.Desktop) {
		    generateGUI();
		    onLoad();
		}
		// The viewport is updated to the new window size with the camera recentred, then the
		// catalog is rebuilt for the current prices.
		stage.getViewport().update(width, height, true);
		generateTableStructure();

		// The catalog is visible only in construction mode while nothing is selected.
		setStructureButtonsVisible(Game.isConstructionMode() && !Game.getConstruction().hasSelectedStructure());
	}

	private ScrollPane scrollPane;
	private Image leftBarBackgroundImage, leftBarBackgroundImageTp;
	public Pixmap pixmap;
	public Texture minimap;
	private Table quickOptions;
	public ScrollPane chatPane;
	private Label chatLabel;
	private RadialSprite activeSkillRadialSprite;
	private Image activeSkillProgressImage;
	private Label activeSkillCooldown;
	private Label benchmarkLabel;

	/**
	 * Applies the GUI viewport before drawing. Benchmark mode skips the stage and only steps and
	 * draws the countdown label.
	 */
	public void render() {

		stage.getViewport().apply();
		if (!Game.isBenchmarkMode()) {
			stage.draw();
		} else {
			if (benchmarkLabel != null) {
				stage.getBatch().begin();
				benchmarkLabel.act(Gdx.graphics.getDeltaTime());
				// Checked again because acting the label can remove it and set the field to null.
				if (benchmarkLabel != null) {
					benchmarkLabel.draw(stage.getBatch(), 1f);
				}
				stage.getBatch().end();
			}
		}
		// The FPS counter is drawn in its own batch pass when the option is on and the match is
		// not over, or during a running benchmark.
		if ((Save.getInstance().showFPS && !Game.defeat && !Game.victory) || (Game.isBenchmarkMode() && !Game.isBenchmarkOver())) {
			stage.getBatch().begin();
			fpsCounter.draw(stage.getBatch(), 1f);
			stage.getBatch().end();
		}
	}

	/**
	 * Called every frame before render. It animates the health bar, acts the stage and cursor,
	 * runs the respawn message and hero respawn timers, and syncs construction-mode visibility
	 * from Game.
	 */
	public void update(float delta) {
		// HP above the maximum caps the bar at full and marks extra life. For example, 50 / 100
		// gives 0.5, a target scaleX of 50.5 and the orange bar (below 0.66), and 150 / 100 gives
		// a full blue bar.
		float completion = (float)Game.player.stats.hpCur / Game.player.stats.hpMax;
		boolean extraLife = false;
		if (completion > 1) {
			completion = 1;
			extraLife = true;
		}
		// The bar only changes through scaleX. A 0.1 s scaleTo is queued whenever the current
		// scale differs from the target, and the colour is picked again at the same time.
		if (completion * HEALTHBAR_WIDTH != healthbar.getScaleX()) {
			healthbar.addAction(Actions.scaleTo(HEALTHBAR_WIDTH * completion, 1f, 0.1f));
			if (extraLife) {
				healthbar.setDrawable(healthTextureBlue);
			} else if (completion < 0.33f) {
				healthbar.setDrawable(healthTextureRed);
			} else if (completion < 0.66f) {
				healthbar.setDrawable(healthTextureOrange);
			} else {
				healthbar.setDrawable(healthTexture);
			}
		}

		life.setVisible(true);
		life.setPosition(50 + Utils.guiMarginLeft(), Utils.guiTop() - 12);
		stage.act(delta);
		cursor.act(delta);

		// The death message is hidden as soon as the player is alive or the match has ended.
		if (respawn.isVisible() && (Game.victory || Game.defeat || Game.player.isAlive())) {
			respawn.setVisible(false);
		}
		// Respawn timers only advance outside benchmark, pause, construction mode and a finished
		// match, so pausing or building also stops the countdown.
		if (!Game.isBenchmarkMode() && !Game.victory && !Game.defeat && !Game.isPauseMode()) {
			if (!Game.isConstructionMode()) {
				if (!Game.player.isAlive()) {
					respawn.setVisible(true);
					if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEAM_SALES) {
						// Seconds left are the hero's respawn time minus the whole seconds already
						// counted. The gold-loss text depends on the passive skill.
						respawn.setText("You were killed.\nYou've lost 25% of your gold!\nRespawning in "
								+ (Game.player.getRespawnTime() - (int) Game.player.respawnTime) + " seconds");
					} else if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
						respawn.setText("You were killed.\nYou've lost all of your gold!\nRespawning in "
								+ (Game.player.getRespawnTime() - (int) Game.player.respawnTime) + " seconds");
					} else {
						respawn.setText("You were killed.\nYou've lost half of your gold!\nRespawning in "
								+ (Game.player.getRespawnTime() - (int) Game.player.respawnTime) + " seconds");
					}
				}

				for (Hero h : Game.entityHandler.heroList) {
					if (!h.isAlive()) {
						h.updateRespawn(delta);
					}
				}
			}
		}

		// Placement aids are shown only with a selected structure. Build here also needs a valid
		// spot and no cutscene.
		boolean hasSelectedStructure = Game.getConstruction().hasSelectedStructure();
		tableArrows.setVisible(hasSelectedStructure);
		structureDescription.setVisible(hasSelectedStructure);
		structureGroup.setVisible(hasSelectedStructure);
		buildHere.setVisible(Construction.canBuildHere(Game.getConstruction().selectedStructure) && !Game.isCutscene());

		construction.setVisible(!Game.isCutscene());
	}

	public void dispose() {
		stage.dispose();
		pixmap.dispose();
		minimap.dispose();
		bigFont.dispose();
	}

	/**
	 * Added to HUD buttons so that isTouchingButton is true between their press and release.
	 */
	public class IngameClickListener extends ClickListener {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			isTouchingButton = true;
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			isTouchingButton = false;
			super.touchUp(event, x, y, pointer, button);
		}
	}

	public boolean isTouchingButton() {
		return isTouchingButton;
	}

	/**
	 * Switches the game mode first, then matches the HUD to the new mode. Entering construction
	 * mode hides the skill widgets, relabels the button "Cancel" and moves the camera to the team
	 * base when the player is away from it. Leaving it restores the hammer label. Both directions
	 * clear the selected structure.
	 */
	public void toggleMode() {
		Game.toggleMode();
		setStructureButtonsVisible(Game.isConstructionMode());
		construction.clearChildren();
		if (Game.isConstructionMode()) {
			activeSkillIcon.setVisible(false);
			construction.add("Cancel");
			tableArrows.setVisible(true);

			if (!Game.player.isInOwnBase()) {
				Game.cameraPositionSwitch.x = Game.player.team.base.getX()
						+ Game.player.team.base.getWidth() / 2f;
				Game.cameraPositionSwitch.y = Game.player.team.base.getY()
						+ Game.player.team.base.getHeight() / 2f;
			}

		} else {
			activeSkillIcon.setVisible(true);
			construction.add(hammer);
			construction.add("Build");
			tableArrows.setVisible(false);
		}
		leftBarBackgroundImage.setVisible(!Game.isConstructionMode());
		// Teleport widgets are touched only when teleport is available, as in togglePause.
		if (leftBarBackgroundImageTp != null && Game.player.canTeleport()) {
			tpIcon.setVisible(!Game.isConstructionMode());
			leftBarBackgroundImageTp.setVisible(!Game.isConstructionMode());
		}
		Game.getConstruction().setSelectedStructure(null);
	}

	public void setStructureButtonsVisible(final boolean show) {
		scrollPane.setVisible(show);
	}

	public NumberList getDamageList() {
		return damageList;
	}

	public void setDescription(String description) {
		structureDescription.setText(description);
	}

	public Button getPauseButton() {
		return pauseButton;
	}

	public Button getConstructionButton() {
		return construction;
	}

	/**
	 * The actor is kept so that generateGUI can add it back after a rebuild, and it is sent behind
	 * the other HUD widgets.
	 */
	public void addIngameActor(Actor a) {
		structureButtonsIngame.add(a);
		stage.addActor(a);
		a.toBack();
	}

	/**
	 * Reapplies the FPS visibility rule, for example after the options screen.
	 */
	public void resume() {
		fpsCounter.setVisible(Save.getInstance().showFPS || Game.isBenchmarkMode());
	}

	/**
	 * Starts an endless pulse between light grey and white on the skill icon. Callers clear
	 * earlier actions first, since this one is added on top of any running ones.
	 */
	public void onActiveSkillReady() {
		activeSkillIcon.getImage().addAction(Actions.forever(Actions.sequence(Actions.color(Color.LIGHT_GRAY, 1f),
				Actions.color(Color.WHITE, 1f))));
	}

	public void onActiveSkillFinished() {
		activeSkillIcon.getImage().setColor(Color.WHITE);
	}

	/**
	 * Runs when the skill actually fires, offline straight from touchUp and online after the
	 * request. It clears the pending flag, tints the icon yellow and plays the skill and its
	 * sound.
	 */
	public void clickedOnActiveSkill() {
		activeSkillPending = false;
		activeSkillIcon.getImage().clearActions();
		activeSkillIcon.getImage().setColor(Color.YELLOW);
		Game.player.playActiveSkill();
		Game.getSoundManager().playActiveSkill();
	}

	/**
	 * The update is posted to the render thread with postRunnable, so this method can be called
	 * from the network thread. The message is appended with colour markup: white for the local
	 * player, green for allies and red for enemies.
	 */
	public void addChatMessage(final Hero sender, final String responseMessage) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				String color = "WHITE";
				if (sender != Game.player) {
					if (sender.team.isOnTheSameAllianceAs(Game.player.team)) {
						color = "GREEN";
					} else {
						color = "RED";
					}
				}
				
				chatLabel.setText(chatLabel.getText()
						+ Utils.getDate() + " - [" + color + "]" + sender.getHeroBean().getName() + "[] (" + sender.playerName + "): " + responseMessage + "\n");
				chatPane.layout();
				chatPane.setScrollPercentY(100);
				chatPane.setVisible(true);
				chatPane.clearActions();
				// Each message restarts a 10-second timer that hides the pane. Opening the chat
				// field cancels it.
				chatPane.addAction(Actions.delay(10, Actions.visible(false)));
				
				if (sender.isAlive()) {
					sender.addText(responseMessage);
				}
			}
		});
	}

	/**
	 * Sets the Merchant prototype cost to 15000 for upgrade level 1 and to 10000 otherwise. The
	 * BLUE faction pays 10% more, for example 16500 instead of 15000.
	 */
	public void updateStructuresPrice(int upgradeLevel) {
		if (upgradeLevel == 1) {
			for (Structure s : structureList) {
				if (s instanceof Merchant) {
					s.cost = 15000;
					if (Game.player.team.faction == Faction.BLUE) {
						s.cost *= 1.1f;
					}
				}
			}
		} else {
			for (Structure s : structureList) {
				if (s instanceof Merchant) {
					s.cost = 10000;
					if (Game.player.team.faction == Faction.BLUE) {
						s.cost *= 1.1f;
					}
				}
			}
		}
	}

	/**
	 * Completion is the cooldown fraction, turned into a sweep angle: 0.25 gives 90 degrees. At 0
	 * or at 1 and above the overlay and the number are hidden.
	 */
	public void setActiveSkillRadialSpritePercent(float completion) {
		float angle = 360 * completion;

		activeSkillCooldown.setText(Integer.toString((int) Game.player.getActiveSkillCurrentCooldown()));

		if (completion >= 1 || completion == 0) {
			activeSkillProgressImage.setVisible(false);
			activeSkillCooldown.setVisible(false);
		} else {
			activeSkillProgressImage.setVisible(true);
			activeSkillCooldown.setVisible(true);
			activeSkillRadialSprite.setAngle(angle);
			activeSkillCooldown.setVisible(true);
		}
	}

	/**
	 * Shows the first el segments and hides the rest. For example, 2 shows els[0] and els[1].
	 * Values of 3 or more show all three.
	 */
	public void updateEl(int el) {
		for (int i = 0; i < els.length; i++) {
			els[i].setVisible(i < el);
		}
	}
}
