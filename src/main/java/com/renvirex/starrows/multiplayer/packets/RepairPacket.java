package com.renvirex.starrows.multiplayer.packets;

/**
 * The structure structureId is repaired.
 */
public class RepairPacket {

    public int structureId;

    public RepairPacket() {
        // receiver
    }

    public RepairPacket(int structureId) {
        // sender
        this.structureId = structureId;
    }
}
