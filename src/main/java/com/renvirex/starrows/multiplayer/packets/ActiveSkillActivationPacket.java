package com.renvirex.starrows.multiplayer.packets;

/**
 * Asks every side to play the active skill of the hero with this id.
 */
public class ActiveSkillActivationPacket {

    public int heroID;

    public ActiveSkillActivationPacket() {
        // receiver
    }

    public ActiveSkillActivationPacket(int heroID) {
        // sender
        this.heroID = heroID;
    }
}
