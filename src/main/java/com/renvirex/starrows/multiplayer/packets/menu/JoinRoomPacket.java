/*
 * Carries a room id, a joining flag, a player name and a password, plus a reason string that stays
 * null unless set.
 */
package com.renvirex.starrows.multiplayer.packets.menu;

public class JoinRoomPacket {

    public String roomId;
    public boolean joining;
    public String playerName, password;
    public String reason = null;

    public JoinRoomPacket() {
    }

    public JoinRoomPacket(String roomId, boolean joining, String password) {
        this.roomId = roomId;
        this.joining = joining;
        this.password = password;
    }
    
}
