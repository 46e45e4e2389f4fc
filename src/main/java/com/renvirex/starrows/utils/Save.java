/*
 * Holds the player's settings and last menu choices, persisted in libGDX Preferences, through one
 * lazily created shared instance. The private constructor opens the preferences, runs migration
 * steps keyed on the stored version number, then loads every setting into the fields. save()
 * writes all fields and flushes; load() reads them back, using the current field values as
 * defaults. Per-map best difficulties live only in preferences, under a key built from the map
 * path.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.gui.menu.MapBean;

public class Save {

    public enum Graphics {
        LOW,
        HIGH,
        VERY_HIGH
    }

    /**
     * Stored as its ordinal, so the order LOW, HIGH, VERY_HIGH must not change: load() indexes
     * values() with the saved number.
     */
    public Graphics graphics = Graphics.HIGH;
    public int lastDifficulty = 3;
    public int lastHero = 0;
    public int lastBlessing = 0;
    public int lastMap = 0;

    /**
     * Private so that changes go through setMusicVolume(), which refreshes the music; soundVolume
     * has no such hook.
     */
    private int musicVolume = 100;
    public int soundVolume = 100;

    public boolean showFPS = false;
    public boolean shareData = true;
    public boolean enableVibration = false;
    public boolean skillBtnBottomRight = true;
    public float zoomValue = 1f;
    public String name = "Player";

    public boolean versionChange = false;
    public boolean hasJustUpdated = false;
    public boolean enableAutoAttack = false;

    private static Save save;

    private static final String VERSION = "version";

    private static final String MUSIC_VOLUME = "music";
    private static final String SOUND_EFFECT_VOLUME = "sound";
    private static final String GRAPHICS_QUALITY = "graphics";

    private static final String LAST_DIFFICULTY = "last_difficulty";
    private static final String LAST_HERO = "last_hero";
    private static final String LAST_BLESSING = "last_blessing";
    private static final String LAST_MAP = "last_map";
    private static final String MAX_DIFFICULTY_BEATEN_OLD = "max_difficulty_beaten";
    private static final String MAX_DIFFICULTY_BEATEN_MAP = "max_difficulty_beaten_map";

    private static final String SHOW_FPS = "display_fps";
    private static final String ENABLE_VIBRATION = "enable_vibration";
    private static final String ENABLE_AUTO_ATTACK = "enable_auto_attack";
    private static final String SKILL_BUTTON_BOTTOM_RIGHT = "skill_button_bottom_right";
    private static final String ZOOM_VALUE = "zoom";
    private static final String MULTIPLAYER_NAME = "multiplayer_name";
    private static final String SHARE_DATA = "share_data";

    private Preferences prefs;

    /**
     * Created on first call, and creation reads preferences, so Gdx.app must exist by then.
     */
    public static Save getInstance() {
        if(save == null) {
            save = new Save();
            return save;
        }
        return save;
    }

    private Save() {

        prefs = Gdx.app.getPreferences("Starrows-prefs");

        // A missing version reads as 0.0, which marks a first launch. Each check below tests
        // oldVersion, not the value just written, so the steps are independent: a stored 2.5 goes
        // through the 3.0, 3.2 and 4 steps in turn.
        float oldVersion = prefs.getFloat(VERSION, 0.0f);

        // Did the Game just launch for the first time?
        if(oldVersion == 0.0f) {
            prefs.putFloat(VERSION, Const.VERSION);
            save();
        }

        //  Saves from an older version: drop the quicksave and flag the version change
        if(oldVersion < Const.VERSION && oldVersion > 1.0f) {
            prefs.putFloat(VERSION, Const.VERSION);
            // Deletes the local save file; versionChange records that it happened.
            Gdx.files.local(Const.SAVE_FILE).delete();
            versionChange = true;
        }

        //  Move the old global max difficulty onto a per-map preference
        if(oldVersion < 3.0f) {
            // Loads stored settings first, so the save() ending this step writes them back instead
            // of the field defaults.
            load();
            prefs.putFloat(VERSION, Const.VERSION);
            // A missing old key yields 0, and that value is copied to every map in mapBeanList.
            int maxDiff = prefs.getInteger(MAX_DIFFICULTY_BEATEN_OLD);
            prefs.remove(MAX_DIFFICULTY_BEATEN_OLD);
            for(MapBean m: BeansLists.getInstance().mapBeanList) {
                prefs.putInteger(MAX_DIFFICULTY_BEATEN_MAP +  m.getPath(), maxDiff);
            }
            save();
        }

        //  Reset the graphics quality to its default
        if(oldVersion < 3.2f) {
            prefs.putFloat(VERSION, Const.VERSION);
            graphics = Graphics.HIGH;
            save();
        }

        if(oldVersion < 4f) {
            prefs.putFloat(VERSION, Const.VERSION);
            save();
            // hasJustUpdated is set only here, after the new version has been written.
            hasJustUpdated = true;
        }

        // Final load pulls whatever the steps above stored into the fields.
        load();
    }

    /**
     * Writes every field; with victory true it also sets the current map's best difficulty to
     * Game.difficulty, replacing any stored value, which needs Game.map set. flush() then commits
     * all the puts.
     */
    public void save(boolean victory) {
        prefs.putInteger(MUSIC_VOLUME, musicVolume);
        prefs.putInteger(SOUND_EFFECT_VOLUME, soundVolume);
        prefs.putInteger(GRAPHICS_QUALITY, graphics.ordinal());
        prefs.putInteger(LAST_DIFFICULTY, lastDifficulty);
        prefs.putInteger(LAST_HERO, lastHero);
        prefs.putInteger(LAST_BLESSING, lastBlessing);
        prefs.putInteger(LAST_MAP, lastMap);
        if(victory) {
            prefs.putInteger(MAX_DIFFICULTY_BEATEN_MAP + Game.map.mapBean.getPath(), Game.difficulty);
        }
        prefs.putBoolean(SHOW_FPS, showFPS);
        prefs.putBoolean(ENABLE_VIBRATION, enableVibration);
        prefs.putBoolean(ENABLE_AUTO_ATTACK, enableAutoAttack);
        prefs.putBoolean(SKILL_BUTTON_BOTTOM_RIGHT, skillBtnBottomRight);
        prefs.putFloat(ZOOM_VALUE, zoomValue);
        prefs.putString(MULTIPLAYER_NAME, name);
        prefs.putBoolean(SHARE_DATA, shareData);
        prefs.flush();
    }

    public void save() {
        save(false);
    }

    public void load() {
        // Each getter falls back to the field's current value, so keys never saved leave fields as
        // they are.
        musicVolume = prefs.getInteger(MUSIC_VOLUME, musicVolume);
        soundVolume = prefs.getInteger(SOUND_EFFECT_VOLUME, soundVolume);
        // A stored ordinal outside 0 to 2 would throw here.
        graphics = Graphics.values()[prefs.getInteger(GRAPHICS_QUALITY, graphics.ordinal())];
        lastDifficulty = prefs.getInteger(LAST_DIFFICULTY, lastDifficulty);
        lastHero = prefs.getInteger(LAST_HERO, lastHero);
        lastBlessing = prefs.getInteger(LAST_BLESSING, lastBlessing);
        lastMap = prefs.getInteger(LAST_MAP, lastMap);
        showFPS = prefs.getBoolean(SHOW_FPS, showFPS);
        enableVibration = prefs.getBoolean(ENABLE_VIBRATION, enableVibration);
        enableAutoAttack = prefs.getBoolean(ENABLE_AUTO_ATTACK, enableAutoAttack);
        skillBtnBottomRight = prefs.getBoolean(SKILL_BUTTON_BOTTOM_RIGHT, skillBtnBottomRight);
        zoomValue = prefs.getFloat(ZOOM_VALUE, zoomValue);
        name = prefs.getString(MULTIPLAYER_NAME, name);
        shareData = prefs.getBoolean(SHARE_DATA, shareData);
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(int musicVolume) {
        this.musicVolume = musicVolume;
        Game.getSoundManager().refreshMusicVolume();
    }

    public int getMaxDifficultyFromMap(MapBean map) {
        // Returns 0 for a map never won, the Preferences default.
        return prefs.getInteger(MAX_DIFFICULTY_BEATEN_MAP + map.getPath());
    }

}
