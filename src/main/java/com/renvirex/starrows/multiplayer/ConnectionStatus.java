package com.renvirex.starrows.multiplayer;

/**
 * Tells the other players that the player name connected (didConnect true) or disconnected.
 */
public class ConnectionStatus {

    public String name;
    public boolean didConnect;

    public ConnectionStatus() {
        // receiver
    }

    public ConnectionStatus(String name, boolean didConnect) {
        // sender
        this.name = name;
        this.didConnect = didConnect;
    }
}
