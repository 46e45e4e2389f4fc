package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.utils.Global;

/**
 * Full-screen dimming layer put behind a modal window. It starts hidden. While shown it also
 * catches the clicks, so the widgets behind it cannot be used.
 */
public class BlackBackgroundActor extends Actor {

	private final TextureRegion darker;

	public BlackBackgroundActor() {
		darker = Ressources.INSTANCE.atlas.findRegion("ui/darker");
		setBounds(0, 0, Global.width, Global.height);
		setVisible(false);
	}

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		batch.draw(darker, getX(), getY(), getWidth(), getHeight());
		batch.setColor(Color.WHITE);
	}
}
