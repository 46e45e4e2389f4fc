/*
 * Network message with an AI-driven character's id, position and destination; the no-argument
 * constructor is for the receiving side, the other one fills every field for sending.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

/**
 * Position and destination of an AI-driven character.
 */
public class PositionDestinationPacketAI {

    public int id;
    public Vector2 position, destination;

    public PositionDestinationPacketAI() {
        // receiver
    }

    public PositionDestinationPacketAI(int id, Vector2 position, Vector2 destination) {
        // sender
        this.id = id;
        this.position = position;
        this.destination = destination;
    }
}
