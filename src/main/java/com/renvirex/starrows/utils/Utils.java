/*
 * Static helpers shared across the game. They convert between world coordinates under the zoomed
 * game camera and screen or GUI-stage coordinates, size the GUI around device safe-area insets,
 * write and read the quicksave with Kryo, append finished matches to a history file, format times,
 * build an error dialog, clamp the camera to the map and draw outlines. Most methods read global
 * state from Game, MainState and Gdx.graphics, so the game and graphics must be set up before they
 * are called. loadLastGame must read objects in exactly the order saveLastGame writes them, and
 * then rebuilds the derived entity lists and re-links teams to the loaded Teams instances.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.Lanaya;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Structure;

import java.util.Calendar;

public class Utils {

    /**
     * Step used by alignToGrid; values snap to the nearest multiple of 4.
     */
    public static final int GRID = 4;

    /**
     * Holds the dialog last built by createErrorDialog; the OK button's listener sets it back to
     * null.
     */
    private static Dialog errorDialog;

    /**
     * Scales the offset from the camera centre by 1/zoom, so the centre stays fixed: camera x 100,
     * zoom 2, x 140 gives 40/2 + 100 = 120.
     */
    public static float absoluteToScreenX(float x) {
        return (x - Game.camera.position.x)/Game.zoomLevel + Game.camera.position.x;
    }

    public static float absoluteToScreenY(float y) {
        return (y - Game.camera.position.y)/Game.zoomLevel + Game.camera.position.y;
    }

    /**
     * Simplifies to (x - (camX - zoom*viewportWidth/2)) / zoom, the distance from the visible left
     * edge in game-camera units, then rescales by the ratio of stage width to game viewport width.
     * Example: camX 240, width 480, zoom 1, x 240 gives 240. Needs Game.getGameGUI() to be set.
     */
    public static float getAbsoluteXStage(float x) {
        return (-2 * Game.camera.position.x + Game.zoomLevel * Game.camera.viewportWidth
                + 2 * x)
                / (2* Game.zoomLevel)
                * Game.getGameGUI().stage.getCamera().viewportWidth
                / Game.camera.viewportWidth;
    }

    /**
     * Same mapping as getAbsoluteXStage, using y and the viewport heights.
     */
    public static float getAbsoluteYStage(float y) {
        return (-2 * Game.camera.position.y + Game.zoomLevel * Game.camera.viewportHeight
                + 2 * y)
                / (2* Game.zoomLevel)
                * Game.getGameGUI().stage.getCamera().viewportHeight
                / Game.camera.viewportHeight;
    }

    /**
     * The height argument is unused; widths up to 480 give 480, 481 to 528 are kept and larger
     * ones cap at 528, so 1080 gives 528.
     */
    public static int getResizedWidth(int width, int height) {
        if (width > 480) { // elargissement uniquement si le device est assez large
            int maxAllowedWidth = 528;
            return Math.min(width, maxAllowedWidth);
        } else {
            return 480;
        }
    }

    /**
     * Below 800 the height is fixed at 800; otherwise the resized width is divided by the device
     * aspect ratio, so 1080x2340 gives round(528 / 0.4615) = 1144.
     */
    public static int getResizedHeight(int width, int height) {
        if (height >= 800) { // redressement uniquement si le device est assez haut
            float aspectRatio = (float) width / (float) height;
            return Math.round(getResizedWidth(width, height)/aspectRatio);
        } else {
            return 800;
        }
    }

    /**
     * Four zeros used when no actionResolver exists, so each max() below falls back to the Gdx
     * inset alone.
     */
    private static final int[] NO_INSETS = new int[4];
    // Les marges retenues sont le maximum entre celles de Gdx et celles fournies par l'actionResolver (gauche, droite, haut, bas)
    private static int[] extraInsets() {
        // Called again for every single inset; the returned array must have at least four entries.
        return MainState.actionResolver == null
                ? NO_INSETS
                : MainState.actionResolver.getExtraSafeInsets();
    }
    /**
     * Each side takes the larger of the two sources independently.
     */
    public static int safeInsetLeft()   { return Math.max(Gdx.graphics.getSafeInsetLeft(),  extraInsets()[0]); }
    public static int safeInsetRight()  { return Math.max(Gdx.graphics.getSafeInsetRight(), extraInsets()[1]); }
    public static int safeInsetTop()    { return Math.max(Gdx.graphics.getSafeInsetTop(),    extraInsets()[2]); }
    public static int safeInsetBottom() { return Math.max(Gdx.graphics.getSafeInsetBottom(), extraInsets()[3]); }
    /**
     * Example: a screen 2340 wide with a left inset of 100 and a right inset of 0 gives a safe
     * width of 2240.
     */
    public static int getSafeWidth()    { return Gdx.graphics.getWidth()  - safeInsetLeft() - safeInsetRight(); }
    public static int getSafeHeight()   { return Gdx.graphics.getHeight() - safeInsetTop() - safeInsetBottom(); }

    /**
     * Logs the inset and margin values, then fits the viewport to the safe area. update sizes the
     * world for the safe dimensions and centres the camera; the following setScreenBounds replaces
     * the screen bounds update chose, moving the viewport origin to the left and bottom insets;
     * apply then applies those bounds.
     */
    public static void applyToSafeArea(Viewport viewport) {
        Gdx.app.log("SafeArea",
                "screen " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight()
                        + ", insets l=" + safeInsetLeft()
                        + " r=" + safeInsetRight()
                        + " t=" + safeInsetTop()
                        + " b=" + safeInsetBottom()
                        + ", gui margins l=" + guiMarginLeft()
                        + " r=" + guiMarginRight()
                        + " t=" + guiMarginTop()
                        + " b=" + guiMarginBottom());

        int width = getSafeWidth();
        int height = getSafeHeight();
        viewport.update(width, height, true);
        viewport.setScreenBounds(safeInsetLeft(), safeInsetBottom(), width, height);
        viewport.apply(true);
    }

    /**
     * Safe height capped at 800.
     */
    public static int getHeightKeepRatio(){
        return Math.min(getSafeHeight(), 800);
    }

    /**
     * GUI logical width: screen width capped at 480.
     */
    public static int getMinimumWidth(){
        return Math.min(Gdx.graphics.getWidth(), 480);
    }

    /**
     * Converts a pixel inset into GUI units by the ratio of GUI width to screen width: an inset of
     * 90 on a 1080-wide screen with a GUI width of 480 gives 40.
     */
    public static float guiMarginLeft()   { return (float) (safeInsetLeft()*getMinimumWidth())/Gdx.graphics.getWidth(); }
    public static float guiMarginRight()  { return (float) (safeInsetRight()*getMinimumWidth())/Gdx.graphics.getWidth(); }
    /**
     * Vertical margins scale by getHeightKeepRatioGameGui over the screen height instead.
     */
    public static float guiMarginTop()    { return (float) (safeInsetTop()*getHeightKeepRatioGameGui())/Gdx.graphics.getHeight(); }
    public static float guiMarginBottom() { return (float) (safeInsetBottom()*getHeightKeepRatioGameGui())/Gdx.graphics.getHeight(); }

    /**
     * Edges of the usable GUI rectangle: left and bottom sit at their margins, right and top at
     * the full GUI size minus their margins.
     */
    public static float guiLeft()   { return guiMarginLeft(); }
    public static float guiRight()  { return getMinimumWidth() - guiMarginRight(); }
    public static float guiTop()    { return getHeightKeepRatioGameGui() - guiMarginTop(); }
    public static float guiBottom() { return guiMarginBottom(); }

    /**
     * Integer multiple of 480 for screens at least 960 wide, floored: 1000 gives 2 and 1440 gives
     * 3, while anything narrower gives 1.
     */
    public static int getWidthModifier(){
        return Gdx.graphics.getWidth() >= 960 ? Gdx.graphics.getWidth() / 480 : 1;
    }

    /**
     * GUI height chosen so the GUI keeps the screen aspect ratio: 1080x2340 gives 480 / 0.4615,
     * truncated to 1040.
     */
    public static int getHeightKeepRatioGameGui(){
        float aspectRatio = (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight();
        return (int)(getMinimumWidth() / aspectRatio);
    }

    /**
     * Ratio of the target height from getResizedHeight to the real safe height, times FONT_SHARE:
     * for a safe area of 1080x2340 this is 1144/2340 * 0.82, about 0.40.
     */
    public static float getFontScale() {
        float wantedHeight = getResizedHeight(getSafeWidth(), getSafeHeight());
        float scale = wantedHeight / getSafeHeight();
        return FONT_SHARE * scale;
    }

    /**
     * Safe height relative to the base resolution, never below 0.5.
     */
    public static float getTrueHeightRatio() {
        float res = (float) getSafeHeight() / Const.BASE_RESOLUTION_HEIGHT;
        if (res < .5f) res = .5f;
        return res;
    }

    /**
     * Same ratio, with the floor chosen by the caller.
     */
    public static float getTrueHeightRatioAbove(float minimum) {
        float res = (float) getSafeHeight() / Const.BASE_RESOLUTION_HEIGHT;
        if (res < minimum) res = minimum;
        return res;
    }

    /**
     * Difficulties 0 and 11 give no gold, which also keeps 0 out of the division; otherwise
     * integer division applies, so difficulty 7 gives 428.
     */
    public static int getStartingGold(short difficulty) {
        if (difficulty == 11 || difficulty == 0) {
            return 0;
        } else {
            return 3000 / difficulty;
        }
    }

    /**
     * Removes projectiles from the live entity list, not only from the file. Iterating backwards
     * keeps removeIndex from shifting entries that have not been visited yet.
     */
    public static void saveLastGame() {
        Gdx.app.log("QuickSave", "Saving... (quicksave.aro)");
        Save.getInstance().save();
        // projectiles are not saved
        for(int i = Game.entityHandler.entities.size - 1; i >= 0; i--) {
            if(Game.entityHandler.entities.get(i) instanceof Projectile) {
                Game.entityHandler.entities.removeIndex(i);
            }
        }

        Kryo kryo = KryoSingleton.getInstanceKryo();
        // write(false) overwrites any previous quicksave.
        Output output = new Output(Gdx.files.local(Const.SAVE_FILE).write(false));
        // This write order must match the reads in loadLastGame: teams, map bean, weather, entity
        // handler, difficulty, timer, isAboutToEnd.
        kryo.writeObject(output, Game.teams.toArray(Team.class));
        kryo.writeObject(output, Game.map.mapBean);
        kryo.writeObject(output, Game.map.getWeather());
        kryo.writeObject(output, Game.entityHandler);
        kryo.writeObject(output, Game.difficulty);
        kryo.writeObject(output, Game.timer);
        kryo.writeObject(output, Game.isAboutToEnd);
        // Kryo's Output buffers its data, so close is needed to flush the end of the save to the
        // file.
        output.close();
        Gdx.app.log("QuickSave", "Save complete");
    }

    public static void loadLastGame(OrthographicCamera camera) {
        Gdx.app.log("QuickSave", "Loading... (quicksave.aro)");
        Kryo kryo = KryoSingleton.getInstanceKryo();
        Input input = new Input(Gdx.files.local(Const.SAVE_FILE).read());
        Game.teams = new Teams(kryo.readObject(input, Team[].class));
        // Java evaluates arguments left to right, so the MapBean is read before the Weather,
        // matching the write order.
        Game.map = new Map(kryo.readObject(input, MapBean.class), kryo.readObject(input, MapBean.Weather.class), camera);
        // The handler is deserialized whole, then its character, structure and fountain lists are
        // replaced with empty ones and refilled from heroList and entities below.
        Game.entityHandler = kryo.readObject(input, ObjectHandler.class);
        Game.entityHandler.characterList = new CharacterArray();
        Game.entityHandler.structureList = new Array<>();
        Game.entityHandler.healingFountains = new Array<>();
        // Heroes are loaded from heroList here; the entities loop skips Hero instances.
        for(Hero h : Game.entityHandler.heroList) {
            loadCharacter(h);
        }
        for(Entity e : Game.entityHandler.entities) {
            if(e instanceof Character) {
                if(!(e instanceof Hero)) {
                    loadCharacter((Character) e);
                }
                // Runs after loadCharacter has re-linked the team, so the king is registered on
                // the shared Teams instance.
                if (e instanceof King) {
                    ((King) e).team.king = (King) e;
                }
                // If several Lanaya entities exist, the last one in entities wins.
                if (e instanceof Lanaya) {
                    Game.lanaya = (Lanaya) e;
                }
            } else if(e instanceof Structure) {
                ((Structure) e).setTeam(Game.teams.getById(e.getTeam().id));
                // The structure's team has just been swapped for the Teams instance with the same
                // id; fountains go into both lists.
                Game.entityHandler.structureList.add((Structure) e);
                if(e instanceof HealingFountain) {
                    Game.entityHandler.healingFountains.add((HealingFountain) e);
                }
            }
        }
        // The remaining values are read back in their written order.
        Game.difficulty = kryo.readObject(input, Short.class);
        Game.timer = kryo.readObject(input, Float.class);
        Game.isAboutToEnd = kryo.readObject(input, boolean.class);
        input.close();

        Gdx.app.log("QuickSave", "Load complete");
    }

    /**
     * Replaces the team read with the character by the Teams instance that has the same id, and
     * does the same for currentBase when it is present. stats.loadTransient runs only after this
     * re-linking, and then the character is registered in characterList.
     */
    private static void loadCharacter(Character character) {
        character.team = Game.teams.getById(character.team.id);
        if(character.currentBase != null) {
            character.currentBase = Game.teams.getById(character.currentBase.id);
        }
        character.stats.loadTransient(character);
        Game.entityHandler.characterList.put(character);
    }

    /**
     * write(true) appends, so each finished match adds a record after the earlier ones.
     */
    public static void addHistoricGame(HistoricMatch.Result result) {
        // Each finished match is appended to the history file, written like the quicksave.
        Output output = new Output(Gdx.files.local(Const.HISTORIC_FILE).write(true));
        KryoSingleton.getInstanceKryo().writeObject(output, new HistoricMatch(result));
        output.close();
    }

    /**
     * Hours appear only when at least 1 and are not padded; minutes and seconds are padded to two
     * digits, and fractional seconds are truncated. 3725.9 gives 1:02:05, and 65 gives 01:05.
     */
    public static String timerToString(double timer) {
        StringBuilder appender = new StringBuilder(10);
        int h = (int) (timer/3600);
        if(h > 0) {
            appender.append(h).append(':');
            timer -= h*3600;
        }
        int m = (int) (timer/60);
        if(m < 10) appender.append(0);
        appender.append(m).append(':');
        int s = (int) (timer%60);
        if(s < 10) appender.append(0);
        appender.append(s);
        return appender.toString();
    }

    /**
     * Current local time as HH:mm:ss, with single digits padded by a leading zero.
     */
    public static String getDate(){
        String hour = Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        if(hour.length() == 1){
            hour = "0" + hour;
        }
        String min = Integer.toString(Calendar.getInstance().get(Calendar.MINUTE));
        if(min.length() == 1){
            min = "0" + min;
        }
        String sec = Integer.toString(Calendar.getInstance().get(Calendar.SECOND));
        if(sec.length() == 1){
            sec = "0" + sec;
        }
        return hour+":"+min+":"+sec;
    }

    /**
     * The dialog is shown first and filled afterwards; pack then sizes it to the content, which is
     * about two thirds of the stage wide, so an x of stage width / 6 roughly centres it. y is
     * centred using the packed height. Clicking OK clears errorDialog and returns to the menu
     * screen.
     */
    public static Dialog createErrorDialog(AbstractMenu menu, String title, String error, Stage stage, Skin skin) {
        errorDialog = new Dialog(title, skin).show(stage);
        Label err = new Label(error, skin);
        err.setWrap(true);
        errorDialog.getContentTable().add(err).width((stage.getWidth()/1.5f)).height(stage.getHeight()/3.3f);
        Button validate = new Button(skin);
        validate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                errorDialog = null;
                MainState.getInstance().setScreen(MainState.STATE.MENU);
            }
        });
        validate.add("Ok");
        errorDialog.setObject(validate, null);
        errorDialog.getButtonTable().add(validate).width(Global.width / 2).height(Global.height / 13);
        errorDialog.setModal(true);
        errorDialog.setMovable(false);
        errorDialog.pack();
        errorDialog.setX(stage.getWidth()/6f);
        errorDialog.setY((stage.getHeight() - errorDialog.getHeight()) / 2);
        menu.toggleLoading(null);
        return errorDialog;
    }

    /**
     * Clamps the camera centre so a view of screen size times zoom stays inside the map, writing
     * into res and returning it. With a screen width of 480 and zoom 2 the half-span is 480; on a
     * 2000-wide map, x 300 becomes 480 and x 1800 becomes 1520.
     */
    public static Vector2 computeCameraPosition(Vector2 position, Vector2 res) {
        float viewportWidth = Gdx.graphics.getWidth();
        float viewportHeight = Gdx.graphics.getHeight();

        if (position.x - viewportWidth / 2 * Game.zoomLevel > 0 &&
                position.x + viewportWidth / 2 * Game.zoomLevel < Game.map.getWidth()) {
            res.x = position.x;
        } else if (position.x - viewportWidth / 2 * Game.zoomLevel > 0) {
            res.x = Game.map.getWidth() - viewportWidth / 2 * Game.zoomLevel;
        } else {
            res.x = viewportWidth / 2 * Game.zoomLevel;
        }
        if (position.y - viewportHeight / 2 * Game.zoomLevel > 0 &&
                position.y + viewportHeight / 2 * Game.zoomLevel < Game.map.getHeight()) {
            res.y = position.y;
        } else if (position.y - viewportHeight / 2 * Game.zoomLevel > 0) {
            res.y = Game.map.getHeight() - viewportHeight / 2 * Game.zoomLevel;
        } else {
            res.y = viewportHeight / 2 * Game.zoomLevel;
        }
        return res;
    }

    /**
     * Lazily created shared scratch vector; callers must not keep it across other code that also
     * uses tmp().
     */
    private static Vector2 tmp;
    public static Vector2 tmp() {
        if (tmp == null) {
            tmp = new Vector2();
        }
        return tmp;
    }

    /**
     * A second scratch vector, so two can be in use at the same time.
     */
    private static Vector2 tmp2;
    public static Vector2 tmp2() {
        if (tmp2 == null) {
            tmp2 = new Vector2();
        }
        return tmp2;
    }

    /**
     * Rounds to the nearest multiple of GRID: 5.9 gives round(1.475) * 4 = 4, and 6 gives
     * round(1.5) * 4 = 8.
     */
    public static int alignToGrid(float value) {
        return Math.round(value/GRID)*GRID;
    }

    /**
     * Draws an outline from four stretched white pixels (bottom, left, top, right), each thickness
     * wide and inside the given bounds, so the corners are drawn twice. The batch must already be
     * begun.
     */
    public static void drawRect(SpriteBatch batch, float x, float y, float width, float height, int thickness) {
        batch.draw(Ressources.INSTANCE.whitePx, x, y, width, thickness);
        batch.draw(Ressources.INSTANCE.whitePx, x, y, thickness, height);
        batch.draw(Ressources.INSTANCE.whitePx, x, y + height - thickness, width, thickness);
        batch.draw(Ressources.INSTANCE.whitePx, x + width - thickness, y, thickness, height);
    }

    /**
     * True only for Android and iOS.
     */
    public static boolean isMobile() {
        return Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    /**
     * Multiplier applied in getFontScale.
     */
    private static final float FONT_SHARE = 0.82f;
}
