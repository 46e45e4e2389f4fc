package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renvirex.starrows.Ressources;

/**
 * Dark panel filling its bounds, drawn behind the map preview. It paints the game atlas' white
 * pixel tinted by the actor's color, half-transparent black by default.
 */
public class RectangleBackground extends Actor {

	public RectangleBackground(Skin skin) {
		setColor(0f, 0f, 0f, 0.5f);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		batch.draw(Ressources.INSTANCE.whitePx, getX(), getY(), getWidth(), getHeight());
		batch.setColor(Color.WHITE);
	}
}
