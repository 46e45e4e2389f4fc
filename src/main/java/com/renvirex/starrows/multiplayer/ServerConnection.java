/*
 * KryoNet connection holding lobby state per player: name, ready flag and chosen hero index,
 * created through Server's newConnection override.
 */
package com.renvirex.starrows.multiplayer;

public class ServerConnection extends com.esotericsoftware.kryonet.Connection {

    public String playerName;
    public boolean isReady;
    public short heroBeanIndex;

}
