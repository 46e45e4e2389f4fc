package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

/**
 * New destination of the hero whose id is the sender's connection id.
 */
public class DestinationPacket {

    public int id;
    public Vector2 destination;

    public DestinationPacket() {
        // receiver
    }

    public DestinationPacket(int id, Vector2 destination) {
        // sender
        this.id = id;
        this.destination = destination;
    }
}
