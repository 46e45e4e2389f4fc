/*
 * Records one match for the history: result, date, length, difficulty and, for each hero, its id
 * name, team, level, deaths and player name. The result constructor copies these values out of
 * Game's static fields when it runs, so it reflects whatever state the game holds at that moment.
 * The value stored in heroKills is the hero's xp field.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;

public class HistoricMatch {

  public enum Result {
    VICTORY, DEFEAT, ABANDON
  }
  public HistoricMatch() {
    
  }

  /**
   * Walks Game.entityHandler.heroList in order, so heroList keeps the handler's hero order.
   * matchLength is Game.timer at the time of the call.
   */
  public HistoricMatch(Result result) {
    this.result = result;
    Array<HeroIDTeamBean> hlist = new Array<HeroIDTeamBean>();
    for (Hero h : Game.entityHandler.heroList) {
      hlist.add(new HeroIDTeamBean(h.getHeroBean().getId().toString(), h.getTeam(), h.xp, h.getLevel(), h.deathNumber, h.playerName));
    }
    heroList = hlist.toArray(HeroIDTeamBean.class);
    date = Utils.getDate();
    matchLength = Game.timer;
    difficulty = Game.difficulty;

  }

  public String date;
  public Result result;
  public float matchLength;
  public HeroIDTeamBean[] heroList;
  public short difficulty;

  /**
   * A non-static inner class, so each instance belongs to an enclosing HistoricMatch.
   */
  public class HeroIDTeamBean {
    public HeroIDTeamBean() {
    }

    public HeroIDTeamBean(String heroID, Team team, int heroKills, int heroLvl, int heroDeaths, String heroName) {
      this.heroID = heroID;
      this.team = team;
      this.heroKills = heroKills;
      this.heroLvl = heroLvl;
      this.heroDeaths = heroDeaths;
      this.heroName = heroName;
    }

    String heroID;
    Team team;
    public int heroKills;
    public int heroLvl;
    public int heroDeaths;
    public String heroName;
  }
}
