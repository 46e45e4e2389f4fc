package com.renvirex.starrows.map;

import com.renvirex.starrows.entity.team.Team;

/**
 * One cell of the map grid. team is the team whose base covers the cell, or null outside the
 * bases.
 */
public class Tile {

    public Team team;

    public Tile() {
    }
}
