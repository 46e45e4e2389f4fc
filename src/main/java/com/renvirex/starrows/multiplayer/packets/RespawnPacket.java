package com.renvirex.starrows.multiplayer.packets;

/**
 * The hero heroID respawns at (x, y).
 */
public class RespawnPacket {

    public int heroID;
    public float x, y;

    public RespawnPacket() {
        // receiver
    }

    public RespawnPacket(int heroID, float x, float y) {
        // sender
        this.heroID = heroID;
        this.x = x;
        this.y = y;
    }
}
