/*
 * Per-connection state for one KryoNet connection: the player's name, a host flag, a loaded flag
 * and the room it belongs to.
 */
package com.renvirex.starrows.multiplayer;

public class Connection extends com.esotericsoftware.kryonet.Connection {

    public String playerName;
    public boolean isHost;
    public boolean loaded;

    public Room room;

}
