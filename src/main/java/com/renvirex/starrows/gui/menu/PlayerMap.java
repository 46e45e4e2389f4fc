package com.renvirex.starrows.gui.menu;

/**
 * A player spawn point of a map, in the 1000-unit space of the map preview, with the slot number
 * shown on it.
 */
public class PlayerMap {

    public float x, y;
    public int number;

    public PlayerMap() {
    }

    public PlayerMap(float x, float y, int number) {
        this.x = x;
        this.y = y;
        this.number = number;
    }
}
