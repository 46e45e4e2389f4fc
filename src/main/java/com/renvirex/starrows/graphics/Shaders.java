/*
 * Builds two shader programs from internal files, both sharing alpha.vert. A compile failure is
 * only logged with the shader log and not thrown, so callers may get an uncompiled program.
 * Creating them needs a live GL context, and dispose frees both.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class Shaders {

    /**
     * A field initializer, so it has already been compiled when the constructor body checks it.
     */
    public ShaderProgram alphaShader
                = new ShaderProgram(Gdx.files.internal("shaders/alpha.vert"), Gdx.files.internal("shaders/alpha.frag"));

    public ShaderProgram waterShader;

    public Shaders() {
        // ALPHA SHADER
        if (!alphaShader.isCompiled()) {
            Gdx.app.error("AlphaShader", "Compilation failed:\n" + alphaShader.getLog());
        }

        // WATER SHADER
        waterShader = new ShaderProgram(Gdx.files.internal("shaders/alpha.vert"), Gdx.files.internal("shaders/water.frag"));
        if (!waterShader.isCompiled()) {
            Gdx.app.error("WaterShader", "Compilation failed:\n" + waterShader.getLog());
        }
    }

    public void dispose() {
        alphaShader.dispose();
        waterShader.dispose();
    }
}
