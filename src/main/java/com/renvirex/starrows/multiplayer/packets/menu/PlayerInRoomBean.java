/*
 * Describes one player in a room: id, team id, name, ready flag and a short index. toString
 * returns only the name, so converting the bean to a string gives the player name, or null if it
 * was never set.
 */
package com.renvirex.starrows.multiplayer.packets.menu;

public class PlayerInRoomBean {

    public int id, teamId;
    public String name;
    public boolean isReady;
    public short playerBeanIndex;

    public PlayerInRoomBean() {

    }

    public PlayerInRoomBean(int id, String name, boolean isReady, short playerBeanIndex, int teamId) {
        this.id = id;
        this.name = name;
        this.isReady = isReady;
        this.playerBeanIndex = playerBeanIndex;
        this.teamId = teamId;
    }

    @Override
    public String toString() {
        return name;
    }

}
