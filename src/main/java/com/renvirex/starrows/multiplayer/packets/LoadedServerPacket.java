/*
 * Holds a string and a start flag; the no-argument form leaves string null and start false.
 */
package com.renvirex.starrows.multiplayer.packets;

public class LoadedServerPacket {

    public String string;
    public boolean start = false;

    public LoadedServerPacket() {
        // receiver
    }

    public LoadedServerPacket(String string, boolean start) {
        // sender
        this.string = string;
        this.start = start;
    }
}
