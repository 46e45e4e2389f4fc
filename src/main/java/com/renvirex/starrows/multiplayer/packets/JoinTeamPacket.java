package com.renvirex.starrows.multiplayer.packets;

/**
 * Sent to the server to take the open slot of the team teamId in the room.
 */
public class JoinTeamPacket {

    public int teamId;

    public JoinTeamPacket() {
        // receiver
    }

    public JoinTeamPacket(int teamId) {
        // sender
        this.teamId = teamId;
    }
}
