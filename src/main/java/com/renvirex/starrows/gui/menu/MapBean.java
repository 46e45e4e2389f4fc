/*
 * Describes one playable map: its folder path, weather, orientation, extra layer flag, waypoint
 * IDs and per-player data, with name and description transient so serializers skip them. Preview
 * and minimap textures are loaded lazily from the map's folder and cached. A static generation
 * counter, raised by onAppCreated, makes every texture cached before that call count as stale, so
 * the next getter call reloads it.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.utils.BeansLists;

import java.util.Locale;

public class MapBean {

	public enum Weather {
		DEFAULT, NORMAL, SUNSET, SNOWY, LAVA, THUNDER, DESERT;

		/**
		 * Capitalises only the first letter, so SNOWY prints as Snowy.
		 */
		@Override public String toString() {
			return name().substring(0, 1).toUpperCase() + name().substring(1).toLowerCase(Locale.ENGLISH);
		}
	}
	
	private transient String name;
	private String path;
	private transient String description;
	private int nbPlayers;
	private Weather weather;
	private boolean isHorizontal;
	private boolean hasAnExtraLayer;
	private String firstWaypointID;
	private String lastWaypointID;
	private PlayerMap[] playerMaps;
	private transient Texture preview;
	private transient Texture minimap;
	/**
	 * Shared by all instances; each cached texture records the generation it was loaded in.
	 */
	private static int generation;
	private transient int previewGeneration;
	private transient int minimapGeneration;

	/** Default constructor does nothing **/
	public MapBean() {}

	public MapBean(String name, String path, String description, String weather, PlayerMap[] playerMaps, boolean isHorizontal, boolean hasAnExtraLayer) {
		this.name = name;
		this.path = path;
		this.description = description;
		// The lookup ignores case, so "sunset" becomes SUNSET; a name outside the enum makes
		// valueOf throw IllegalArgumentException.
		this.weather = Weather.valueOf(weather.toUpperCase(Locale.ENGLISH));
		this.playerMaps = playerMaps;
		this.isHorizontal = isHorizontal;
		this.hasAnExtraLayer = hasAnExtraLayer;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	@Override public String toString() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Produces one label per player map, stepping the letter up from A, so three player maps give
	 * Team A, Team B and Team C.
	 */
	public Array<String> getTeamLetters() {
		Array<String> res = new Array<String>();

		char current = 'A';
		for (int i=0; i<playerMaps.length; i++) {
			res.add("Team " + Character.toString(current));
			current++;
		}
		return res;
	}

	/**
	 * Positions are 1-based, so three player maps give 1, 2, 3.
	 */
	public Array<Integer> getTeamPositions() {
		Array<Integer> res = new Array<Integer>();

		for (int i=1; i<=playerMaps.length; i++) {
			res.add(i);
		}
		return res;
	}

	public Weather getWeather() {
		return weather;
	}

	public static MapBean getBenchmarkMap() {
		return BeansLists.getInstance().mapBeanList.first();
	}

	public boolean isHorizontal() {
		return isHorizontal;
	}

	public boolean hasAnExtraLayer() {
		return hasAnExtraLayer;
	}

	public PlayerMap[] getPlayerMaps() {
		return playerMaps;
	}

	public Texture getMapPreviewTexture() {
		if (isGone(preview, previewGeneration)) {
			preview = new Texture(Gdx.files.internal("maps/" + getPath() + "/map.png"));
			// Linear filtering smooths the scaled preview, while the minimap below uses Nearest to
			// keep hard pixel edges.
			preview.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			previewGeneration = generation;
		}
		return preview;
	}

	public Texture getMinimapTexture() {
		if (isGone(minimap, minimapGeneration)) {
			minimap = new Texture(Gdx.files.internal("maps/" + getPath() + "/minimap.png"));
			minimap.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			minimapGeneration = generation;
		}
		return minimap;
	}

	public static void onAppCreated() {
		generation++;
	}

	/**
	 * A texture needs reloading when it was never loaded, was loaded in an earlier generation, or
	 * has a GL handle of 0. After onAppCreated raises generation from 0 to 1, a preview loaded at
	 * 0 fails the second test and is loaded again.
	 */
	private static boolean isGone (Texture texture, int textureGeneration) {
		return texture == null || textureGeneration != generation || texture.getTextureObjectHandle() == 0;
	}

}
