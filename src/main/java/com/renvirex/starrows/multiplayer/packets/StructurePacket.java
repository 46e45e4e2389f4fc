/*
 * Pairs a structure id with one of three actions: creating a unit, destruction or sale, or repair.
 */
package com.renvirex.starrows.multiplayer.packets;

public class StructurePacket {

    public enum Action {
        CREATE_UNIT, DESTROYED_SOLD, REPAIRED
    }

    public int structureID;
    public Action action;

    public StructurePacket() {
        // receiver
    }

    public StructurePacket(int structureID, Action action) {
        // sender
        this.structureID = structureID;
        this.action = action;
    }
}
