package com.renvirex.starrows.multiplayer.packets;

/**
 * The merchant of the team teamId levels up.
 */
public class TeamLevelUpPacket {

    public int teamId;

    public TeamLevelUpPacket() {
        // receiver
    }

    public TeamLevelUpPacket(int teamId) {
        // sender
        this.teamId = teamId;
    }
}
