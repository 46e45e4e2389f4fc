package com.renvirex.starrows.multiplayer.packets.menu;

import com.renvirex.starrows.multiplayer.Room;

/**
 * The rooms open in the lobby and the number of players connected to it, sent by the server.
 * rooms is never null: an empty lobby sends an empty array.
 */
public class FullRoomPacket {

    public Room[] rooms;
    public int nbPlayers;

    public FullRoomPacket() {
        // receiver
    }

    public FullRoomPacket(Room[] rooms, int nbPlayers) {
        // sender
        this.rooms = rooms;
        this.nbPlayers = nbPlayers;
    }
}
