/*
 * Types a character's speech one letter at a time and draws it in a speech bubble above that
 * character. Instances are pooled: init fills one with an owner and text, update advances the
 * typing timer and then counts down a display period before clearing isAlive, and draw renders
 * whatever has been typed so far. reset only clears isAlive, so every reuse needs init before
 * update or draw.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.utils.Utils;

public class CharacterLabel implements Pool.Poolable {
	
	/**
	 * Seconds between two typed letters.
	 */
	private final static float DELAY = 0.028f;
	private static final float MARGIN = 8;
	private static final float HEAD_ABOVE_OWNER = 24;
	private static final float TAIL_REACH = 32;
	private static final Color COLOR_BACKGROUND = new Color(0.1f, 0.1f, 0.1f, 1);

	public Character owner;

	private String currentText;
	private String fullText;
	/**
	 * Serves as the typing clock and, once the text is complete, as the time the full text has
	 * been shown; a negative value delays the next letter.
	 */
	private float timer;
	private boolean isComplete;
	public boolean isAlive;
	private int currentCharIndex;
	private GlyphLayout layout;

	CharacterLabel() {
	}

	public void reset() {
		isAlive = false;
	}

	public void init(Character owner, String string, float delay) {
		this.owner = owner;
		this.fullText = string;
		currentCharIndex = 0;
		isComplete = false;
		timer = delay;
		currentText = "";
		isAlive = true;
		layout = new GlyphLayout();
	}
	
	public void init(Character owner, String string) {
		init(owner, string, 0);
	}

	public void update(float delta) {
		if (!isComplete) {
			timer += delta;

			// Add letter
			if (timer >= DELAY) {
				// For example, with timer at 0.06, 0.06 / 0.028 gives 2, so two letters are due
				// this frame.
				int charCount = (int)(timer / DELAY);
				for (int i=0; i<charCount; i++) {
					timer = 0;
					// An empty text completes at once without typing anything, so draw never shows
					// it.
					if (fullText.length() == 0) {
						isComplete = true;
						return;
					}
					char addedChar = fullText.charAt(currentCharIndex);
					
					// Add pause to the timer
					if (addedChar == '.') {
						timer = -0.3f;
						// When several letters are due at once, the loop stops at the punctuation
						// mark without adding it, so the pause starts before the mark is typed.
						if (charCount > 1) {
							return;
						}
					}
					else if (addedChar == ',') {
						timer = -0.18f;
						if (charCount > 1) {
							return;
						}
					}
					currentText += addedChar;
					currentCharIndex++;

					// Completion resets the timer so the display period counts from the last
					// letter.
					if (currentCharIndex == fullText.length()) {
						isComplete = true;
						timer = 0;
						return;
					}
				}
			}
		}
		else {
			// If the text is complete, wait a bit then disappear
			timer += delta;
			if (timer > 1.5f) {
				// The character count uses integer division: a 48-character text gives 48 / 16 = 3
				// and stays until 3 seconds, while a 20-character text gives 1 and goes after 1.5
				// seconds.
				if (timer > currentCharIndex / 16) {
					isAlive = false;
				}
			}
		}
	}

	public void draw(SpriteBatch batch, BitmapFont font, ShapeRenderer shapeRenderer) {
		if (currentText.length() == 0) {
			return;
		}
		
		// Compute the size needed for drawing
		float scale = Utils.getTrueHeightRatioAbove(0.75f);
		float margin = MARGIN * scale;
		float wrapWidth = Gdx.graphics.getWidth() / 3f;
		// Wraps at a third of the screen width; the layout is only measured here, and the same
		// wrap width is used again when drawing the text.
		layout.setText(font, currentText, Color.WHITE, wrapWidth, Align.left, true);
		float tailReach = TAIL_REACH * scale;
		float headY = Utils.absoluteToScreenY(owner.getPosition().y + HEAD_ABOVE_OWNER);
		float x = Utils.absoluteToScreenX(owner.getPosition().x) - margin;
		// y is the top of the box, above the head by the tail length, the margin and the wrapped
		// text height; height is negative, so the rectangle extends downward to boxBottom.
		float y = headY + tailReach + margin + layout.height;
		float width = layout.width + margin * 2;
		float height = - layout.height - margin * 2 - 4 * scale;
		float pointerHalf = 9 * scale;
		float boxBottom = y + height;
		
		// Keep the tip of the pointer within the box
		float tipX = MathUtils.clamp(
				Utils.absoluteToScreenX(owner.getCenterPosition().x),
				x + pointerHalf,
				x + width - pointerHalf);
		
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		
		// Border
		shapeRenderer.setColor(Color.WHITE);
		// The white border shapes are one scale unit larger than the fill shapes drawn over them,
		// which leaves a thin outline.
		shapeRenderer.rect(
				x - scale, y + scale, width + 2 * scale, height - 2 * scale);
		shapeRenderer.triangle(
				tipX - pointerHalf, boxBottom + scale,
				tipX + pointerHalf, boxBottom + scale,
				tipX, headY - scale);
		
		// Fill
		shapeRenderer.setColor(COLOR_BACKGROUND);
		shapeRenderer.rect(
				x, y, width, height);
		shapeRenderer.triangle(
				tipX - pointerHalf + scale, boxBottom,
				tipX + pointerHalf - scale, boxBottom,
				tipX, headY);
				
		shapeRenderer.end();
		
		batch.begin();
		// The text starts at the owner's x, one margin inside the box's left edge, with its top
		// one margin below the box top.
		font.draw(
				batch,
				currentText,
				Utils.absoluteToScreenX(owner.getPosition().x),
				headY + tailReach + layout.height,
				wrapWidth,
				Align.left,
				true);
		batch.end();
	}

	public void drawDebug(ShapeRenderer debugRenderer) {
	}

}
