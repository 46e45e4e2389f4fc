/*
 * Queues character speech labels and shows at most one at a time per character. New labels go to a
 * pending list; once per second update moves each pending label whose owner has no active label
 * into the active list. Every frame it advances the active labels and returns dead ones to a
 * shared pool, and draw renders the active list.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;

import java.util.Iterator;

public class CharacterLabelHandler {

	private float updateTimer;

	/**
	 * Static, so every handler shares the same pooled labels.
	 */
	private static final Pool<CharacterLabel> labelPool = new Pool<CharacterLabel>() {
		@Override
		protected CharacterLabel newObject() {
			return new CharacterLabel();
		}
	};

	private Array<CharacterLabel> pendingCharalabelList;
	public final Array<CharacterLabel> activeCharalabelList;

	public CharacterLabelHandler() {
		updateTimer = 0;
		pendingCharalabelList = new Array<CharacterLabel>();
		activeCharalabelList = new Array<CharacterLabel>();
	}

	public void update(float delta) {

		// Each second, check if a label can be added
		updateTimer += delta;
		if (updateTimer > 1.f) {
			updateTimer = 0;

			for (Iterator<CharacterLabel> it = pendingCharalabelList.iterator(); it.hasNext();) {
				CharacterLabel newLabel = it.next();
				boolean labelOwnerIsAlreadySpeaking = false;

				for ( CharacterLabel label : activeCharalabelList ) {
					// Owners are compared by reference.
					if ( label.owner == newLabel.owner ) {
						labelOwnerIsAlreadySpeaking = true;
						break;
					}
				}

				if ( !labelOwnerIsAlreadySpeaking ) {
					// Labels moved during this pass join the active list at once, so a second
					// pending label for the same owner waits for a later check.
					activeCharalabelList.add(newLabel);
					it.remove();
				}
			}
		}

		// Update every active label
		for (int i = activeCharalabelList.size; --i >= 0;) {
			CharacterLabel label = activeCharalabelList.get(i);

			label.update(delta);

			if (!label.isAlive) {
				labelPool.free(label);
				activeCharalabelList.removeIndex(i);
			}
		}
	}

	public void draw(ShapeRenderer shapeRenderer, SpriteBatch spriteBatch, BitmapFont font) {
		shapeRenderer.setProjectionMatrix(Game.camera.combined);
		// Draw labels
		for ( CharacterLabel label : activeCharalabelList )
			label.draw(spriteBatch, font, shapeRenderer);
		// Each label sets its own shape colors, so white is restored for later users of the
		// renderer.
		shapeRenderer.setColor(Color.WHITE);
	}

	public void addCharacterLabel(Character owner, String text, float delay) {

		// A negative starting timer makes the label wait before typing
		if (delay > 0) {
			// A delay of 0.5 becomes a starting timer of -0.5, so typing begins half a second
			// after the label is shown; a negative delay is passed on unchanged.
			delay *= -1;
		}

		CharacterLabel label = labelPool.obtain();

		// Remove color tags if online
		if (Game.isOnline) {
			text = text.replaceAll("\\[YELLOW\\]", "");
			text = text.replaceAll("\\[RED\\]", "");
			text = text.replaceAll("\\[GREEN\\]", "");
			text = text.replaceAll("\\[\\]", "");
		}

		label.init(owner, text, delay);
		pendingCharalabelList.add(label);
	}

	public void addCharacterLabel(Character owner, String text) {
		addCharacterLabel(owner, text, 0);
	}
}
