package com.renvirex.starrows.multiplayer.packets;

/**
 * Sets the current hp of the character ownerIndex to value.
 */
public class SetHpCurPacket {

    public int ownerIndex, value;

    public SetHpCurPacket() {
        // receiver
    }

    public SetHpCurPacket(int ownerIndex, int value) {
        // sender
        this.ownerIndex = ownerIndex;
        this.value = value;
    }
}
