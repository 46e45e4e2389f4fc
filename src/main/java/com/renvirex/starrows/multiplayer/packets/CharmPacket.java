package com.renvirex.starrows.multiplayer.packets;

/**
 * The hero ownerIndex charmed the character ownedIndex (both are character ids).
 */
public class CharmPacket {

    public int ownerIndex, ownedIndex;

    public CharmPacket() {
        // receiver
    }

    public CharmPacket(int ownerIndex, int ownedIndex) {
        // sender
        this.ownerIndex = ownerIndex;
        this.ownedIndex = ownedIndex;
    }
}
