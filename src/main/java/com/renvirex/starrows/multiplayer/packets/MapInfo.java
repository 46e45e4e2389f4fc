package com.renvirex.starrows.multiplayer.packets;

/**
 * Map information sent by the server after ServerInfo. It carries no field.
 */
public class MapInfo {

    public MapInfo() {
    }
}
