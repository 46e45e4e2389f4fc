package com.renvirex.starrows.multiplayer.packets;

/**
 * Asks the server for a fresh room list.
 */
public class PingPacket {

    public PingPacket() {
    }
}
