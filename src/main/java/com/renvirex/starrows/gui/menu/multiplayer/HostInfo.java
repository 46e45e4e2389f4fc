package com.renvirex.starrows.gui.menu.multiplayer;

/**
 * Name and password of the room being hosted, carried from the server list to the map selection
 * screen that creates the room.
 */
public class HostInfo {

    private static HostInfo instance;

    public String roomName, roomPassword;

    public static HostInfo getInstance() {
        if (instance == null) {
            instance = new HostInfo();
        }
        return instance;
    }

    private HostInfo() {
    }
}
