package com.renvirex.starrows.multiplayer.packets.menu;

/**
 * The server's name, sent to a client when it connects.
 */
public class ServerInfo {

    public String name;

    public ServerInfo() {
        // receiver
    }

    public ServerInfo(String name) {
        // sender
        this.name = name;
    }
}
