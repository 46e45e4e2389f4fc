package com.renvirex.starrows;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Something drawn each frame with the sprite batch, with its debug shapes drawn by the shape
 * renderer.
 */
public interface Renderable {

    void draw(SpriteBatch batch);

    void drawDebug(ShapeRenderer debugRenderer);
}
