/*
 * Plain data holder for a team's ids, alliance, type and AI level.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.renvirex.starrows.entity.team.Team;

public class TeamPacket {

    public int id, alliance, commanderId, factionId;
    public Team.TYPE type;
    public short AILevel;
}
