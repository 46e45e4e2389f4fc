/*
 * Describes a joinable room: its title, host, optional password, capacity, map and teams, plus the
 * live connections of its members. nbConnections is a cached count that updateNbConnections
 * refreshes from s_connections, and canConnect reads that count, the started flag and the password
 * to decide whether a new player may join. The lookup helpers search playersInRoom, and toString
 * builds the room's list label.
 */
package com.renvirex.starrows.multiplayer;

import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.utils.BeansLists;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Room {

    /**
     * Transient, so Kryo's default field serializer skips it when a Room is sent over the network;
     * receivers see nbConnections instead of the connection objects.
     */
    public final transient CopyOnWriteArrayList<Connection> s_connections = new CopyOnWriteArrayList<>();
    public String title, hostname, s_uuid, password;
    public int nbConnections, maxConnections;
    public ArrayList<PlayerInRoomBean> playersInRoom;
    public short mapBeanId;
    public boolean gameStarted;
    public TeamPacket[] teamPackets;

    public Room() {

    }

    public Room(String title, String hostname, String password, short mapBeanId, int maxConnections, TeamPacket[] teamPackets) {
        this.title = title;
        this.hostname = hostname;
        this.password = password;
        this.mapBeanId = mapBeanId;
        this.maxConnections = maxConnections;
        this.teamPackets = teamPackets;
    }

    public void updateNbConnections() {
        // Call this after every change to s_connections, because canConnect and toString read the
        // cached nbConnections and not the list itself.
        nbConnections = s_connections.size();
    }

    public boolean canConnect(String password) {
        // Example: 3 of 4 slots used, game not started, stored password "abc": a caller passing
        // "abc" gets true, and any other value gets false. At 4/4, or once gameStarted is set, the
        // result is false whatever the password.
        return (nbConnections < maxConnections && !gameStarted) && (!hasPassword() || this.password.equals(password));
    }

    public PlayerInRoomBean getTeamPlayer(int teamId) {
        // Returns the first player whose teamId matches, or null when no player has that team.
        for (PlayerInRoomBean pirb : playersInRoom) {
            if (pirb.teamId == teamId) {
                return pirb;
            }
        }
        return null;
    }

    public PlayerInRoomBean getPlayerById(int id) {
        for (PlayerInRoomBean pirb : playersInRoom) {
            if (pirb.id == id) {
                return pirb;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String res = "";
        if (hasPassword()) {
            // libGDX font colour markup that marks password-protected rooms in the list; the
            // trailing [] restores the previous colour.
            res += "[YELLOW][P][] ";
        }

        res += title + " (" + nbConnections + "/" + maxConnections + ") - " + BeansLists.getInstance().getMapName(mapBeanId);

        return res;
    }

    public boolean hasPassword() {
        // Null and empty both mean the room is open.
        return password != null && password.length() > 0;
    }
}
