package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.renvirex.starrows.MainState;

/**
 * Shown on WebGL before a multiplayer game, then switches to INGAME.
 */
public class LoadingScreen extends AbstractMenu {
	private Label loading;
	private MainState mainState;

	public LoadingScreen(final MainState mainState) {
		this.mainState = mainState;
		loading = new Label("Loading", skin, "vbig");
		table.add(loading).expand();
		table.row();
		table.add("Web version is loading, this can take up to a minute...")
				.expand();

		createMenuFooter();
	}

	@Override
	public void show() {
		// The action returns true and finishes at once, so the loop adds one dot, then waits 1s.
		loading.addAction(Actions.forever(Actions.sequence(new Action() {

			@Override
			public boolean act(float delta) {
				loading.setText(loading.getText() + ".");
				return true;
			}
		}, Actions.delay(1f))));
		super.show();
		// Switch to the game shortly after this screen is shown.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				mainState.setScreen(MainState.STATE.INGAME);
			}
		}, 0.1f);
	}

	@Override
	public void hide() {
		// Dots pile up while shown, so the text and the dot loop are reset for the next time.
		loading.clearActions();
		loading.setText("Loading");
		super.hide();
	}
}
