package com.renvirex.starrows.utils;

import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import org.objenesis.instantiator.ObjectInstantiator;
import org.objenesis.strategy.InstantiatorStrategy;
import org.objenesis.strategy.StdInstantiatorStrategy;

import java.lang.reflect.Constructor;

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
            kryo.setInstantiatorStrategy(new InstantiatorStrategy() {
                private final InstantiatorStrategy fallback = new StdInstantiatorStrategy();

                @Override
                public ObjectInstantiator newInstantiatorOf(Class type) {
                    // Plain reflection rather than Kryo's generated accessors, which cannot reach the
                    // protected no-arg constructors of the game classes.
                    try {
                        final Constructor<?> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        return () -> {
                            try {
                                return constructor.newInstance();
                            } catch (ReflectiveOperationException e) {
                                throw new KryoException(e);
                            }
                        };
                    } catch (NoSuchMethodException e) {
                        return fallback.newInstantiatorOf(type);
                    }
                }
            });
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
