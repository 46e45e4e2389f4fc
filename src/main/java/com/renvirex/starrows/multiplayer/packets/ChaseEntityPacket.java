package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;

/**
 * The character ownerIndex now chases a target, with both positions at the time of sending.
 */
public class ChaseEntityPacket {
    public boolean targetIsCharacter; // to know if the index refers to a character id or a structure id
    public int ownerIndex, targetIndex;
    public Vector2 ownerPosition, targetPosition;

    public ChaseEntityPacket() {
        // receiver
    }

    public ChaseEntityPacket(boolean targetIsCharacter, int ownerIndex, int targetIndex, Vector2 ownerPosition, Vector2 targetPosition) {
        // sender
        this.targetIsCharacter = targetIsCharacter;
        this.ownerIndex = ownerIndex;
        this.targetIndex = targetIndex;
        this.ownerPosition = ownerPosition;
        this.targetPosition = targetPosition;
    }
}
