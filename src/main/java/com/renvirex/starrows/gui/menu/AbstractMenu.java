/*
 * Provides the base for menu screens, sharing static textures, a particle manager and six
 * background soldier images that loadCommonRegions builds. That method has to run before any menu
 * is constructed, because the constructor reads pmm and logoRegion. Each instance owns a Stage
 * with a StretchViewport and a fill-parent table, which gets a logo and a pulsing version label
 * from the overridable createMenuHeader. Each frame, render clears the screen, draws the
 * background and soldiers with a full-window projection, then the stage, then an optional loading
 * overlay that toggleLoading switches together with input handling.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.graphics.ParticleManagerMenu;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Utils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class AbstractMenu implements Screen {

	private static TextureRegion backgroundMenu;
	protected static TextureRegion logoRegion;
	/**
	 * One particle manager shared by every menu; its actors are put into each menu's stage.
	 */
	protected static ParticleManagerMenu pmm;
	protected static Image backgroundSoldierImageUpFar, backgroundSoldierImageUp, backgroundSoldierImage,
							backgroundSoldierImageMirror, backgroundSoldierImageMirrorUpFar,
							backgroundSoldierImageMirrorUp;
	/**
	 * Reused every frame by drawBackground instead of allocating a new matrix.
	 */
	private static final Matrix4 fullScreenProjection = new Matrix4();
	/**
	 * Holds the soldiers in drawing order; only loadCommonRegions fills it.
	 */
	private static final Array<Image> backgroundSoldiers = new Array<Image>();
	/**
	 * Drawn by hand in render while loading and never added to a stage.
	 */
	private static Image darkerImage, loadingImage;

	public static final Color LOGO_COLOR = new Color(0.7176471f, 1f, 0.7176471f, 1f);

	protected Stage stage;
	protected Skin skin;
	protected Table table;

	private boolean isLoading = false;
	private Label loadingLabel;

	public AbstractMenu() {
		skin = Ressources.INSTANCE.skin;

		stage = new Stage(new StretchViewport(Global.width, Global.height));

		// Adding straight to the children array instead of calling addActor leaves the shared
		// particle actors attached to other menus' stages too, since addActor would remove them
		// from their previous parent; being added first, they draw beneath the table.
		stage.getRoot().getChildren().add(pmm.getArrowsActor());
		stage.getRoot().getChildren().add(pmm.getFireActor());

		table = new Table(skin);
		table.setFillParent(true);
		stage.addActor(table);

		// This label is never added to the stage; render acts and draws it only while loading.
		loadingLabel = new Label("", skin);
		loadingLabel.setWidth(Global.width - 30);
		loadingLabel.setX(15);
		loadingLabel.setWrap(true);
		loadingLabel.setHeight(Global.height / 2);
		loadingLabel.setY(30);
		loadingLabel.setAlignment(Align.center);

		// This calls the overridable generateLogo before any subclass constructor body runs, so
		// overrides can rely only on base fields.
		createMenuHeader(skin, logoRegion);
	}

	protected void generateLogo() {
		Image logo = new Image(logoRegion);
		if(Global.isSmallRes) {
			table.add(logo).size(logo.getWidth()/2, logo.getHeight() / 2);
		} else {
			table.add(logo);
		}
	}

	protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {
		generateLogo();

		table.row();

		String subText = "Version " + Const.ROUNDED_VERSION + "";
		if(Gdx.app.getType() == Application.ApplicationType.WebGL) {
			subText += "\nHTML5 Demo Version";
		}
		Label version = new Label(subText, skin);
		version.setAlignment(Align.center);
		version.addAction(forever(sequence(color(LOGO_COLOR, 2), color(Color.WHITE, 2))));
		// expand makes this cell take the leftover height and top keeps the label just under the
		// logo, which pushes later rows toward the bottom.
		table.add(version).expand().top();

		table.row();
	}

	protected void createMenuFooter() {
	}

	@Override
	public void resize(int width, int height) {
		Utils.applyToSafeArea(stage.getViewport());
	}

	@Override
	public void dispose() {
		stage.dispose();
	}

	/**
	 * The stage is drawn before it acts, so an action started this frame shows on the next; the
	 * stage advances by the global frame time while the overlay uses delta.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		drawBackground(delta);

		stage.draw();
		stage.act(Gdx.graphics.getDeltaTime());

		// The overlay is drawn after the stage with the stage's batch, whose projection stage.draw
		// has just set, so it covers every menu actor.
		if(isLoading) {
			loadingImage.act(delta);
			stage.getBatch().begin();
			darkerImage.draw(stage.getBatch(), 1);
			loadingImage.draw(stage.getBatch(), 1);
			loadingLabel.act(delta);
			loadingLabel.draw(stage.getBatch(), 1);
			stage.getBatch().end();
		}

	}
	
	/**
	 * Sets the GL viewport to the whole back buffer and projects over Global.width ×
	 * Global.height, so the background fills the window even outside the stage's viewport;
	 * afterwards it reapplies the stage viewport so stage.draw is unaffected.
	 */
	private void drawBackground(float delta) {

		HdpiUtils.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		fullScreenProjection.setToOrtho2D(0, 0, Global.width, Global.height);
		
		Batch batch = stage.getBatch();
		batch.setProjectionMatrix(fullScreenProjection);
		batch.setColor(Color.WHITE);
		batch.begin();

		batch.draw(backgroundMenu, 0, 0, Global.width, Global.height);

		// The soldiers are not stage actors, so their actions advance only here.
		for(Image soldier: backgroundSoldiers) {
			soldier.act(delta);
			soldier.draw(batch, 1);
		}

		batch.end();

		stage.getViewport().apply();
	}

	@Override
	public void show() {
		// false lets the Android back key reach the system instead of being caught.
		Gdx.input.setCatchKey(Input.Keys.BACK, false);
		Gdx.input.setInputProcessor(stage);
		// Clears a loading state left over from the last time this screen was shown.
		isLoading = false;
	}

	@Override
	public void hide() {
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Example: when not loading, toggleLoading("Joining") turns the overlay on, while any call
	 * during loading, or a null text, turns it off. Input is cut off while the overlay is on, so
	 * menu buttons cannot be pressed.
	 */
	public void toggleLoading(final String text) {
		this.isLoading = !isLoading && text != null;
		if(isLoading) {
			final String textUsed = text + ".";
			Gdx.input.setInputProcessor(null);
			// Clears both the dot loop and any timeout pending from an earlier run, because
			// turning loading off only stops render from acting the label without removing its
			// actions.
			loadingLabel.clearActions();
			loadingLabel.setText(textUsed);
			// Starting from "Joining.", a dot is added each second three times ("Joining...."),
			// then one second later the text resets, giving a four-second loop.
			loadingLabel.addAction(forever(sequence(repeat(3, delay(1, new Action() {
				@Override
				public boolean act(float delta) {
					loadingLabel.setText(loadingLabel.getText() + ".");
					return true;
				}
			})), delay(1), new Action() {
				@Override
				public boolean act(float delta) {
					loadingLabel.setText(textUsed);
					return true;
				}
			})));
			// Give up after 10 seconds and show an error dialog
			loadingLabel.addAction(delay(10, new Action() {
				@Override
				public boolean act(float delta) {
					loadingLabel.clearActions();
					isLoading = false;
					Utils.createErrorDialog(AbstractMenu.this, "Error", "An error has occured", stage, skin);
					Gdx.input.setInputProcessor(stage);
					return true;
				}
			}));
		} else {
			Gdx.input.setInputProcessor(stage);
		}
	}

	/**
	 * Must run once the atlas and skin are loaded and before the first menu is built; calling it
	 * again rebuilds the images and the particle manager, and the clear below stops the soldier
	 * list from growing.
	 */
	public static void loadCommonRegions() {

		backgroundMenu = Ressources.INSTANCE.atlas.findRegion("title");
		logoRegion = Ressources.INSTANCE.atlas.findRegion("logo");

		// Linear filtering on the texture page keeps the logo smooth when it is drawn scaled, such
		// as at half size.
		logoRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		final TextureRegion soldierRegion = Ressources.INSTANCE.atlas.findRegion("soldierBackground");
		final TextureRegion loadingTexture = Ressources.INSTANCE.atlas.findRegion("ui/loading");
		loadingTexture.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		loadingImage = new Image(loadingTexture);
		// A centred origin makes the spinner turn in place, one full clockwise turn every 3
		// seconds, while its tint fades between white and gray every 2 seconds.
		loadingImage.setOrigin(loadingImage.getWidth() / 2f, loadingImage.getHeight() / 2f);
		darkerImage = new Image(Ressources.INSTANCE.atlas.findRegion("ui/darker"));
		darkerImage.setWidth(Global.width);
		darkerImage.setHeight(Global.height);
		loadingImage.setX(Global.width/2 - loadingImage.getWidth()/2f);
		loadingImage.setY(Global.height/2 - loadingImage.getHeight()/2f);
		loadingImage.addAction(forever(parallel(rotateBy(-360, 3))));
		loadingImage.addAction(forever(sequence(color(Color.WHITE, 2), color(Color.GRAY, 2))));

		pmm = new ParticleManagerMenu();

		backgroundSoldierImageUpFar = new Image(soldierRegion);
		// Scales of 0.33, 0.5 and full size give three depths on the left, with the smaller
		// soldiers placed higher and tilted.
		backgroundSoldierImageUpFar.setScale(0.33f);
		backgroundSoldierImageUpFar.setPosition(20, 320);
		backgroundSoldierImageUpFar.rotateBy(10);

		backgroundSoldierImageUp = new Image(soldierRegion);
		backgroundSoldierImageUp.setScale(0.5f);
		backgroundSoldierImageUp.setPosition(0, 170);
		backgroundSoldierImageUp.rotateBy(5);

		backgroundSoldierImage = new Image(soldierRegion);
		backgroundSoldierImage.setPosition(-150, -100);

		// Negative widths mirror the soldiers horizontally
		backgroundSoldierImageMirrorUpFar = new Image(soldierRegion);
		backgroundSoldierImageMirrorUpFar.setWidth(-backgroundSoldierImageMirrorUpFar.getWidth());
		backgroundSoldierImageMirrorUpFar.setScale(0.33f);
		// A mirrored image extends leftward from its x, so Global.width - 20 mirrors the left
		// soldier's x of 20.
		backgroundSoldierImageMirrorUpFar.setPosition(Global.width - 20, 320);
		backgroundSoldierImageMirrorUpFar.rotateBy(-10);

		backgroundSoldierImageMirrorUp = new Image(soldierRegion);
		backgroundSoldierImageMirrorUp.setWidth(-backgroundSoldierImageMirrorUp.getWidth());
		backgroundSoldierImageMirrorUp.setScale(0.5f);
		backgroundSoldierImageMirrorUp.setPosition(Global.width, 170);
		backgroundSoldierImageMirrorUp.rotateBy(-5);

		backgroundSoldierImageMirror = new Image(soldierRegion);
		backgroundSoldierImageMirror.setWidth(-backgroundSoldierImageMirror.getWidth());
		backgroundSoldierImageMirror.setPosition(Global.width + 150, -100);
		
		backgroundSoldiers.clear();
		backgroundSoldiers.add(backgroundSoldierImageUpFar);
		backgroundSoldiers.add(backgroundSoldierImageUp);
		backgroundSoldiers.add(backgroundSoldierImage);
		backgroundSoldiers.add(backgroundSoldierImageMirrorUpFar);
		backgroundSoldiers.add(backgroundSoldierImageMirrorUp);
		backgroundSoldiers.add(backgroundSoldierImageMirror);

	}

}
