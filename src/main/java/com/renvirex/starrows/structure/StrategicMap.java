/*
 * A cheap structure that tells its team it owns a map and draws a live minimap of the battle.
 * updatePixmap clears a shared pixmap and paints a rectangle for each structure and for each
 * character except the local player. Each rectangle is coloured by whether it belongs to the
 * player, an ally or an enemy, and the pixmap is then copied into the GUI's minimap texture.
 * drawMap draws the map's minimap texture with that overlay on top, optionally adding the player
 * and a border. It temporarily changes the shared camera to do so. Building a map sets the team's
 * hasMap flag, and destroying the player's last one clears it.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public class StrategicMap extends Structure {

	private static Sprite spriteLoaded;
	
	private static final int MAX_LIFE = 70;
	private static final int COST = 200;

	private static final Color border = new Color(0f, 0f, 0f, 0.4f);
	private static final Color background = new Color(0.647f, 0.4784f, 0.266f,0.75f);
	private static final Color backgroundNew = new Color(0.8f, 0.8f, 0.8f,0.7f);
	
	public static final Color player = new Color(0.4f, 0.27f, 0.52f, 1f);
	public static final Color playerLight = new Color(0.7f, 0.57f, 0.82f, 1f);
	/**
	 * Optional override of the player colour on the minimap; while null, player is used instead.
	 */
	public static Color playerSelected;
	
	public static Color allySelected;
	public static Color enemySelected;
	
	public static final Color ally = new Color(0.22f,0.4f,0f,1f);
	public static final Color allyLight = new Color(0.52f,0.7f,0f,1f);
	public static final Color enemy = new Color(0.61f,0f,0f,1f);
	public static final Color enemyLight = new Color(1f,0.1f,0.1f,1f);

	private static final String DESCRIPTION = "Displays a real-time map of the current battle.";
	private static final String SHORT_DESCRIPTION = "Displays a real-time map.";
	
	@SuppressWarnings("unused")
	protected StrategicMap() {
	}
	
	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	public StrategicMap(Team team) {
		super(spriteLoaded, team, COST);
	}

	@Override
	protected String initialName() {
		return "Strategic Map";
	}

	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = createSprite(atlas, "map");
	}

	@Override
	public void drawGUI(SpriteBatch batch, BitmapFont font,
			ShapeRenderer shapeRenderer) {
		super.drawGUI(batch, font, shapeRenderer);
		// On low graphics the structure is drawn without its embedded minimap; the offsets place
		// the map relative to the sprite's corner.
		if (Save.getInstance().graphics != Save.Graphics.LOW) {
			drawMap(batch, sprite.getX() + 11, sprite.getY() - 12, false);
		}
	}

	public static void drawMap(SpriteBatch batch, float x, float y,
			boolean background) {
		// The divisors scale map pixels down to minimap pixels. For a map 100 tiles wide with a
		// box size of 32, the width divisor is (int)(100 * 1.7 * 32 / 32) = 170. For 60 tiles high
		// the height divisor is 60 * 32 / 32 = 60, so the width is shrunk 1.7 times more than the
		// height.
		drawMap(batch, x, y, background,
				(int)(((Game.map.getWidthInTiles() * 1.7d) * Map.BOX_SIZE) / 32),
				(Game.map.getHeightInTiles() * Map.BOX_SIZE) / 32, false);
	}

	/**
	 * Redraws the entities onto the minimap pixmap.
	 */
	public static void updatePixmap() {
		// The divisors shrink as the screen grows and are capped at 18. A 960-pixel-wide screen
		// gives 18 / 2 = 9, while a 240-pixel-wide one gives 36, which is capped to 18.
		float widthModifier = 18 / (Gdx.graphics.getWidth() / 480f);
		float heightModifier = 18 / ((float) Gdx.graphics.getHeight() / Global.height);

		if (widthModifier > 18)
			widthModifier = 18;
		if (heightModifier > 18)
			heightModifier = 18;

		Pixmap pixmap = Game.getGameGUI().pixmap;
		
		// Clearing first keeps entities that moved or died from leaving stale rectangles behind.
		pixmap.setColor(Color.CLEAR);
		pixmap.fill();

		for (Entity entity : Game.entityHandler.structureList) {
			addEntityToPixmap(widthModifier, heightModifier, pixmap, entity);
		}
		for (Entity entity : Game.entityHandler.characterList) {
			// The local player is left out because drawMap draws it separately, in white, when a
			// background is requested.
			if (entity != Game.player)
				addEntityToPixmap(widthModifier, heightModifier, pixmap,
						entity);
		}

		// Copies the finished pixmap into the minimap texture, which drawMap then renders over the
		// map.
		Game.getGameGUI().minimap.draw(
				Game.getGameGUI().pixmap, 0, 0);

	}

	private static void addEntityToPixmap(float widthModifier,
			float heightModifier, Pixmap pixmap, Entity entity) {
		if (entity.getTeam() == Game.player.team) {
			pixmap.setColor(playerSelected == null ? player : playerSelected);
		} else if (entity.getTeam().alliance == Game.player.team.alliance) {
			pixmap.setColor(allySelected);
		} else {
			pixmap.setColor(enemySelected);
		}

		Rectangle hitbox = entity.getHitboxTarget();

		// Entities without a hitbox are drawn as 2x2 squares. Others are scaled by the divisors
		// but never below 2 pixels; for example, a 24-pixel-wide hitbox with a divisor of 18 gives
		// 1, which is raised to 2.
		int width = 2;
		int height = 2;
		if (hitbox != null) {
			width = (int) (hitbox.getWidth() / widthModifier);
			height = (int) (hitbox.getHeight() / heightModifier);
			if (width < 2)
				width = 2;
			if (height < 2)
				height = 2;
		}
		// Pixmap rows run top-down while world y runs up, so y is flipped against the pixmap
		// height. The rectangle's height is subtracted so that its bottom edge sits at the
		// entity's position.
		pixmap.fillRectangle(
				(int) (entity.getPosition().x / widthModifier),
				(int) (pixmap.getHeight() - height
						- (entity.getPosition().y / heightModifier)), width,
				height);
	}

	public static void drawMap(SpriteBatch batch, float x, float y,
			boolean background, float widthModifier, float heightModifier,
			boolean isGUI) {

		// The camera is shared with the game world, so its zoom and position are saved here to be
		// restored at the end.
		float zoom = Game.camera.zoom;
		float oldx = Game.camera.position.x;
		float oldy = Game.camera.position.y;
		// In GUI mode the camera is reset to zoom 1 around the screen centre, so x and y act as
		// screen coordinates; otherwise only the zoom is set to the game's zoom level.
		if (isGUI) {
			// Change the camera
			Game.camera.zoom = 1;
			Game.camera.position.x = Gdx.graphics.getWidth() / 2f - 3;
			Game.camera.position.y = Gdx.graphics.getHeight() / 2f
					- 30 * (Gdx.graphics.getHeight() / 800f);
		} else {
			Game.camera.zoom = Game.zoomLevel;
		}

		// Update the camera in order to display the strategic map correctly
		Game.camera.update();
		batch.setProjectionMatrix(Game.camera.combined);

		batch.begin();

		batch.setColor(backgroundNew);
		batch.draw(Game.map.mapBean.getMinimapTexture(), x, y + 30, Game.map.getWidth()
				/ widthModifier, Game.map.getHeight() / heightModifier);
		
		// The entity overlay is drawn only once the GUI has created its minimap texture, and it is
		// drawn over the same rectangle as the background.
		if (Game.getGameGUI().minimap != null) {
			batch.draw(Game.getGameGUI().minimap, x, y + 30, Game.map.getWidth()
					/ widthModifier, Game.map.getHeight() / heightModifier);
		}

		if (background && Game.player.isAlive()) {
			batch.setColor(Color.WHITE);

			// Draw the player
			Rectangle hitbox = Game.player.getHitboxTarget();

			float width = 2;
			float height = 2;
			if (hitbox != null) {
				width = hitbox.getWidth() / widthModifier;
				height = hitbox.getHeight() / heightModifier;
				if (width < 2)
					width = 2;
				if (height < 2)
					height = 2;
			}
			batch.draw(Ressources.INSTANCE.whitePx,
					x + Game.player.getPosition().x / widthModifier, y + 28
							+ Game.player.getPosition().y / heightModifier + 1,
					width, height);

			// Draw the border
			batch.setColor(border);
			// Outlines the Game.clipBound rectangle, scaled by the same divisors, in the border
			// colour.
			Utils.drawRect(batch, x + 0.5f + Game.clipBound.x / widthModifier, y
					+ 31 + Game.clipBound.y / heightModifier - 2,
					Game.clipBound.width / widthModifier,
					Game.clipBound.height / heightModifier, 1);
		}

		batch.end();
		// The tint is reset so that later batch draws are not coloured.
		batch.setColor(Color.WHITE);

		// Only the GUI branch moved the camera, so only it restores the position, while the zoom
		// was changed in both branches and is always restored.
		if (isGUI) {
			// Restore the camera.
			Game.camera.position.x = oldx;
			Game.camera.position.y = oldy;
		}
		Game.camera.zoom = zoom;

		// Updating and re-applying the projection leaves the batch using the restored camera for
		// whatever is drawn next.
		Game.camera.update();
		batch.setProjectionMatrix(Game.camera.combined);
	}

	@Override
	public Structure copy() {
		// The copy gets COST through the constructor and takes over this map's position.
		Structure s = new StrategicMap(team);
		s.move(sprite.getX(), sprite.getY());
		return s;
	}

	@Override
	public void die() {
		// Only the local player's team is tracked here. Its hasMap flag stays true if any other
		// strategic map of that team remains, and the check runs before super.die.
		boolean stillHasAMap = false;
		if (team == Game.player.team) {
			for (Structure other : Game.entityHandler.structureList) {
				if (other instanceof StrategicMap
						&& other.team == Game.player.team && other != this) {
					stillHasAMap = true;
					break;
				}
			}
			team.hasMap = stillHasAMap;
		}
		super.die();
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
	@Override
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}
	
	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);
		// The flag is set on every build, loaded or not, so a map restored from a save also marks
		// its team.
		team.hasMap = true;
	}
}
