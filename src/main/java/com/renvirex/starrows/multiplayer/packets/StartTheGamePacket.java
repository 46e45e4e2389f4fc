package com.renvirex.starrows.multiplayer.packets;

/**
 * Starts the game: this packet is sent by the server to the clients to indicate them
 * which map was choosen.
 */
public class StartTheGamePacket {

    /**
     * The indexes and difficulty are shorts, so values above 32767 cannot be carried.
     */
    public short mapbeanIndex;
    public short enemyAIbeanIndex;
    public short difficulty; 

    public StartTheGamePacket() {
        // receiver
    }

    public StartTheGamePacket(short mapbeanIndex, short difficulty) {
        // sender
        this.mapbeanIndex = mapbeanIndex;
        this.difficulty = difficulty;
    }
}
