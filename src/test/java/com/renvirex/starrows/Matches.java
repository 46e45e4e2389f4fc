package com.renvirex.starrows;

import java.lang.reflect.Field;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.renvirex.starrows.desktop.DesktopActionResolver;
import com.renvirex.starrows.desktop.DesktopSoundPlayer;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerRoomLobby;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.SharedNetwork;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Save;

/**
 * Shared setup of the tests that play through MainState: one MainState for the run, single-player
 * matches started the way the menus start them, and clicks on the stages' widgets.
 */
public final class Matches {

    private static MainState mainState;
    private static com.esotericsoftware.kryonet.Client hostClient;
    private static com.esotericsoftware.kryonet.Client offlineClient;

    private Matches() {
    }

    /**
     * The application, created once as libGDX would (HeadlessTest must have started Gdx).
     */
    public static MainState mainState() {
        if (mainState == null) {
            mainState = new MainState(new DesktopActionResolver(), new DesktopSoundPlayer());
            mainState.create();
        }
        return mainState;
    }

    /**
     * Starts a single-player match on the benchmark map as the map, hero and blessing menus leave
     * MainState: the player's team 1 against the AI team 2 at the given difficulty.
     */
    public static Game start(HeroBean hero, Faction faction, short difficulty) {
        MainState main = mainState();
        Array<Team> teams = new Array<>();
        teams.add(new Team(1));
        teams.add(new Team(2));
        teams.get(0).alliance = 1;
        teams.get(0).setType(Team.TYPE.OPEN);
        teams.get(1).alliance = 2;
        teams.get(1).setType(Team.TYPE.AI);
        teams.get(1).AILevel = difficulty;
        teams.get(1).faction = Faction.RED;
        teams.get(1).commanderBean = BeansLists.getInstance().heroBeanList.first();
        main.setSelectedMap(MapBean.getBenchmarkMap());
        main.setDifficulty(difficulty);
        main.setWeather(MapBean.Weather.DEFAULT);
        main.setTeams(teams);
        main.setCustomRules(false);
        main.setHeroBean(hero);
        main.setFaction(faction);
        main.setScreen(MainState.STATE.INGAME);
        return (Game) main.getScreen();
    }

    /** Renders the current screen for the given game time, in frames of the game's longest step. */
    public static void play(float seconds) {
        for (float t = 0; t < seconds; t += 0.08f) {
            mainState().getScreen().render(0.08f);
        }
    }

    /** Kills a king as a lethal hit would. */
    public static void kill(King king, Character killer) {
        king.stats.hpCur = 0;
        king.die(killer, false);
    }

    /**
     * Plays on as the online host: the game's online and host flags are set, and its Client holds
     * a KryoNet client that joined no lobby, so what the host sends is applied here as the host's
     * own echo, and the sending itself goes nowhere.
     */
    public static void hostOnline() {
        offlineClient = Client.getInstance().client;
        hostClient = new com.esotericsoftware.kryonet.Client();
        SharedNetwork.register(hostClient);
        Client.getInstance().client = hostClient;
        MultiplayerRoomLobby.isHost = true;
        Game.isOnline = true;
    }

    /** Clears the online flags and gives the Client back the KryoNet client hostOnline replaced. */
    public static void goOffline() {
        Game.isOnline = false;
        MultiplayerRoomLobby.isHost = false;
        if (hostClient != null) {
            hostClient.close();
            Client.getInstance().client = offlineClient;
            hostClient = null;
        }
    }

    /** Characters of a team other than its heroes and king. */
    public static int soldiers(Team team) {
        int n = 0;
        for (Character c : Game.entityHandler.characterList) {
            if (c.getTeam() == team && c.isAlive() && !(c instanceof Hero) && !(c instanceof King)) {
                n++;
            }
        }
        return n;
    }

    public static Stage stage(Screen menu) {
        try {
            Field stage = AbstractMenu.class.getDeclaredField("stage");
            stage.setAccessible(true);
            return (Stage) stage.get(menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible button of the stage whose label starts with text. */
    public static Button button(Stage stage, String text) {
        for (Button button : find(stage.getRoot(), Button.class, new Array<Button>())) {
            if (!button.isVisible()) {
                continue;
            }
            for (Label label : find(button, Label.class, new Array<Label>())) {
                if (label.getText().toString().startsWith(text)) {
                    return button;
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Every actor of the type under root, in drawing order. */
    @SuppressWarnings("unchecked")
    public static <T extends Actor> Array<T> find(Group root, Class<T> type, Array<T> found) {
        for (Actor actor : root.getChildren()) {
            if (type.isInstance(actor)) {
                found.add((T) actor);
            }
            if (actor instanceof Group) {
                find((Group) actor, type, found);
            }
        }
        return found;
    }

    /** A touch down and up on the middle of the actor, as a tap dispatched by its stage. */
    public static void click(Actor actor) {
        Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(middle.x);
            event.setStageY(middle.y);
            event.setPointer(0);
            event.setButton(0);
            actor.fire(event);
        }
    }

    /** Drops the settings held in memory, so the next Save.getInstance() reads them as at a launch. */
    @SuppressWarnings("unchecked")
    public static void restartSave() {
        try {
            Field cache = Gdx.app.getClass().getDeclaredField("preferences");
            cache.setAccessible(true);
            ((ObjectMap<String, ?>) cache.get(Gdx.app)).clear();
            Field save = Save.class.getDeclaredField("save");
            save.setAccessible(true);
            save.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
