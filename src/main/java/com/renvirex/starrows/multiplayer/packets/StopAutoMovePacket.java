package com.renvirex.starrows.multiplayer.packets;

/**
 * The character id stops moving on its own.
 */
public class StopAutoMovePacket {

    public int id;

    public StopAutoMovePacket() {
        // receiver
    }

    public StopAutoMovePacket(int id) {
        // sender
        this.id = id;
    }
}
