/*
 * Application entry for libGDX. create loads resources, builds every menu screen once along with
 * the sound manager and shaders, then shows the main menu. setScreen(STATE) maps each state to one
 * of those screens. It creates a fresh Game for new, online, loaded and benchmark matches, and
 * releases it on return to the menu. Menus feed the match setup (map, teams, difficulty, weather,
 * custom rules) through setters that the match states read. The instance, sound manager and
 * shaders are static, so other code reaches them through static getters.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.graphics.Shaders;
import com.renvirex.starrows.gui.menu.About;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.gui.menu.BlessingSelectionMenu;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.HeroSelectionMenu;
import com.renvirex.starrows.gui.menu.LoadingScreen;
import com.renvirex.starrows.gui.menu.LocalServerList;
import com.renvirex.starrows.gui.menu.MainMenu;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.gui.menu.MapSelectionMenu;
import com.renvirex.starrows.gui.menu.MultiplayerMainMenu;
import com.renvirex.starrows.gui.menu.Options;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerServerList;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.sound.SoundManager;
import com.renvirex.starrows.utils.ActionResolver;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.SoundPlayer;
import com.renvirex.starrows.utils.Utils;

public class MainState extends com.badlogic.gdx.Game {

    /**
     * Static, set by the constructor before create runs, so other code can reach it without the
     * instance.
     */
    public static ActionResolver actionResolver;
    /**
     * Kept only until create wraps it in the SoundManager.
     */
    private SoundPlayer soundPlayer;

    public MainMenu menu;
    /**
     * Null outside a match. The match states set it, INGAME_RE reuses it and MENU releases and
     * clears it.
     */
    private com.renvirex.starrows.Game ingame;
    private Screen about;
    private Screen loading;
    private Screen blessingSelection;
    private HeroSelectionMenu heroSelection;
    private MultiplayerMainMenu multiplayer;
    public MapSelectionMenu mapSelection;
    public MultiplayerRoomLobby multiplayerRoom;
    private Options options;
    private LocalServerList localServerList;
    public MultiplayerServerList multiplayerServerList;
    private com.renvirex.starrows.gui.menu.multiplayer.MultiplayerMainMenu multiplayerMainMenu;

    /**
     * Passed into every new Game except the benchmark, which always uses false.
     */
    private boolean customRules;

    /**
     * Created in create, so getSoundManager returns null before then; dispose frees it.
     */
    private static SoundManager soundManager;
    private static Shaders shaders;

    private MapBean selectedMap;
    private Array<Team> teams;
    /**
     * Used only by INGAME. Online matches take difficulty from the start packet, loads pass -1 and
     * the benchmark passes 5.
     */
    private short overalldifficulty;
    private MapBean.Weather weather;

    /**
     * Must be set before INGAME_ONLINE, which reads its difficulty and then clears it, so it
     * serves one start.
     */
    public StartTheGamePacket startTheGamePacket;

    /**
     * Assigned near the end of create, so getInstance returns null while the menus are being
     * constructed.
     */
    private static MainState instance;

    public MainState(ActionResolver actionResolver, SoundPlayer soundPlayer) {
        MainState.actionResolver = actionResolver;
        this.soundPlayer = soundPlayer;
    }

    public static MainState getInstance() {
        return instance;
    }

    @Override
    public void create() {
        // Map data, resources and the Global sizes are all set before any menu is constructed.
        MapBean.onAppCreated();
        Ressources.INSTANCE.load();

        Global.width = Utils.getResizedWidth(Utils.getSafeWidth(), Utils.getSafeHeight());
        Global.height = Utils.getResizedHeight(Utils.getSafeWidth(), Utils.getSafeHeight());

        // Uses the real window size: 400 wide or less, or 500 high or less, counts as small. For
        // example, 480x500 is small and 480x800 is not.
        Global.isSmallRes = Gdx.graphics.getWidth() <= 400 || Gdx.graphics.getHeight() <= 500;

        AbstractMenu.loadCommonRegions();
        this.menu = new MainMenu(this);
        this.options = new Options(this);
        this.about = new About(this);
        this.mapSelection = new MapSelectionMenu(this);
        this.heroSelection = new HeroSelectionMenu(this);
        this.blessingSelection = new BlessingSelectionMenu(this);
        this.loading = new LoadingScreen(this);
        this.multiplayer = new MultiplayerMainMenu(this);
        this.multiplayerRoom = new MultiplayerRoomLobby(this);
        this.localServerList = new LocalServerList(this);
        this.multiplayerMainMenu = new com.renvirex.starrows.gui.menu.multiplayer.MultiplayerMainMenu(this);
        this.multiplayerServerList = new MultiplayerServerList(this);
        // Sound is created after the menus, and menu music starts before firstLaunch runs.
        MainState.soundManager = new SoundManager(this.soundPlayer);
        MainState.soundManager.playMenuMusic();
        this.menu.firstLaunch();
        MainState.shaders = new Shaders();
        MainState.instance = this;

        // Calls the libGDX Screen overload directly to show the main menu.
        this.setScreen(this.menu);
    }

    @Override
    public void dispose() {
        // ingame is null unless a match is held. Every other screen is disposed unconditionally,
        // which needs create to have run.
        if (this.ingame != null)
            this.ingame.dispose();
        this.menu.dispose();
        this.about.dispose();
        this.heroSelection.dispose();
        this.loading.dispose();
        this.multiplayer.dispose();
        this.mapSelection.dispose();
        this.multiplayerRoom.dispose();
        this.options.dispose();
        this.blessingSelection.dispose();
        this.localServerList.dispose();
        this.multiplayerServerList.dispose();
        this.multiplayerMainMenu.dispose();
        MainState.soundManager.dispose();
        MainState.shaders.dispose();
        // Networking singletons are shut down last.
        Client.dispose();
        Server.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Either side below its minimum resets both to the minimum pair. For example, a valid
        // width with a short height still has its width replaced.
        if (height < Const.MINIMUM_HEIGHT || width < Const.MINIMUM_WIDTH) {
            width = Const.MINIMUM_WIDTH;
            height = Const.MINIMUM_HEIGHT;
        }

        // Global sizes come from the safe dimensions. The screen is then resized with the window
        // size, kept at 240x320 or more.
        Global.width = Utils.getResizedWidth(Utils.getSafeWidth(), Utils.getSafeHeight());
        Global.height = Utils.getResizedHeight(Utils.getSafeWidth(), Utils.getSafeHeight());
        this.getScreen().resize(width, height);
    }

    @Override
    public void pause() {
        this.getScreen().pause();
    }

    @Override
    public void resume() {
        // Map data and resources are loaded again, as in create, before the current screen
        // resumes.
        MapBean.onAppCreated();
        Ressources.INSTANCE.load();
        this.getScreen().resume();
    }

    /**
     * Picks the screen for the state, doing any setup that state needs, then hands it to the
     * libGDX setScreen(Screen) overload. Every STATE constant has a case.
     */
    public void setScreen(STATE screen) {
        Screen s = null;
        switch (screen) {
            case MENU:
                // Leaving a match releases it, so the next match state builds a new Game.
                if (this.ingame != null) {
                    this.ingame.release();
                    this.ingame = null;
                }
                s = this.menu;
                break;
            case INGAME:
                this.ingame = new com.renvirex.starrows.Game(this, false, this.selectedMap, this.weather, this.teams, this.overalldifficulty, null, this.customRules);
                // Starting a new local match deletes the save file.
                Gdx.files.local(Const.SAVE_FILE).delete();
                s = this.ingame;
                break;
            case INGAME_ONLINE:
                // Difficulty comes from the start packet, which is then dropped.
                this.ingame = new com.renvirex.starrows.Game(this, false, this.selectedMap, this.weather, this.teams, this.startTheGamePacket.difficulty, this.startTheGamePacket, this.customRules);
                this.startTheGamePacket = null;
                s = this.ingame;
                break;
            case BLESSING_SELECTION:
                s = this.blessingSelection;
                break;
            case INGAME_RE:
                // Returns to the existing match; ingame must still be set.
                s = this.ingame;
                break;
            case INGAME_LOAD:
                // Null map and weather with difficulty -1; teams and custom rules are still passed
                // in.
                this.ingame = new com.renvirex.starrows.Game(this, false, null, null, this.teams, (short) -1, null, this.customRules);
                s = this.ingame;
                break;
            case OPTIONS:
                this.options.setIngame(false);
                s = this.options;
                break;
            case OPTIONS_INGAME:
                this.options.setIngame(true);
                s = this.options;
                break;
            case ABOUT:
                s = this.about;
                break;
            case BENCHMARK:
                // Replaces the stored teams with two: team 1 led by the first hero bean, team 2 by
                // the second, with alliance 2.
                this.teams = new Array<>();
                this.teams.add(new Team(1));
                this.teams.add(new Team(2));
                this.teams.get(0).commanderBean = BeansLists.getInstance().heroBeanList.get(0);
                this.teams.get(1).commanderBean = BeansLists.getInstance().heroBeanList.get(1);
                this.teams.get(1).alliance = 2;
                // Benchmark flag true, benchmark map, default weather, difficulty 5 and no custom
                // rules.
                this.ingame = new com.renvirex.starrows.Game(this, true, MapBean.getBenchmarkMap(), MapBean.Weather.DEFAULT, this.teams, (short) 5, null, false);
                s = this.ingame;
                break;
            case MAP_SELECTION:
                // The map and hero screens serve both single and multiplayer; the toggle sets the
                // mode before the screen is shown.
                this.mapSelection.toggleMultiplayer(false);
                s = this.mapSelection;
                break;
            case HERO_SELECTION:
                this.heroSelection.toggleMultiplayer(false);
                s = this.heroSelection;
                break;
            case LOADING:
                s = this.loading;
                break;
            case MULTIPLAYER_MAIN_MENU:
                s = this.multiplayerMainMenu;
                break;
            case MULTIPLAYER_SERVER_LIST:
                s = this.multiplayerServerList;
                break;
            case MULTIPLAYER_MAIN_MENU_ERROR:
                // The error text is added each time this state is entered.
                this.multiplayer.addError("Error : disconnected from server");
                s = this.multiplayer;
                break;
            case MULTIPLAYER_HOST_MAP_SELECTION:
                this.mapSelection.toggleMultiplayer(true);
                s = this.mapSelection;
                break;
            case MULTIPLAYER_PLAYER_LIST_HOST:
                this.multiplayerRoom.toggleHost(true);
                s = this.multiplayerRoom;
                break;
            case LOCAL_SERVER_LIST_CLIENT:
                s = this.localServerList;
                break;
            case MULTIPLAYER_LIST_CLIENT:
                this.multiplayerRoom.toggleHost(false);
                s = this.multiplayerRoom;
                break;
            case HERO_SELECTION_ONLINE:
                this.heroSelection.toggleMultiplayer(true);
                s = this.heroSelection;
                break;
            // Shows the same server list as MULTIPLAYER_SERVER_LIST.
            case MULTIPLAYER_MAIN_MENU_LOBBY:
                s = this.multiplayerServerList;
                break;

        }
        this.setScreen(s);

    }

    public static SoundManager getSoundManager() {
        return MainState.soundManager;
    }

    public static Shaders getShaders() {
        return MainState.shaders;
    }

    public enum STATE {
        MENU, INGAME, INGAME_ONLINE, BLESSING_SELECTION, INGAME_RE, INGAME_LOAD, OPTIONS, OPTIONS_INGAME, ABOUT,
        BENCHMARK, MAP_SELECTION, HERO_SELECTION, LOADING, MULTIPLAYER_MAIN_MENU, MULTIPLAYER_MAIN_MENU_LOBBY,
        MULTIPLAYER_MAIN_MENU_ERROR, MULTIPLAYER_HOST_MAP_SELECTION, MULTIPLAYER_PLAYER_LIST_HOST,
        LOCAL_SERVER_LIST_CLIENT, MULTIPLAYER_LIST_CLIENT, HERO_SELECTION_ONLINE, MULTIPLAYER_SERVER_LIST
    }

    public MapBean getSelectedMap() {
        return this.selectedMap;
    }

    public void setSelectedMap(MapBean selectedMap) {
        this.selectedMap = selectedMap;
    }

    /**
     * Index 0 is the team that setTeams treats as the player's, so teams must be set first.
     */
    public void setHeroBean(HeroBean selectedHero) {
        this.teams.get(0).commanderBean = selectedHero;
    }

    public void setFaction(Faction faction) {
        this.teams.get(0).faction = faction;
    }

    public short getDifficulty() {
        return this.overalldifficulty;
    }

    public void setDifficulty(short overalldifficulty) {
        this.overalldifficulty = overalldifficulty;
    }

    /**
     * The first team is the player's and keeps its own colour. Others in its alliance turn green,
     * enemies turn red, and enemies with AILevel 10 or more turn dark red. For example, an enemy
     * at level 9 is red and one at 12 is dark red.
     */
    public void setTeams(Array<Team> teams) {
        this.teams = teams;

        int playerAlliance = teams.first().alliance;
        for (int i = 1; i < teams.size; i++) {
            Team team = teams.get(i);
            if (team.alliance == playerAlliance) {
                team.color = Color.GREEN;
            } else if (team.AILevel < 10) {
                team.color = Color.RED;
            } else {
                team.color = Colors.DARK_RED;
            }
        }

    }

    public void setWeather(MapBean.Weather weather) {
        this.weather = weather;
    }

    public Array<Team> getTeams() {
        return this.teams;
    }

    public void setCustomRules(boolean customRules) {
        this.customRules = customRules;
    }
}
