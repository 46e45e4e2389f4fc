package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

/**
 * Position and destination of the hero whose id is the sender's connection id. forceRefresh makes
 * the receivers snap the hero to position; udp tells which transport the sender used.
 */
public class PositionDestinationPacket {

    public int id;
    public Vector2 position, destination;
    public boolean forceRefresh, udp;

    public PositionDestinationPacket() {
        // receiver
    }

    public PositionDestinationPacket(int id, Vector2 position, Vector2 destination, boolean forceRefresh, boolean udp) {
        // sender
        this.id = id;
        this.position = position;
        this.destination = destination;
        this.forceRefresh = forceRefresh;
        this.udp = udp;
    }
}
