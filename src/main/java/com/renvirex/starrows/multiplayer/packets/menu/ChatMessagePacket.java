package com.renvirex.starrows.multiplayer.packets.menu;

/**
 * ChatMessage can either be sent to the server by a client and/or broadcasted by the server.
 */
public class ChatMessagePacket {

    public String message;
    public boolean global, ingame;
    public String[] playerList;
    public int heroId;

    public ChatMessagePacket() {
    }

    /**
     * Only the message is set. The flags, player list and heroId keep their defaults.
     */
    public ChatMessagePacket(String message) {
        this.message = message;
    }

}
