package com.renvirex.starrows.multiplayer.packets;

/**
 * The hero heroID gained a level.
 */
public class HeroLevelUpPacket {

    public int heroID;

    public HeroLevelUpPacket() {
        // receiver
    }

    public HeroLevelUpPacket(int heroID) {
        // sender
        this.heroID = heroID;
    }
}
