package com.renvirex.starrows.multiplayer.packets;

/**
 * The character ownerIndex was killed by the character killerIndex.
 */
public class DeathPacket {

    public int ownerIndex, killerIndex;

    public DeathPacket() {
        // receiver
    }

    public DeathPacket(int ownerIndex, int killerIndex) {
        // sender
        this.ownerIndex = ownerIndex;
        this.killerIndex = killerIndex;
    }
}
