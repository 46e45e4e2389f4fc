package com.renvirex.starrows.multiplayer.packets;

/**
 * Sent to the members of a room when its host is gone.
 */
public class DisconnectErrorPacket {

    public DisconnectErrorPacket() {
    }
}
