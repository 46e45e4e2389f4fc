package com.renvirex.starrows;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import org.junit.jupiter.api.BeforeAll;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

/**
 * Base of the tests that need Gdx: one headless application for the whole run, with a 480x800
 * screen and a GL stub that answers "compiled" and "linked" so textures, shaders and sprite
 * batches can be built.
 */
public abstract class HeadlessTest {

    @BeforeAll
    public static void startGdx() {
        if (Gdx.app != null) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        // The headless screen is 0x0, on which Game.draw finds no scissor area to pop: the tests
        // get the game's own 480x800.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 480;
            }

            @Override
            public int getHeight() {
                return 800;
            }

            @Override
            public int getBackBufferWidth() {
                return 480;
            }

            @Override
            public int getBackBufferHeight() {
                return 800;
            }
        };
        Object gl = Proxy.newProxyInstance(HeadlessTest.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                        ((IntBuffer) args[2]).put(0, 1);
                    } else if (name.equals("glGetIntegerv") && args[1] instanceof IntBuffer) {
                        ((IntBuffer) args[1]).put(0, 4096);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == String.class) {
                        return "";
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == int.class) {
                        return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
                    } else if (type == long.class) {
                        return 0L;
                    } else if (type == float.class) {
                        return 0f;
                    }
                    return null;
                });
        Gdx.gl = Gdx.gl20 = (GL20) gl;
    }
}
