package com.renvirex.starrows.multiplayer.packets;

import com.renvirex.starrows.projectile.ProjectileFactory;

/**
 * A projectile of the given type fired by the character ownerIndex at a target.
 */
public class ProjectilePacket {
    public boolean targetIsCharacter; // to know if the index refers to a character id or a structure id
    public int ownerIndex, targetIndex;
    public ProjectileFactory.TYPE type;

    public ProjectilePacket() {
        // receiver
    }

    public ProjectilePacket(boolean targetIsCharacter, int ownerIndex, int targetIndex, ProjectileFactory.TYPE type) {
        // sender
        this.targetIsCharacter = targetIsCharacter;
        this.ownerIndex = ownerIndex;
        this.targetIndex = targetIndex;
        this.type = type;
    }
}
