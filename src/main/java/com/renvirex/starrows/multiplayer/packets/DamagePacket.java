package com.renvirex.starrows.multiplayer.packets;

import com.renvirex.starrows.projectile.ProjectileFactory;

/**
 * One hit sent over the network. The empty constructor lets the receiving side create the packet
 * before its public fields are set.
 */
public class DamagePacket {
    public boolean targetIsCharacter; // to know if the index refers to an enemy team or the Array of all entities
    public int ownerIndex, targetIndex, value;
    public float angle;
    public ProjectileFactory.TYPE type;
    public boolean isFromHero;

    public DamagePacket() {
        // receiver
    }

    public DamagePacket(boolean targetIsCharacter, int ownerIndex, int targetIndex, int value, float angle, ProjectileFactory.TYPE type) {
        // sender
        this.targetIsCharacter = targetIsCharacter;
        this.ownerIndex = ownerIndex;
        this.targetIndex = targetIndex;
        this.value = value;
        this.angle = angle;
        this.type = type;
    }
}
