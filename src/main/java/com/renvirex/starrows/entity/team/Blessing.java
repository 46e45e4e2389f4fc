package com.renvirex.starrows.entity.team;

/**
 * A blessing offered in the menus: the faction it gives to a team and the texts shown for it. The
 * lists display it by its title.
 */
public class Blessing {

    public Faction faction;
    public String title, subtitle, description;

    public Blessing() {
    }

    public Blessing(Faction faction, String title, String subtitle, String description) {
        this.faction = faction;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    @Override
    public String toString() {
        return title;
    }
}
