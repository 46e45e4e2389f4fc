package com.renvirex.starrows.multiplayer.packets;

/**
 * The character ownerIndex is healed by value.
 */
public class HealPacket {

    public int ownerIndex, value;

    public HealPacket() {
        // receiver
    }

    public HealPacket(int ownerIndex, int value) {
        // sender
        this.ownerIndex = ownerIndex;
        this.value = value;
    }
}
