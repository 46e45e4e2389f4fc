/*
 * Carries a hero identifier and a gold amount as two public integer fields.
 */
package com.renvirex.starrows.multiplayer.packets;

public class HeroGoldPacket {

    public int heroID;
    public int gold;

    public HeroGoldPacket() {
    }

    public HeroGoldPacket(int heroID, int gold) {
        this.heroID = heroID;
        this.gold = gold;
    }
}
