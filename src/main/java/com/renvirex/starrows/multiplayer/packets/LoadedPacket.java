package com.renvirex.starrows.multiplayer.packets;

/**
 * Sent by a client once its game is loaded.
 */
public class LoadedPacket {

    public LoadedPacket() {
    }
}
