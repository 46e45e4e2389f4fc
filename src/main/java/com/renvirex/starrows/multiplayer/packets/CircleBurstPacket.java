package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

/**
 * A circle burst created by the hero heroID at position.
 */
public class CircleBurstPacket {

    public int heroID;
    public Vector2 position;

    public CircleBurstPacket() {
        // receiver
    }

    public CircleBurstPacket(int heroID, Vector2 position) {
        // sender
        this.heroID = heroID;
        this.position = position;
    }
}
