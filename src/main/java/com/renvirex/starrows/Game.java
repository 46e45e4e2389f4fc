/*
 * Runs one match as a libGDX Screen. The constructor either builds a new world or restores the
 * quicksave. Each frame, render first calls gameLoopHandler, which caps the frame time offline and
 * calls update. update eases the zoom, moves the camera and ticks entities, AI and events. render
 * then calls draw for the world layers inside a scissor that matches the zoomed view, adds GUI,
 * tints and end-of-match text, and can return to the menu. Match state is kept in static fields
 * that other classes read through Game, and the constructor overwrites most of them, so the newest
 * Game defines the running match.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.HeroAI;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.KingFactory;
import com.renvirex.starrows.entity.Lanaya;
import com.renvirex.starrows.entity.Player;
import com.renvirex.starrows.entity.SoldierBasic;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.Spirit;
import com.renvirex.starrows.entity.dot.CircleBurst;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Team.TYPE;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.graphics.ParticleManager;
import com.renvirex.starrows.gui.CharacterLabelHandler;
import com.renvirex.starrows.gui.GameGUI;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.sound.SoundManager;
import com.renvirex.starrows.structure.StrategicMap;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.IngameInputProcessor;
import com.renvirex.starrows.utils.ObjectHandler;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Game implements Screen, Renderable {
	/**
	 * Colour overlays passed to addTint; the alpha sets how strongly each one darkens or hues the
	 * whole map.
	 */
	public static final Color DARK_TRANSPARENT = new Color(0, 0, 0, 0.5f);
	public static final Color THUNDER_TINT = new Color(1, 1, 1, 0.8f);
	public static final Color FINAL_TINT = new Color(0.33f, 0, 0, 0.3f);
	public static final Color RAIN_TINT = new Color(0, 0, 0.35f,0.4f);
	public static final Color TIME_STOP = new Color(0.3f, 0, 0.7f, 0.5f);
	public static final Color FROST = new Color(1,1,1,0.25f);
	/**
	 * Upper bound for the offline step: a 0.5 s frame gap is simulated as a single 0.08 s update.
	 */
	private static final float MINIMUM_INTERVAL = 0.08f;
	/**
	 * Zoom changes by 1.5 units per second, so easing from 1.0 to 2.0 takes about 0.67 s.
	 */
	private static final float ZOOM_FACTOR = 1.5f;
	/**
	 * During a cutscene entities advance with delta divided by 50, so one real second moves the
	 * world by 0.02 s.
	 */
	public static final int CUTSCENE_SLOWDOWN = 50;
	/**
	 * Current camera zoom; update moves it linearly toward zoomNext and copies it into
	 * camera.zoom.
	 */
	public static float zoomLevel;
	public static OrthographicCamera camera;
	public static King lastDeadKing = null;
	public static float receivedDeltaTime = 0;
	public static boolean isAboutToEnd;
	private SpriteBatch batch;
	private ShapeRenderer shapeRenderer;
	public static Map map;
	public static Player player;
	public static ObjectHandler entityHandler;
	public static CharacterLabelHandler messageHandler;
	private static GameGUI gameGUI;
	private static Construction construction;
	public static ParticleManager particleManager;
	public static short difficulty;
	public static Array<HeroAI> heroAIs;
	public static Teams teams;
	public static Team playerDefaultTeam;
	/**
	 * Target the camera eases toward whenever it is not locked onto the player (construction,
	 * blink, cutscene, death or match end).
	 */
	public static Vector3 cameraPositionSwitch;
	/**
	 * Interpolation progress toward cameraPositionSwitch; it grows by delta each update and is
	 * clamped at 1, which ends a blink.
	 */
	public static float cameraDelta;
	private static boolean constructionMode = false, pauseMode = false;
	public static float zoomNext;
	public static Lanaya lanaya;
	public static boolean victory, defeat;
	/**
	 * Seconds since victory or defeat; past 10 the match closes and the menu is shown.
	 */
	private float backToMenu = 0;
	private static MainState mainState;
	/**
	 * Width in pixels of the screen-edge zones that pan the camera, set to a sixth of the screen
	 * width in resize.
	 */
	private int margin;
	private static boolean isBenchmark = false;
	/**
	 * Simulated match time; it only grows while the world ticks, and the benchmark ends once it
	 * passes BENCHMARK_DURATION.
	 */
	public static float timer;
	/**
	 * One frames-per-second sample per benchmark update, averaged by victoryConditions.
	 */
	private Array<Integer> fps;
	private long benchmarkScore;
	private float benchmarkResult;
	public static final int BENCHMARK_DURATION = 115;
	boolean startBenchmarking;
	/**
	 * Seconds until the next lightning flash; it counts down in render only on THUNDER maps, and
	 * thunderDuration counts down once it reaches zero.
	 */
	private float nextThunderTime;
	private float thunderDuration;
	private boolean thunderTriggered, customRules;
	private static boolean isLevel11DarkMesmer;
	/**
	 * Screen-space clip rectangle derived from clipBound in draw.
	 */
	private Rectangle scissor;
	/**
	 * World-space rectangle of what the zoomed camera shows, rebuilt by each draw; render also
	 * uses it to skip structure GUIs that are off screen.
	 */
	public static Rectangle clipBound;
	
	//MP
	public static IngameInputProcessor inputProcessor;
	//control
	public static boolean isOnline;
	public static short nbPlayer;
	
	//camera animation
	private static boolean blinking;
	/**
	 * Set together with blinking so the next update restarts cameraDelta at 0 for a fresh ease.
	 */
	private static boolean justBlinked;
	private static Vector2 cameraPosition;
	/**
	 * Point a cutscene looks at; update overwrites it in place with the camera position computed
	 * from it.
	 */
	private static Vector2 cutscene;
	private static float cutsceneTimer;
	//minimap
	private float eachSecondsTimer = 0;
	//cloud
	private float xClouds = 0;
	/**
	 * While true, render skips the game loop and only draws; it starts true for every online
	 * match.
	 */
	public static boolean synchronizing;
	public static String synchronizeText;
	public static Array<Event> events;
	/**
	 * Reused result buffer of getCloseCollisions, cleared on each call, so callers must finish
	 * with one result before asking again.
	 */
	private static Array<Rectangle> closeCollisions;
	/**
	 * Reused result buffer of findCloseCharacters, with the same reuse rule as closeCollisions.
	 */
	private static Array<Character> close;
	
	//CONSTRUCTORS
	
	public Game(){}

	/**
	 * Builds the match. A null map bean, a difficulty of -1 and an existing save file together
	 * mean the quicksave is restored instead of a new game being set up.
	 */
	public Game(MainState mainState, final boolean isBenchmark, final MapBean mb, final MapBean.Weather weather, Array<Team> teams, final short overalldifficulty, StartTheGamePacket startTheGamePacket, boolean customRules){
		closeCollisions = new Array<Rectangle>(32);
		
		Game.receivedDeltaTime = 0;
	
		Game.lanaya = null;
		
		//initGame = true means a new game, false means the quicksave is loaded
		boolean initGame = !(mb == null && overalldifficulty == -1 && Gdx.files.local(Const.SAVE_FILE).exists());
		
		// The camera starts with a one-to-one viewport of the window; zoom is applied later
		// through zoomLevel.
		Game.camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Game.camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		SoldierFactory.random = new Random();
		// Any online match counts as custom rules, which changes the victory text and skips
		// unlocking difficulties.
		this.customRules = customRules || startTheGamePacket != null;
		Game.heroAIs = new Array<HeroAI>();
		Game.lastDeadKing = null;
		Game.cameraPositionSwitch = new Vector3();
		Game.cutsceneTimer = 0;
		Game.cameraDelta = 0;
		this.setNextThunderTime();
		Game.blinking = false;
		Game.justBlinked = false;
		Game.cameraPosition = new Vector2();
		Game.isOnline = startTheGamePacket != null;
		synchronizing = isOnline;
		Game.nbPlayer = 0;
		Game.timer = 0;
		startBenchmarking = false;
		
		Game.mainState = mainState;
		Game.victory = false;
		Game.defeat = false;
		Game.isBenchmark = isBenchmark;
		Game.difficulty = overalldifficulty;
		if(customRules)
			difficulty = 5;
		if(isOnline)
			difficulty = 5;
		this.batch = new SpriteBatch();
			
		this.shapeRenderer = new ShapeRenderer();
		// Resets zoom and the mode and end flags before any later step reads them.
		this.initGlob();
		
		Game.particleManager = new ParticleManager();
		events = new Array<Event>();
		
		if(initGame){
			Game.isAboutToEnd = false;
			Game.teams = new Teams(teams);
			Game.map = new Map(mb, weather, Game.camera);
		}
		else {
			// The restore path reads Game.teams, Game.map and Game.entityHandler right after this
			// call, so loadLastGame has to set them.
			Utils.loadLastGame(camera);
			// Rebuilds the local team list from the restored teams so the rest of the constructor
			// works the same on both paths.
			teams = new Array<Team>();
			for(Team team : Game.teams)
				teams.add(team);
		}
		// The first team in the list is the player's default team in both paths.
		Game.playerDefaultTeam = teams.get(0);
		Game.particleManager.loadMapEffects();
		
		Vector2 kingPosition = teams.get(0).kingPosition.cpy();
		Vector2 playerStartingPosition = new Vector2(Game.map.width/2,Game.map.height/2); //middle of the map
		// Example: king at (100,100) on a 1000x1000 map. The direction to the centre (500,500) is
		// (400,400), which normalises to (0.707,0.707); scaled by 30 and added back, it gives a
		// start of about (121,121).
		playerStartingPosition.sub(kingPosition).nor().scl(30).add(kingPosition); //positionned 30px from the king, towards the middle
		
		if(initGame){//if it's a new game
			Game.entityHandler = new ObjectHandler(Game.map);
			if(!isOnline) {
				teams.get(0).color = Color.WHITE;
				// Offline, the player always commands team 0 and uses that team's commander bean;
				// online players are created further down.
				Game.player = new Player(playerStartingPosition, teams.get(0).commanderBean, teams.get(0));
			}
		}
		else{////Rebuild the map from savegame data
			// Saved characters lack sprites and owner links, so these are rebuilt here; heroes are
			// handled in the loop below.
			for(Character c : Game.entityHandler.characterList){
				if(!(c instanceof Hero)){
					c.loadAtlasIntoSprite();
					c.getBow().loadTransient();
					c.getBow().setOwner(c);
					c.stats.setOwner(c);
				}
			}
			// Per-team structure lists are rebuilt from scratch; a structure whose team has no
			// entry is still built but left out of these lists.
			Game.entityHandler.structuresByTeam = new ObjectMap<Team, Array<Structure>>();
			for(Team t : Game.teams)
				Game.entityHandler.structuresByTeam.put(t, new Array<Structure>());
			for(Structure s : Game.entityHandler.structureList){
				// onBuild gets true here on restore and false for fresh structures further down.
				s.onBuild(true);
				Game.map.addStructureCollision(s);
				Array<Structure> teamStructures = Game.entityHandler.structuresByTeam.get(s.team);
				if(teamStructures != null)
					teamStructures.add(s);
			}

			for(Hero h : Game.entityHandler.heroList){
				h.getBow().loadTransient(); //set the bow transient
				h.getBow().setOwner(h);
				// The restored player is found again among the heroes rather than created anew.
				if(h instanceof Player)
					Game.player = (Player) h; //select player controlled
				h.loadAtlasIntoSprite(); //set the hero transient
				h.stats.setOwner(h);
				
				// Replays the passive effect once per level past the first: evolution level 3
				// gives 2 plays.
				if(h.getHeroBean().getId() == HeroBean.Hero.VALKYRIE){
					for(int i = 1; i < h.getEvolutionLevel(); i++)
						particleManager.playValkyriePassive(h);
				}
				else if(h.getHeroBean().getId() == HeroBean.Hero.DARKMAGE){
					for(int i = 1; i < h.getLevel(); i++)
						particleManager.playDarkness(h);
				}
			}
			// Projectiles, spirits and bursts are restored after characters and structures, since
			// they are looked up in the same handler.
			Game.entityHandler.loadTransient(Game.map);
			for(Structure s : Game.entityHandler.structureList)
				s.loadTransient();
			
			for(Entity e : Game.entityHandler.entities){
				if(e instanceof Projectile){
					((Projectile)e).loadTransient();
				}
				else if(e instanceof Spirit){
					((Spirit)e).loadTransient();
				}
				else if (e instanceof CircleBurst){
					((CircleBurst)e).loadTransient();
				}
			}
		}
	
		// Created after the entities exist but before the GUI that shows their messages.
		Game.messageHandler = new CharacterLabelHandler();
		//in a new game the player is not yet in the entityHandler
		if((initGame && Game.player != null) && !isOnline)
			Game.entityHandler.add(Game.player);
		
		Game.construction = new Construction(Game.map);
		
		////ONLINE////
		if(isOnline){
			// Online every team starts without a faction.
			for(Team team : teams){
				team.faction = Faction.NONE;
			}
			ArrayList<PlayerInRoomBean> playersInRoom = Client.getInstance().currentRoom.playersInRoom;
			Game.nbPlayer = (short)playersInRoom.size();
			Team playerTeam;
			for(int i = 0; i < playersInRoom.size(); i++){
				PlayerInRoomBean player = playersInRoom.get(i);
				Team team = Game.teams.getById(player.teamId);
				if(team != null)
					team.faction = Faction.NONE;
				
				// Only the local client's entry becomes the controllable Player, placed on its
				// team's king position with the hero picked by index.
				if(player.id == Client.getInstance().client.getID()){
					playerTeam = Game.teams.getById(player.teamId);

					if(playerTeam != null){
						Game.player = new Player(playerTeam.kingPosition.cpy(), BeansLists.getInstance().heroBeanList.get(player.playerBeanIndex), team, player.id, player.name);
					} else {
						// When the team id is not found, the player still gets a hero at (100,100)
						// on a new team with id -1, so later code that reads player.team has a
						// value.
						Game.player = new Player(new Vector2(100,100), BeansLists.getInstance().heroBeanList.first(), new Team(-1));
					}
					Game.entityHandler.add(Game.player);
				} else {//if the other player, create hero on the map with the changes made
					// Remote players with team id -1 get no hero on the map.
					if(player.teamId != -1){
						Game.entityHandler.add(new Hero(Game.teams.getById(player.teamId).kingPosition.cpy(), team, BeansLists.getInstance().heroBeanList.get(player.playerBeanIndex), player.id, player.name));
						//Placed on the related team kingPos
					}
				}
			}
		}
		////END ONLINE////
		
		for(Team team : teams){
			// we close the team if they didn't joined the MP Lobby / or when a team is defined without commander
			if((team.getType() == TYPE.OPEN && (team.getHeroCommander() == null || (!isOnline && team != Game.player.team))) 
					|| team.getType() == TYPE.CLOSED){//if the team is close from the beginning
				// Closed teams count as defeated from the start. Offline, every OPEN team other
				// than the player's is closed, and so is any open team without a commander.
				team.setType(TYPE.CLOSED);
				team.isDefeated = true;
			}
			// Team colours are relative to the local player: white for its own team, green for
			// allies, red for everyone else.
			if(team == Game.player.team)
				team.color = Color.WHITE;
			else
				if(team.isOnTheSameAllianceAs(Game.player.team))
					team.color = Color.GREEN;
				else
					team.color = Color.RED;	
		}
		
		//INITIALIZE THE GUI
		Game.gameGUI = new GameGUI();
		if(!initGame){
			Game.gameGUI.onLoad();
			//Add a button to every building of the player's team 
			for(Structure s : Game.entityHandler.structureList){
				if(s.team == player.team)
					s.addButton();
			}
			// heroAIs was emptied earlier in the constructor, so on restore it is refilled from
			// the commanders of AI teams.
			for(Team t : teams){
				if(t.isAi())
					heroAIs.add((HeroAI) t.getHeroCommander());
			}
			isLevel11DarkMesmer = Game.difficulty == 11 && player.getHeroBean().getId() == HeroBean.Hero.DARKMESMER && !isOnline;
		}
		
		if(initGame){
			if(isBenchmark){
				this.activateBenchmarkMode();
			}
			else {
				// Below difficulty 10, structures whose AIBean has baseTime 0 are placed at start
				// for human, non-closed teams. AI teams place their own through AIBase.
				if(Game.difficulty < 10){
					//structure are built/created at the beginning of the game
					for(AIBean aIBean : AIBean.loadBeans(Game.map.mapBean)){
						// Team ids are looked up as the bean's team number plus one.
						Team aibeanTeam = Game.teams.getById(aIBean.team + 1);
						// AI teams get theirs from their AIBase, which builds its due entries itself.
						if(aIBean.baseTime == 0 && aibeanTeam.getType() != TYPE.CLOSED && !aibeanTeam.isAi()){//if the team is closed, there is no point in spawning anything with it
							Structure s = aIBean.structure;
							s.move(aIBean.x, aIBean.y, false);
							s.setTeam(aibeanTeam);
							// Online, only the host announces each structure through a packet, and
							// a client that is not the host places nothing here.
							if(isOnline && isHost()){
								Client.getInstance().sendStructureCreationPacket(s, s.getCenterPosition());
								if(s.team ==player.team)
									s.addButton();
							}
							else if(!isOnline){
								s.onBuild(false);
								if(s.team == player.getTeam())
									s.addButton();
							}
						}
					}
				}
			}
			
			//On y crée un HeroAI pour les teams concernées
			for(Team t : teams){
				if(t.isAi()){
					// Each AI team gets a commander hero placed on its king, and that hero is
					// tracked in both heroAIs and the entity handler.
					HeroAI hero = new HeroAI(t.kingPosition.cpy(), t, t.commanderBean, t.id);
					if(isOnline) hero.playerName = "Bot [" + t.AILevel + "]";//let us distinguish bot from players
					// AI levels 1 and 2 lose a third of their attack range and keep 33% of their
					// health. For example, attack 30–60 becomes 20–40 and 300 hp becomes 99.
					if(t.AILevel < 3){//Debuff au niveau de diff 1 et 2
						hero.getBow().addAttackMinMax(-hero.getBow().attackMin/3, -hero.getBow().attackMax/3);
						hero.stats.hpMax *= 0.33f; hero.stats.hpCur *= 0.33f;
					}
					heroAIs.add(hero);
					entityHandler.add(hero);
				}
			}
			if(isBenchmark){
				// The benchmark adds an extra team-1 hero that is not put in heroAIs.
				HeroAI enemyHero = new HeroAI(teams.get(1).kingPosition.cpy(), teams.get(1), BeansLists.getInstance().heroBeanList.first(), teams.get(1).id);
				entityHandler.add(enemyHero);
			}
			
		
			//LVL 11 mode
			isLevel11DarkMesmer = Game.difficulty == 11 && player.getHeroBean().getId() == HeroBean.Hero.DARKMESMER && !isOnline;
		
			for(Team team : teams){
				// Each team gets a king, including closed teams, whose king dies at once but stays
				// in the handler.
				King king = KingFactory.createKing(team);
				if(team.getType() == TYPE.CLOSED)
					king.die();
				entityHandler.add(king);	
			}
			
			//For difficulties below 5 and difficulty 11, spawn a Lanaya character.
			//Unless the player's heroBean is the DarkMesmer
			if((Game.difficulty < 5 || Game.difficulty == 11) && !isOnline && player.getHeroBean().getId() != HeroBean.Hero.DARKMESMER){
				player.lookRight();
				// Lanaya spawns 50 px to the right of the player, who is turned to face her; the
				// last argument is false only at difficulty 11.
				lanaya = new Lanaya(player.getPosition().cpy().add(50, 0), player.team, Game.difficulty != 11); 
				Game.entityHandler.add(lanaya);
			}
			
			if(isLevel11DarkMesmer()){
				int teamIndex = 1;
				// On four-player maps team index 3 gets the boss commander instead of index 1.
				if(map.mapBean.getPlayerMaps().length == 4) //four-player maps
					teamIndex = 3;
				Team t = teams.get(teamIndex);
				
				// The chosen team's commander becomes the Great Mesmer and gets 10 defenders at
				// its king, while the player starts with 25000 gold.
				t.getHeroCommander().turnIntoGreatMesmer();
				teams.get(0).king.hasSaidKing = true;
				player.gold = 25000;
				for(short i = 0; i < 10; i++)
					SoldierFactory.createDefender(t.kingPosition.cpy(), i, t);
				//Generate a very strong hero
				//With 10 units around
			}
			
			//BenchMarkMode Initialization
			if(isBenchmark){
				// The benchmark reopens every team, including closed ones, so all of them fight.
				for(Team team : teams){
					team.isDefeated = false;
				}
				fps = new Array<Integer>();
				// The benchmark camera starts at y = 0 and update pans it upward.
				camera.position.y = 0;
				camera.update();
				startBenchmarking = true;
			}
		} 
		
		// Prices and the upgrade display follow the player team's upgrade level, with the
		// displayed level one higher than the stored one.
		Game.getGameGUI().updateStructuresPrice(player.team.upgradeLevel);
		Game.getGameGUI().updateEl(player.team.upgradeLevel + 1);
		scissor = new Rectangle();
		clipBound = new Rectangle();
		
		//Fire a new music
		MainState.getSoundManager().loadIngameMusic();
		if(!initGame && isLevel11DarkMesmer()){
			for(Hero h : Game.entityHandler.heroList){
				if(h.getHeroBean().getId() == HeroBean.Hero.GODRIK)
					Game.getSoundManager().playLegendaryDivineArcherTheme();
			}
		}
			
		//Load AI 
		for(Team team: teams){
			// A new game creates a fresh AIBase for each AI team; a restored one re-links the
			// saved AI instead.
			if(team.isAi()){
				if(initGame)
					team.ai = new AIBase(team);
				else
					team.ai.loadTransient();
			}
		}
		
		inputProcessor = new IngameInputProcessor();
		
		// Online, the server is told this client finished loading; nothing in Game clears
		// synchronizing, so until it is cleared elsewhere only drawing runs.
		if(synchronizing)
			Client.getInstance().sendLoaded();
	}
	
	/**
	 * Sets up a fixed scene. The player is moved to (522,652), the team-1 commander is killed with
	 * a respawn time of -9999999, and the player's team gains two upgrade levels. Three enemy
	 * soldiers then appear 50 px to the right at vertical offsets +20, 0 and -20, all walking to
	 * the player's position.
	 */
	public static void spawnDemo(){
		player.getPosition().set(522,652);
		player.stopAutoMoving();
		final Team enemyTeam = Game.teams.get(1);
		Game.teams.get(1).getHeroCommander().die();
		Game.teams.get(1).getHeroCommander().respawnTime = -9_999_999;
		Game.teams.get(0).upgradeLevel++;
		Game.player.levelUpMerchant();
		Game.teams.get(0).upgradeLevel++;
		Game.player.levelUpMerchant();
		Game.player.lookRight();
		
		SoldierBasic sb1 = new SoldierBasic(player.getPosition().cpy().add(50,20),enemyTeam);
		sb1.setDestination(player.getPosition().cpy());
		SoldierBasic sb2 = new SoldierBasic(player.getPosition().cpy().add(50,0),enemyTeam);
		sb2.setDestination(player.getPosition().cpy());
		SoldierBasic sb3 = new SoldierBasic(player.getPosition().cpy().add(50,-20),enemyTeam);
		sb3.setDestination(player.getPosition().cpy());
		entityHandler.add(sb1);
		entityHandler.add(sb2);
		entityHandler.add(sb3);
	}
	
	public static boolean isLevel11DarkMesmer(){
		
		return isLevel11DarkMesmer;
	}
	
	/** DISPOSE **/
	@Override
	public void dispose(){
		batch.dispose();
		gameGUI.dispose();
		shapeRenderer.dispose();
		particleManager.dispose();
		map.dispose();
	}
	
	/**
	 * Defers dispose to the render thread. Because map is static, the runnable first checks that
	 * no newer match has replaced it, so a later Game's resources are not freed by mistake.
	 */
	public void release(){
		final Map releasedMap = map;
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run(){
				if(Game.map != releasedMap)return;
				Game.this.dispose();
				map = null;
			}});
	}
	
	public static boolean isHost(){
		return MultiplayerRoomLobby.isHost;
	}
	
	/** UPDATE **/
	private void update(float delta){	
		
		//Zoom Level
		
		if(zoomLevel < zoomNext){
			// Linear easing clamped so it never overshoots: zoom 1.0 toward 1.1 with delta 0.1
			// would reach 1.15 and is cut to 1.1.
			zoomLevel +=  ZOOM_FACTOR * delta;
			if(zoomLevel > zoomNext)
				zoomLevel = zoomNext;
		}
		else
			if(zoomLevel > zoomNext){
				zoomLevel -= ZOOM_FACTOR * delta;
				if(zoomLevel < zoomNext)
					zoomLevel = zoomNext;
			}
		camera.zoom = zoomLevel;
		
		if(!isBenchmark){
			// The camera is driven by cameraPositionSwitch in construction mode, while the player
			// is dead, at match end, during a blink or during a cutscene; otherwise it snaps to
			// the player.
			if((constructionMode || !player.isAlive() || victory || defeat || blinking || isCutscene())){
				if((!victory && !defeat)){
					// Outside construction mode, a blink re-targets the player's current centre on
					// every update so the camera chases a moving player.
					if(blinking && !constructionMode){
						Utils.computeCameraPosition(player.getCenterPosition(), cameraPosition);
						Game.cameraPositionSwitch.x = cameraPosition.x;
						Game.cameraPositionSwitch.y = cameraPosition.y;
					}
				}
				else {
					//follow the last dead king
					Game.cameraPositionSwitch.x = lastDeadKing.getPosition().x;
					Game.cameraPositionSwitch.y = lastDeadKing.getPosition().y;
				}
				if(justBlinked && !constructionMode){
					justBlinked = false;
					Game.cameraDelta = 0;
				}
				// Each step interpolates from the current position with pow2, so motion speeds up
				// as cameraDelta grows. At cameraDelta 1 the camera lands exactly on the target
				// and the blink ends.
				if(!(camera.position.y == Game.cameraPositionSwitch.y && camera.position.x == Game.cameraPositionSwitch.x)){
					Game.cameraDelta += delta;
					if(Game.cameraDelta >= 1){
						Game.cameraDelta = 1;
						blinking = false;
					}
					if(Game.camera.position.x != Game.cameraPositionSwitch.x)
						Game.camera.position.x = Interpolation.pow2.apply(Game.camera.position.x, Game.cameraPositionSwitch.x, Game.cameraDelta);
					if(Game.camera.position.y != Game.cameraPositionSwitch.y)
						Game.camera.position.y = Interpolation.pow2.apply(Game.camera.position.y, Game.cameraPositionSwitch.y, Game.cameraDelta);
				}
				//camera moving
				if(Gdx.input.isTouched() && !gameGUI.isTouchingButton() && (construction.hasSelectedStructure() || ( !player.isAlive() && player.respawnTime > 2))){//
					// 200 world pixels per second of panning.
					float speed = Gdx.graphics.getDeltaTime() * (200); 
					Vector2 cameraVelocity = new Vector2(); 
					if(Gdx.input.getX() < margin){ 
						cameraVelocity.x = -speed; 
					} else if(Gdx.input.getX() > Gdx.graphics.getWidth() - margin){	
						cameraVelocity.x = speed;
					}
					// Screen y grows downward, so touching the top margin moves the camera up.
					if(Gdx.input.getY() < margin){ 
						cameraVelocity.y = speed; 
					} else if(Gdx.input.getY() > Gdx.graphics.getHeight() - margin){ 
						cameraVelocity.y = -speed;
					} 
					//Will only move if the new position stays inside the team's base area
					if(!player.team.base.contains(camera.position.x+Global.width/2*zoomLevel, camera.position.y+Global.height/2*zoomLevel)){
						cameraPositionSwitch.x = player.team.base.x + player.team.base.width/2;
						cameraPositionSwitch.y = player.team.base.y + player.team.base.height/2;
					}else{
						// A horizontal step is only taken if both the new right edge and the new
						// left edge stay inside the base, or the step moves away from the side
						// that would leave it. The vertical check below works the same way.
						if(player.team.base.contains(cameraPositionSwitch.x + cameraVelocity.x +Global.width/2*zoomLevel,cameraPositionSwitch.y) || cameraVelocity.x < 0){
							if(player.team.base.contains(camera.position.x+cameraVelocity.x-Global.width/2*zoomLevel,cameraPositionSwitch.y) || cameraVelocity.x > 0)
								cameraPositionSwitch.x += cameraVelocity.x;
						}
						if(player.team.base.contains(cameraPositionSwitch.x,cameraPositionSwitch.y +cameraVelocity.y+Global.height/2*zoomLevel) || cameraVelocity.y < 0){
							if(player.team.base.contains(cameraPositionSwitch.x,camera.position.y+cameraVelocity.y-Global.height/2*zoomLevel) || cameraVelocity.y > 0)
								cameraPositionSwitch.y += cameraVelocity.y;
						}
					}
				}
			}
			else {
				//follow the player
				Utils.computeCameraPosition(player.getCenterPosition(), cameraPosition);
				camera.position.x = cameraPosition.x;
				camera.position.y = cameraPosition.y;
			}
		}
		else {
			if(!isBenchmarkOver()){
				if(startBenchmarking){
					// Each benchmark update records one fps sample and raises the score, so the
					// score counts updates, which is four per frame.
					fps.add(Gdx.graphics.getFramesPerSecond());
					benchmarkScore++;
				}
				// The benchmark camera rises 20 px/s until 120 px below mid-height, then 3 px/s
				// until 50 px below 70% of the height.
				if(camera.position.y < (map.getHeight()/2)-120){
					camera.position.y += delta * 20;
				} else if (camera.position.y < map.getHeight() * 0.7f - 50){
					camera.position.y += delta * 3;
				}
				camera.position.x = map.getWidth()/2f;
			} else {
				// After the benchmark only the matrices are refreshed, and the early return stops
				// all ticking.
				camera.update();
				batch.setProjectionMatrix(camera.combined);
				shapeRenderer.setProjectionMatrix(camera.combined);
				return;
			}
		}
	
		camera.update();
		eachSecondsTimer += delta;
		// The strategic minimap image is redrawn at most once every 0.75 s rather than every
		// update.
		if(eachSecondsTimer > 0.75f){
			eachSecondsTimer = 0;
			StrategicMap.updatePixmap();
		}
		batch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);  
		inputProcessor.timeSinceTouchDown += delta;
		if(!victory && !defeat){
			
			//animated overlay handle by the GUI's logic
			gameGUI.update(delta);
			construction.update(delta);//Update the Construction Manager
			// Offline, construction mode, pause or a cutscene freezes the world; online the world
			// keeps ticking whatever the local mode.
			if( !((constructionMode || pauseMode || isCutscene()) && !isOnline)){
				//Update the Entity Handler
				timer += delta;
				if(isOnline)
					Client.getInstance().sendGoldIfChanged(delta);
				entityHandler.update(delta);
				//Update AI
				if(!isOnline || isHost()){
					for(Team team: teams){
						if(team.isAi() && !team.isDefeated)
							team.ai.update(delta);
					}
				}
				for(Hero hero : entityHandler.heroList){
					hero.updateCooldowns(delta);
				}
				// An event's action runs once its elapsed time passes its timer, after which it is
				// removed through the iterator so the loop goes on over the rest.
				Iterator<Event> eventIterator = events.iterator();
				while(eventIterator.hasNext()){
					Event event = eventIterator.next();
					event.timeElapsed += delta;
					if(event.timeElapsed > event.timer){
						event.action();
						eventIterator.remove();
					}
				}
			}
			else if(isCutscene()){
				// A cutscene keeps the world moving at one fiftieth of real speed.
				entityHandler.update(delta / CUTSCENE_SLOWDOWN);
				// When the cutscene time runs out, a blink brings the camera back to the player.
				if(cutsceneTimer <= 0){
					blinking = true;
					//move camera back to the player's position
					Utils.computeCameraPosition(player.getCenterPosition(), cameraPosition);
					cameraPositionSwitch.x = cameraPosition.x;
					cameraPositionSwitch.y = cameraPosition.y;
				}
				else{
					// Converts the cutscene point into a camera position and writes the result
					// back into Game.cutscene itself.
					Utils.computeCameraPosition(Game.cutscene, Game.cutscene);
					cameraPositionSwitch.x = Game.cutscene.x;
					cameraPositionSwitch.y = Game.cutscene.y;
				}
				cutsceneTimer -= delta;
			}
			
			messageHandler.update(delta);
			if(Game.isBenchmarkMode() && Game.isBenchmarkOver())
				Game.getSoundManager().playVictory();
		}
	}
	
	@Override
	public void draw(SpriteBatch batch){
		// Example: a camera at (400,300) with a 480x800 viewport and zoom 1.5 sees x from 40, y
		// from -300, width 720 and height 1200.
		float visionX = camera.position.x - camera.viewportWidth/2 * zoomLevel;
		float visionY = camera.position.y - camera.viewportHeight/2 * zoomLevel;
		float visionW = camera.viewportWidth * zoomLevel; 
		float visionH = camera.viewportHeight * zoomLevel; 
		clipBound.set(visionX,visionY,visionW,visionH);
		// Everything drawn until popScissors is clipped to the visible area.
		ScissorStack.calculateScissors(camera, batch.getTransformMatrix(), clipBound, scissor);		
		ScissorStack.pushScissors(scissor);
		
		camera.update();
		
		//DRAW THE MAP / AKA THE GROUND ONLY
		map.draw(0,camera);
		
		//DRAW SHADOW
		if(Save.getInstance().graphics != Save.Graphics.LOW){
			batch.begin();
			for(Character character : entityHandler.characterList){
				character.drawShadow(batch);
			}
			for(Structure structure : entityHandler.structureList){
				structure.drawShadow(batch);
			}
			// to draw the range indicator
			Texture circle_range = Ressources.INSTANCE.circleRange;
			for(Team t : teams)
				if(t.king != null && t.king.isAlive() && !t.isOnTheSameAllianceAs(Game.player.team)){
					King king = t.king;
					batch.setColor(Colors.HALF_TRANSPARENT);
					if(king.getChased() == Game.player && king.isInRangeToAttack(Game.player))
						batch.setColor(Color.RED);
					// Diameter plus 32 px, drawn centred on the king: radius 100 gives a 232 px
					// square.
					float size = king.getRange().radius * 2 + 32;
					batch.draw(circle_range,king.getCenterPosition().x - size/2, king.getCenterPosition().y - size/2, size, size);
				}
			batch.setColor(Color.WHITE);
			batch.end();
		}
		//DRAW THE MAP LAYER 1
		map.draw(1,camera);
		
		//DRAW WATER REFLECTION
		if(Save.getInstance().graphics == Save.Graphics.VERY_HIGH){
			batch.begin();
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
			for(Entity ent : entityHandler.entities)
				ent.drawWaterReflection(batch);
			Gdx.gl.glDepthMask(false);
			Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
			batch.end();
			Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		}
		
		//DRAW THE HEALTH BARS
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		for(Character c : entityHandler.characterList){
			c.drawHealthBar(shapeRenderer);
		}
		shapeRenderer.end();

		// Both helpers below leave the batch begun, and the batch.end further down closes it.
		if(Save.getInstance().graphics == Save.Graphics.VERY_HIGH){
			drawWithAlphaBlend(batch);
		}
		else {
			drawWithoutAlphaBlend(batch);
		}
		construction.draw(batch);

		// Desert clouds scroll at 10 px/s and wrap once the offset passes twice the cloud texture
		// width.
		if(Save.getInstance().graphics != Save.Graphics.LOW && map.getWeather() == MapBean.Weather.DESERT){
			batch.setColor(Colors.DESERT);
			xClouds += Gdx.graphics.getDeltaTime() * 10;
			if(xClouds > Ressources.INSTANCE.clouds.getWidth()*2)
				xClouds = 0;
			batch.draw(Ressources.INSTANCE.clouds, 0, 0, (int)-xClouds, 0, Game.map.getWidth(), Game.map.getHeight()); 
			batch.setColor(Color.WHITE);
		}
		
		// Flushes queued sprites so particles drawn above really land on top of them.
		batch.flush();
		particleManager.drawAbove(batch);
		if(constructionMode && construction.hasSelectedStructure()) {
			map.drawConstructionMode(shapeRenderer);
		}
		
		batch.end(); //flush -> truly drawn
		ScissorStack.popScissors();
	}
	
	/**
	 * Draws the scene using alpha blend
	 * @param batch
	 */
	private void drawWithAlphaBlend(SpriteBatch batch){
		//WATER LAYER 2
		map.draw(2,camera);

		batch.begin();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		batch.setShader(MainState.getShaders().alphaShader);
		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
		// Hidden parts use the alpha shader under GL_EQUAL, then the shader is removed and normal
		// sprites use GL_LESS.
		entityHandler.drawHidden(batch);
		batch.setShader(null);
		Gdx.gl.glDepthFunc(GL20.GL_LESS);
		entityHandler.draw(batch);
		particleManager.draw(batch);
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthMask(false);
	}
	
	/**
	 * Draws the scene without alpha blend, the water layer is drawn over the entities
	 * @param batch
	 */
	private void drawWithoutAlphaBlend(SpriteBatch batch){
		// Entities go first and the water layer is painted over them; the batch is reopened at the
		// end for draw to close.
		batch.begin();
		entityHandler.draw(batch);
			
		if(Save.getInstance().graphics != Save.Graphics.LOW){
			particleManager.draw(batch);
		}
		batch.end(); 
		//water layer
		map.draw(2,camera);
		batch.begin();
	}
	
	@Override
	public void drawDebug(ShapeRenderer debugRenderer){
			map.drawDebug(debugRenderer);
			construction.drawDebug(debugRenderer);
			entityHandler.drawDebug(debugRenderer);
	}
	
	@Override
	public void resize(int width, int height){
		camera.setToOrtho(false,Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gameGUI.resize(width, height);
		// The target zoom is the computed base zoom divided by the saved zoom setting, and update
		// eases toward it instead of jumping.
		zoomNext = Global.computeZoom() / Save.getInstance().zoomValue;
		// Edge-pan zones are a sixth of the screen width, for example 80 px on a 480 px screen.
		margin = Gdx.graphics.getWidth() / 6;
	}
	
	@Override
	public void pause(){ // the game goes into the background
		// Going to the background pauses the match by firing the pause button's third listener as
		// if it had been toggled, after hiding structure buttons; any exception from that lookup
		// is ignored.
		if(gameGUI.getPauseButton() != null && !pauseMode && !isBenchmark){
			for(Structure s : Game.entityHandler.structureList){
				s.showButtons(false); // Hide the structures' buttons
			}
			//Triggers the pause toggler's listener
			try {
				ChangeListener pauseTogglerListener = (ChangeListener) gameGUI.getPauseButton().getListeners().get(2);
				pauseTogglerListener.changed(null, null);
			}
			catch(Exception ex){
			}
		}
	}
	@Override
	public void resume() { //the game is back in foreground
		Ressources.INSTANCE.load();
		// Resources are reloaded first. The pause toggle is only replayed when the match was
		// paused, which undoes what pause did.
		if((isPauseMode() || isOnline) && gameGUI.getPauseButton() != null && pauseMode && !isBenchmark){
			for(Structure s : Game.entityHandler.structureList){
				s.showButtons(true);
			}
			gameGUI.resume();
			try {
				ChangeListener pauseTogglerListener = (ChangeListener) gameGUI.getPauseButton().getListeners().get(2);
				pauseTogglerListener.changed(null, null);
			}
			catch(Exception ex){
			}
		}
		// Ends with pause mode cleared whichever branch ran.
		setPauseMode(false);
	}
	
	/** RENDER **/
	@Override
	public void render(float delta){
        // The viewport uses back-buffer pixels so high-density screens are covered fully.
        HdpiUtils.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glClearDepthf(1f);
	
		if(!synchronizing){
			this.gameLoopHandler(delta);
			
			if(isBenchmark){
				// The benchmark runs three extra game loops, giving four updates per frame.
				for(int i = 0; i < 3; i++)
					this.gameLoopHandler(delta);//The benchmark is executed 4 times per frame
			}
		}
		
		this.draw(batch);
		
		Ressources.INSTANCE.resetScale(true);
		
		
		batch.begin();
		gameGUI.getCursor().draw(batch, 1);
		batch.setColor(Color.WHITE);
		batch.end();
		
		// Those are not effected by zoom
		camera.zoom = 1;
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		for(Structure s : Game.entityHandler.structureList){
			if(s.getHitbox().overlaps(clipBound)){//only draw if on the screen
				//Draw the structure's gui
				s.drawGUI(batch, Ressources.INSTANCE.normalFontBordered, shapeRenderer);
			}
		}
	
		batch.begin();
		//Draw the names of the characters
		
		if(player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.TRUE_SIGHT){
			for(Character c : Game.entityHandler.characterList){
				c.drawGUI(batch, Ressources.INSTANCE.normalFontBordered);
			}
		}
		else {
			if(lanaya != null && lanaya.isAlive()){
				lanaya.drawGUI(batch, Ressources.INSTANCE.normalFontBordered);
			}
			for(Team t : teams){
				if(!t.isDefeated) t.king.drawGUI(batch, Ressources.INSTANCE.normalFontBordered);
			}
			for(Hero hero : Game.entityHandler.heroList){
				if(hero.isAlive()){
					hero.drawGUI(batch, Ressources.INSTANCE.normalFontBordered);
				}
			}
		}
		
		batch.end();
		//Draw on top of everything the texts of the characters
		messageHandler.draw(shapeRenderer, batch ,Ressources.INSTANCE.normalFont);
		
		//GUI STUFF
		camera.zoom = zoomLevel;
		camera.update();
		shapeRenderer.setProjectionMatrix(camera.combined);
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		gameGUI.getDamageList().render(batch);
		batch.end();
		
		Ressources.INSTANCE.resetScale(false);
		
		if(Gdx.input.isKeyPressed(Keys.ESCAPE))
			mainState.setScreen(MainState.STATE.MENU);
	
		// Tints stack in call order, each one blending over the ones before it.
		if(pauseMode)
			addTint(DARK_TRANSPARENT);
		
		if(gameGUI.chatPane != null && gameGUI.chatPane.getTouchable() == Touchable.enabled)
			addTint(DARK_TRANSPARENT);
		//Thunder Strikes
		
		if( map.getWeather() == MapBean.Weather.THUNDER){
			nextThunderTime -= delta;
			if(nextThunderTime <= 0){
				thunderDuration -= delta;
				if(thunderDuration <= 0){
					setNextThunderTime();
				}
			}
			// THUNDER maps keep the rain tint on at all times.
			addTint(RAIN_TINT);
		}
		
		if(nextThunderTime <= 0){
			// The thunder sound plays once per strike; thunderTriggered is reset by
			// setNextThunderTime.
			if(!thunderTriggered){
				getSoundManager().playThunder();
				thunderTriggered = true;
			}
			addTint(THUNDER_TINT);
		}
		else if(map.getWeather() == MapBean.Weather.SUNSET)
			addTint(FINAL_TINT);
		
		// Draws end-of-match text and may leave the match, so it runs after the world tints.
		victoryConditions(delta);

		for(HeroBean.ActiveSkill skill : Hero.getAllActiveSkillsBeingUsed()){
			if(skill == HeroBean.ActiveSkill.CHAOS)
				addTint(FINAL_TINT);
			else if (skill == HeroBean.ActiveSkill.TIME_STOP)
				addTint(TIME_STOP);
			else if (skill == HeroBean.ActiveSkill.BLIZZARD){
				addTint(FROST);
			}
		}
		
		if(synchronizing && synchronizeText != null){
			addTint(DARK_TRANSPARENT);
			batch.begin();
			Ressources.INSTANCE.normalFont.draw(batch, synchronizeText, camera.position.x - camera.viewportWidth/4*Utils.getWidthModifier()*camera.zoom, camera.position.y + camera.viewportHeight/8 * camera.zoom,camera.viewportWidth/2, 1, true);
			batch.end();
		}
		//Draw the GUI  
		if(!victory && !defeat && !synchronizing){
			gameGUI.render();

		}
		
		// The minimap scale depends on screen size: 18 / (960 / 480) gives 9 on a 960 px wide
		// screen.
		if((player.team.hasMap && !isConstructionMode()) || isBenchmark)
			StrategicMap.drawMap(batch, 0, 0, true, 18 / (Gdx.graphics.getWidth() / 480f) , 18 / (Gdx.graphics.getHeight() / 800f), true);

		//DEBUG only method
		if(Global.debugCharacterlist){
			batch.begin();
			Array<String> list = new Array<String>();
			String toDraw = "Character List ("+entityHandler.characterList.size()+"):";
			for(Character c : entityHandler.characterList){
				toDraw += "\n-" + c.getClass().getSimpleName() + " " + (c.getTeam() == player.team ? "A" : "E") + " " + c.id + " - " + c.stats.hpCur + "/" + c.stats.hpMax + "alive:" +  c.isAlive();
			}
			list.add(toDraw);
			
			for(int i = 0; i < list.size; i++){
				String s = list.get(i);
				Ressources.INSTANCE.normalFont.draw(batch,s,camera.position.x - camera.viewportWidth / 2 + i * 140,camera.position.y+camera.viewportHeight/2);
			}
			
			batch.end();
		}
	}
	
	private void gameLoopHandler(float delta){
		//caps the delta offline
		if(MINIMUM_INTERVAL < delta && !isOnline){
			delta = MINIMUM_INTERVAL;
		}
		this.update(delta);		
	}
	
	//RANDOMIZE THE ENVIRONMENT
	private void setNextThunderTime(){
		// A strike lasts 0.1–0.3 s and comes 3–25 s after the previous one.
		thunderDuration = MathUtils.random(0.1f,0.3f);
		nextThunderTime = MathUtils.random(3f, 25f);
		thunderTriggered = false;
	}
	
	public static boolean isBenchmarkOver(){
		return timer > BENCHMARK_DURATION;
	}
	protected void victoryConditions(float delta){
		if(isBenchmark){
			if(!isBenchmarkOver())
				return;
			
			// The average is computed once; a zero result means it has not been computed yet.
			if(benchmarkResult == 0){
				for(Integer i:fps)
					benchmarkResult += i;
				benchmarkResult /= fps.size;
			}
			addTint(DARK_TRANSPARENT);
			// setCameraForEnding begins the batch, so every branch ends it after drawing.
			setCameraForEnding();
			String s = "Benchmark successfully completed!\n\n"
					+ "Graphics: " + Save.getInstance().graphics.toString() + "\n"
					+ "Average FPS: " + benchmarkResult + "\n"
					+ "Score: " + benchmarkScore + "\n\n"
					+ "Nb: the result can vary between each tests.\n"
					+ "This is just to give a very rough idea of how the game will actually play.\n\n"
					+ "Tap the screen to go back to the main menu.";
			
			Ressources.INSTANCE.normalFont.draw(batch, s, 
					camera.position.x - camera.viewportWidth/4*Utils.getWidthModifier()*camera.zoom,
					camera.position.y + camera.viewportHeight/8 * camera.zoom,
					camera.viewportWidth/2, 1, true);
			batch.end();
			
		}
		else if(victory){
			addTint(DARK_TRANSPARENT);
			setCameraForEnding();
			
			String s;
			if(customRules){
				// With custom rules the message counts the enemy teams instead of naming a
				// difficulty.
				int nbEnemies = teams.countEnemyTeams(player.team);
				s = "You have defeated the ";
				if(nbEnemies == 1)
					s += "enemy!";
				else
					s += nbEnemies + " enemies!";
			}
			else{
				s = "Victory!\n"+"You've defeated the enemy king at difficulty "+Game.difficulty; 
				if(Game.isLevel11DarkMesmer())
					s += " bis"; 
				s += "!";
				// The unlock notice appears only when winning difficulty 10 on a map whose saved
				// best is below 10.
				if(Game.difficulty == 10 && Save.getInstance().getMaxDifficultyFromMap(map.mapBean)<10){
					s += "\n\nUnlocked Difficulty 11!";
				}
				if(Game.difficulty ==11){
					if(Game.isLevel11DarkMesmer()){
						s += "\n\nCongratulations!";
					}
					else
						s += "\n\n" +"That's incredible!\n"+"You've beaten this map!";
				}
			}
			Ressources.INSTANCE.normalFont.draw(batch, s, 
				camera.position.x - camera.viewportWidth/4*Utils.getWidthModifier()*camera.zoom,
				camera.position.y + camera.viewportHeight/8 * camera.zoom,
				camera.viewportWidth/2, 1, true);
			batch.end();
		}
		else if(defeat){
			addTint(DARK_TRANSPARENT);
			setCameraForEnding();
			
			Ressources.INSTANCE.normalFont.draw(batch, "Defeat!\nYour king has fallen :(", 
					camera.position.x - camera.viewportWidth/4*Utils.getWidthModifier()*camera.zoom,
					camera.position.y + camera.viewportHeight/8 * camera.zoom,
					camera.viewportWidth/2, 1, true);
			batch.end();
		}
	
		if(!isBenchmark && (victory || defeat)){
			backToMenu += delta;
			if(backToMenu > 10.0f){
				// After 10 s a higher difficulty is saved (never under custom rules), the
				// quicksave is removed and the menu returns. Online the host closes the server and
				// other players close their client.
				if(victory && Game.difficulty > Save.getInstance().getMaxDifficultyFromMap(map.mapBean) && !customRules){
					Save.getInstance().save(true); //saves the difficulty unlocked
				}
				Gdx.files.local(Const.SAVE_FILE).delete();
				mainState.setScreen(MainState.STATE.MENU);
				MainState.getSoundManager().playMenuMusic();
				
				if(isOnline) {
					if(isHost()){
						Server.dispose();
					} else {
						Client.dispose();
					}
				}
			}
		}
	}

	private void setCameraForEnding(){
		batch.begin();
		// The zoom is set from the width modifier so the end text keeps the same size across
		// screen widths; the batch is left open for the caller.
		camera.zoom = 1.0f / Utils.getWidthModifier();
		camera.update();
		batch.setProjectionMatrix(camera.combined);
	}
	
	/**
	 * Covers the whole map with a translucent filled rectangle drawn in the current projection.
	 */
	protected void addTint(Color c){ //Used to add a hue to the screen (able to simulate changes, weathers..)
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(c);
		shapeRenderer.rect(0,0,map.width,map.height);
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void initGlob(){
		constructionMode = false;
		zoomLevel = Global.computeZoom();
		zoomNext = zoomLevel;
		pauseMode = false;
		victory = false;
		defeat = false;
		Global.fastforward = false;
	}
		
	@Override
	public void show() {
		MainState.getSoundManager().playMainMusic();
		Game.setPauseMode(false);
		Gdx.input.setCatchKey(Keys.BACK, true);

		//touch input and keyboard input
		InputMultiplexer multiplexer = new InputMultiplexer();
		// The GUI stage is added first, so its widgets get each input event before the in-game
		// processor.
		multiplexer.addProcessor(gameGUI.stage);
		multiplexer.addProcessor(inputProcessor);
		Gdx.input.setInputProcessor(multiplexer); 
			
		gameGUI.resume();
	}
	
	@Override
	public void hide() {
		MainState.getSoundManager().stopMainMusic();
	}
	
	//GETTERS SETTERS
	public static void setPauseMode(boolean pauseMode){
		Game.pauseMode = pauseMode;
		gameGUI.getConstructionButton().setVisible(!pauseMode);
		for(Structure s : Game.entityHandler.structureList){
			if(s.team == player.team){
				s.showButtons(!pauseMode);
			}
		}
	}
	public static boolean isPauseMode(){
		// An online match never reports itself as paused.
		return pauseMode && !isOnline;
	}
	public static boolean isBenchmarkMode(){
		return isBenchmark;
	}
	public static boolean isConstructionMode() {
		return constructionMode;
	}
	public static GameGUI getGameGUI(){
		return gameGUI;
	}
	/**
	 * Entering construction mode fixes the camera target at the current position and restarts the
	 * ease, so the camera stays put until panned.
	 */
	public static void toggleMode(){
		constructionMode = !constructionMode;
		for(Structure s : Game.entityHandler.structureList)
			s.showButtons(!constructionMode);
		if(constructionMode){
			Game.cameraPositionSwitch.set(camera.position);
			Game.cameraDelta = 0;
		}
	}
	public static Construction getConstruction() {
		return construction;
	}
	public static SoundManager getSoundManager(){
		return MainState.getSoundManager();
	}
	/**
	 * The benchmark kills the player and turns every team into a level-9 AI with a new king. Each
	 * AI runs 100 updates of 1000 s so bases are built up before the first frame.
	 */
	private void activateBenchmarkMode(){
		Game.isBenchmark = true;
		Game.player.die();
		
		for(Team t : teams){
			t.setType(TYPE.AI);
			t.ai = new AIBase(t);
			t.AILevel = 9;
			t.king = KingFactory.createKing(t);
			for(int i = 0; i < 100; ++i)
				t.ai.update(1000);
		}
	}
	public static MainState getMainState(){
		return mainState;
	}
	public static void toggleBlinkCamera(){
		blinking = true;
		justBlinked = true;
	}
	
	/**
	 * Offline only; the given vector is kept by reference and later rewritten in update.
	 */
	public static void setCutscene(Vector2 cutscene, float timer){
		if(!isOnline){
			Game.getSoundManager().playDeathCS();
			Game.cutscene = cutscene;
			Game.cutsceneTimer = timer;
			Game.cameraDelta = 0;
		}
	}
	public static boolean isCutscene(){
		return Game.cutsceneTimer > 0;
	}
	
	public static Team retrieveAliveTeam(Team ownTeam) {
		for(Team t : teams){
			// Returns the first other undefeated team in the same alliance, or null if there is
			// none.
			if(t != ownTeam && t.alliance == ownTeam.alliance && !t.isDefeated) return t;
		}
		return null;
	}
	
	/**
	 * Collects all the characters within the given range from the given position.
	 */
	public static Array<Character> findCloseCharacters(int range, Vector2 position){
		if(close == null)
			close = new Array<Character>(64);
		else
			close.clear();
		
		// Compares squared distances to avoid a square root: for range 10 the limit is 100, so a
		// character 8 px away (64) is included.
		range *= range;
		
		for(Character character : entityHandler.characterList)
			if(position.dst2(character.getPosition()) <= range)
			close.add(character);
		
		return close;
	}
	
	/**
	 * Collects all the rectangles that could collide with the given entity (based on the current base and the surrounding tiles)
	 */
	public static Array<Rectangle> getCloseCollisions(Entity entity, Team currentBase){
		// Adds the hitboxes of the given base's structures, then the tiles in the 3x3 block around
		// the entity's tile. With a box size of 32, position (70,40) is tile (2,1), which checks x
		// 1–3 and y 0–2. Tiles outside the map and tiles without collision are skipped.
		closeCollisions.clear();
		
		if(currentBase != null){
			Array<Structure> baseStructures = entityHandler.structuresByTeam.get(currentBase);
			if(baseStructures != null)
				for(Structure s : baseStructures)
					closeCollisions.add(s.getHitbox());
		}
		
		for(int i = -1; i < 2; i++)
			for(int j = -1; j < 2; j++){
				int x = (int)(entity.getPosition().x / Map.BOX_SIZE) + i;
				int y = (int)(entity.getPosition().y / Map.BOX_SIZE) + j;
				
				Rectangle r = null;
				if(x >= 0 && y >= 0 && x < map.widthInTiles && y < map.heightInTiles)
					r = Game.map.tiledCollision[x][y];
					
				if(r != null)
					closeCollisions.add(r);
			}
		
		return closeCollisions;		
	}
}
