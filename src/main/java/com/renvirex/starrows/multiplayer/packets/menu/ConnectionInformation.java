package com.renvirex.starrows.multiplayer.packets.menu;

/**
 * This is a new connection packet sent by the client to the server to exchange its information and check
 * if it's OK to join the server.
 */
public class ConnectionInformation {

    public enum RESPONSE {
        OK, BAD_VERSION, BLACKLISTED
    }

    public float version;
    public String playerName;
    /**
     * Left null by the sender constructor. Together with responseMessage, this carries the result
     * of the join check.
     */
    public RESPONSE response;
    public String responseMessage;

    public ConnectionInformation() {
        // receiver
    }

    public ConnectionInformation(float version, String playerName) {
        // sender
        this.version = version;
        this.playerName = playerName;
    }
}
