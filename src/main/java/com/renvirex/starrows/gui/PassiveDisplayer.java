/*
 * Shows one button per distinct passive in a column on the left, and swaps each button's label
 * between the passive's name and its description on mouse hover. passives counts repeated
 * additions of the same passive, while buttons holds one button per distinct passive. The labels
 * only change when act runs.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.renvirex.starrows.Ressources;

public class PassiveDisplayer {

	private static final int POSITION_X = 10;
	private static final int BASE_POSITION_Y = 150;
	private static final int BOX_SIZE = 32;
	private static final int MARGIN_Y = 5;
	private Array<Passive> passives;
	ObjectMap<Passive, Button> buttons;

	public PassiveDisplayer() {
		passives = new Array<Passive>();
		buttons = new ObjectMap<Passive, Button>();
	}

	public void addPassive(Passive passive) {
		// Adding the same passive again only adds another occurrence; its button is created once.
		if (!passives.contains(passive, true)) {
			buttons.put(passive, createButton(passive));
		}
		passives.add(passive);
	}

	public void removePassive(Passive passive) {
		passives.removeValue(passive, true);
		// The button goes only when the last occurrence is removed; for example, after adding a
		// passive twice, one removal keeps its button.
		if (!passives.contains(passive, true)) {
			buttons.remove(passive);
		}
	}

	private Button createButton(Passive passive) {
		Button res = new Button(Ressources.INSTANCE.skin);
		// The slot is the one above the highest button, e.g. the third passive goes at 150 + 2 *
		// 37 = 224. Existing buttons are not moved when others are removed.
		float y = BASE_POSITION_Y;
		for (Button button : buttons.values()) {
			y = Math.max(y, button.getY() + BOX_SIZE + MARGIN_Y);
		}
		res.setBounds(POSITION_X, y, BOX_SIZE, BOX_SIZE);
		res.add(passive.getName());
		return res;
	}

	public void act() {
		// Show the description of the passive under the mouse
		for (ObjectMap.Entry<Passive, Button> entry : buttons.entries()) {
			Button button = entry.value;
			// Input y counts down from the top of the screen, so it is turned into a bottom-up y
			// with the screen height before the strict bounds test; the button's first child is
			// taken to be the Label added by createButton.
			if (button.getX() < Gdx.input.getX() && button.getY()<Gdx.graphics.getHeight()-Gdx.input.getY() && button.getX()+button.getWidth()>Gdx.input.getX() && button.getY()+button.getHeight()>Gdx.graphics.getHeight()-Gdx.input.getY()) {
				((Label)button.getChildren().first()).setText(entry.key.getDescription());
			} else {
				((Label)button.getChildren().first()).setText(entry.key.getName());
			}
		}
	}
}
