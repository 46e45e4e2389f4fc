package com.renvirex.starrows.utils;

import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * The Kryo that writes and reads the quicksave (the whole game state). References are kept, since
 * the game objects point at each other (a team and its king, a character and what it chases).
 * Classes with a no-arg constructor are built with it; the others are built without calling a
 * constructor. Textures are never written: they are read back as null and the game objects take
 * their sprites from the atlas again after loading.
 */
public class KryoSingleton {

    private static Kryo kryo;

    public static Kryo getInstanceKryo() {
        if (kryo == null) {
            kryo = new Kryo();
            kryo.setRegistrationRequired(false);
            kryo.setReferences(true);
            Kryo.DefaultInstantiatorStrategy strategy = new Kryo.DefaultInstantiatorStrategy();
            strategy.setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
            kryo.setInstantiatorStrategy(strategy);
            kryo.register(Texture.class, new Serializer<Texture>() {
                @Override
                public void write(Kryo kryo, Output output, Texture texture) {
                }

                @Override
                public Texture read(Kryo kryo, Input input, Class<Texture> type) {
                    return null;
                }
            });
        }
        return kryo;
    }

    private KryoSingleton() {
    }
}
