package com.renvirex.starrows.multiplayer.packets;

/**
 * The hero heroID teleports to its king.
 */
public class TeleportPacket {

    public int heroID;

    public TeleportPacket() {
        // receiver
    }

    public TeleportPacket(int heroID) {
        // sender
        this.heroID = heroID;
    }
}
