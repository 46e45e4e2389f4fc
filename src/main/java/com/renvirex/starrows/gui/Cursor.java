/*
 * Shows a click marker made of four arrow images around a point, which slide inward and fade out.
 * The constructor scales and rotates the images around their centres and adds a never-ending
 * action that re-applies the stored position to the group each frame. addCursorAction moves the
 * marker to a new point, sets its color and restarts the fade on all four images.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.renvirex.starrows.Game;

public class Cursor extends Group {
	private static final float FADE_OUT_TIME = .5f;
	private static final int MOVE_OFFSET = 10;
	/**
	 * Fade curve that starts slowly, so the arrows stay mostly visible for much of the half
	 * second.
	 */
	private static final Interpolation INTERPOLATION = Interpolation.pow4In;

	public static final Color MOVE_COLOR = new Color(0.53f, 0.60f, 1, 0.65f);
	public static final Color NEUTRAL_COLOR = new Color(1, 1, 1, 0.65f);
	public static final Color ATTACK_COLOR = new Color(1, 0, 0, 0.65f);

	private Image cursorTop;
	private Image cursorLeft;
	private Image cursorRight;
	private Image cursorBottom;

	private Image[] cursors;

	private float cursorSize;

	private Vector2 position;

	public Cursor(TextureRegion arrow) {
		position = new Vector2();

		cursorTop = new Image(arrow);
		cursorLeft = new Image(arrow);
		cursorRight = new Image(arrow);
		cursorBottom = new Image(arrow);

		// Order is top, right, bottom, left.
		cursors = new Image[] { cursorTop, cursorRight, cursorBottom, cursorLeft };

		// The width is used for both axes of the rotation origin and of the placement offsets.
		cursorSize = cursorTop.getWidth();
		float centerPosition = cursorSize/2f;

		for (Image c : cursors) {
			c.setScale(0.4f);
			c.setOrigin(centerPosition, centerPosition);
		}
		cursorLeft.setRotation(270);
		cursorRight.setRotation(90);
		cursorBottom.setRotation(0);
		cursorTop.setRotation(180);

		for (Image c : cursors) {
			addActor(c);
		}
		// Because the stored vector is read every frame, later changes to the vector passed into
		// addCursorAction move the cursor with it.
		addAction(Actions.forever(new RepeatAction() {
			@Override
			public boolean delegate(float delta) {
				setPosition(position.x, position.y);
				return super.delegate(delta);
			}
		}));
	}

	// ///////////////////////////////////////////////////////////////////////
	//
	// Adders
	//
	// ///////////////////////////////////////////////////////////////////////

	public void addCursorAction(Vector2 position, Color color) {

		if (!Game.player.isAlive() || Game.victory || Game.defeat) return;			// don't create cursor if the player is not alive, or the game is finished

		this.position = position;

		for (Image cursor : cursors) {
			cursor.setColor(color);
			// Clearing actions stops a fade still running from an earlier call before the new one
			// starts.
			cursor.clearActions();
		}

		setPosition(position.x, position.y);

		// Apply an action to each cursor to make them fade on their direction

		cursorTop.setPosition(-cursorSize/2f, 0);
		// Each arrow is placed on its side of the group origin and moves MOVE_OFFSET units toward
		// it while fading; for example, the top arrow starts at y 0 and ends at y -10 after 0.5
		// seconds.
		cursorTop.addAction(Actions.parallel(
				Actions.moveBy(	0, -MOVE_OFFSET, FADE_OUT_TIME, Interpolation.pow2),
				Actions.fadeOut(					FADE_OUT_TIME, INTERPOLATION)));

		cursorBottom.setPosition(-cursorSize/2f, -cursorSize);
		cursorBottom.addAction(Actions.parallel(
				Actions.moveBy(	0, MOVE_OFFSET, FADE_OUT_TIME, Interpolation.pow2),
				Actions.fadeOut(				FADE_OUT_TIME, INTERPOLATION)));

		cursorLeft.setPosition(-cursorSize, -cursorSize/2f);
		cursorLeft.addAction(Actions.parallel(
				Actions.moveBy(	MOVE_OFFSET, 0, FADE_OUT_TIME, Interpolation.pow2),
				Actions.fadeOut(				FADE_OUT_TIME, INTERPOLATION)));

		cursorRight.setPosition(0, -cursorSize/2f);
		cursorRight.addAction(Actions.parallel(
				Actions.moveBy(	-MOVE_OFFSET, 0, FADE_OUT_TIME, Interpolation.pow2),
				Actions.fadeOut(				FADE_OUT_TIME, INTERPOLATION)));
	}
}
