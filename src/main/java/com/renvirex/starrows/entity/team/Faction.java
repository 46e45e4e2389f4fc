package com.renvirex.starrows.entity.team;

/**
 * The blessing a team received. The ordinal travels over the network (TeamPacket.factionId, where
 * a team without faction is sent as 0), so NONE must stay first and every peer must share this
 * order.
 */
public enum Faction {
    NONE, BLUE, RED, GREEN, WHITE, LOTUS
}
