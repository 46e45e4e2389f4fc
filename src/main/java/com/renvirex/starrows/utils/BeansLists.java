/*
 * Loads the game's catalogue data once into a lazily created singleton. Maps and their player
 * spawn points come from maps/maps.json, and hero stats and skills come from heroes/heroes.json.
 * Faction blessings are built in code. The menu copies of the hero and blessing lists get a
 * "Random" placeholder at index 0, so a menu index is one higher than the same entry's index in
 * the plain list. The lookup helpers read only the loaded lists and never re-read the files.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.renvirex.starrows.entity.team.Blessing;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.gui.menu.PlayerMap;

import java.util.Locale;

public class BeansLists {

  /**
   * Created by the first getInstance call and reused after that, so the JSON files are parsed only
   * once.
   */
  private static BeansLists instance;
  public Array<MapBean> mapBeanList = new Array<MapBean>();
  public Array<HeroBean> heroBeanList;
  /**
   * A copy of the REPLICANT hero with specialAppearance set to "replicant-clone". It stays null if
   * heroes.json has no REPLICANT entry, and if several entries match, the last one wins.
   */
  public HeroBean heroBeanEfraimClone;
  public Array<Blessing> blessingList;

  /**
   * Holds the same bean references as heroBeanList, shifted by one because randomHeroBean sits at
   * index 0. For example, menu index 3 is heroBeanList index 2.
   */
  public Array<HeroBean> heroBeanMenuList;
  public HeroBean randomHeroBean;
  public Array<Blessing> blessingMenuList;
  public Blessing randomBlessing;

  private BeansLists() {
    // FETCHING ALL MAPBEANS INFO
    JsonValue json = new JsonReader().parse(Gdx.files.internal("maps/maps.json"));
    // Each top-level child of maps.json describes one map, and maps are added in file order, so
    // getMapName's index follows that order.
    for (JsonValue entry = json.child(); entry != null; entry = entry.next()) {
      Array<PlayerMap> playerMaps = new Array<PlayerMap>();
      // getChild returns the first element of the "players" array, and next() walks the siblings,
      // turning each one's x, y and id into a spawn point.
      for (JsonValue entryMap = entry.getChild("players"); entryMap != null; entryMap = entryMap.next()) {
        playerMaps.add(new PlayerMap(entryMap.getFloat("x"), entryMap.getFloat("y"), entryMap.getInt("id")));
      }
      // Only weather, isHorizontal and extra_layer have defaults ("normal", false, false).
      // libGDX's getString/getBoolean without a default throws if the other keys are missing.
      MapBean bean = new MapBean(entry.getString("name"), entry.getString("path"),
          entry.getString("description"), entry.getString("weather", "normal"),
          playerMaps.toArray(PlayerMap.class), entry.getBoolean("isHorizontal", false),
          entry.getBoolean("extra_layer", false) );
      mapBeanList.add(bean);
    }

    heroBeanList = new Array<HeroBean>();
    json = new JsonReader().parse(Gdx.files.internal("heroes/heroes.json"));
    for (JsonValue entry = json.child(); entry != null; entry = entry.next()) {
      JsonValue active = entry.get("active_skill");
      JsonValue passive = entry.get("passive_skill");
      // Skill ids are upper-cased with a fixed locale so the result does not depend on the device
      // locale. valueOf throws if the id matches no enum constant. attack and attack_gain are
      // two-element arrays read at indexes 0 and 1, and a passive skill's subtitle may be absent
      // (null).
      HeroBean hero = new HeroBean(entry.getString("name"), entry.getString("class"), entry.getString("id"),
          HeroBean.ActiveSkill.valueOf(active.getString("id").toUpperCase(Locale.FRANCE)), active.getString("name"),
          active.getString("description"), active.getInt("duration"), active.getFloat("duration_gain"),
          active.getInt("cooldown"),
          HeroBean.PassiveSkill.valueOf(passive.getString("id").toUpperCase(Locale.FRANCE)), passive.getString("name"),
          passive.getString("subtitle", null),
          passive.getString("description"), entry.getInt("hp"), entry.getInt("hp_gain"), entry.get("attack").getInt(0),
          entry.get("attack").getInt(1), entry.get("attack_gain").getInt(0), entry.get("attack_gain").getInt(1),
          entry.getInt("speed"), entry.getFloat("speed_gain"), entry.getInt("radius"), entry.getFloat("attack_speed"), entry.getBoolean("has_evolution_sprite"),
          entry.get("info_extra"));
      heroBeanList.add(hero);

      // Built with HeroBean's copy constructor, so changing specialAppearance on the copy leaves
      // the listed hero as it is.
      if(hero.getId() == HeroBean.Hero.REPLICANT) {
        heroBeanEfraimClone = new HeroBean(hero);
        heroBeanEfraimClone.specialAppearance = "replicant-clone";
      }
    }

    // An empty bean whose only set field is the role "Random", used as the first menu choice.
    randomHeroBean = new HeroBean();
    randomHeroBean.setRole("Random");
    heroBeanMenuList = new Array<HeroBean>(heroBeanList);
    heroBeanMenuList.insert(0, randomHeroBean);

    //Blessings
    blessingList = new Array<Blessing>();
    // The descriptions use bracketed colour tags closed by [], as in libGDX font markup. GREEN
    // marks bonuses and PINK marks penalties.
    blessingList.add(new Blessing(Faction.BLUE, "Turtle", "Increases defense",
        "Grants [GREEN]+15%[] base range \n" +
            "Grants [GREEN]+20%[] base HP to every units\n" +
            "Grants [GREEN]+30%[] base HP to every structures\n" +
            "Base units speed [PINK]-10%[]\n" +
            "Structures cost [PINK]+10%[]"));
    blessingList.add(new Blessing(Faction.RED, "Moon", "Increases offense",
        "Grants [GREEN]5%[] lifesteal per hits (does not work against structures)\n" +
            "Grants [GREEN]10%[] extra base damage\n" +
            "Base HP [PINK]-15%[] for both units and structures"));
    blessingList.add(new Blessing(Faction.GREEN, "Wind", "Increases speed",
        "Grants [GREEN]+15%[] base attackspeed \n" +
            "Grants [GREEN]+15%[] base movespeed\n" +
            "Grants [GREEN]+30%[] base range to healing fountains\n" +
            "Units creation time [PINK]slowed by 10%[]"));
    blessingList.add(new Blessing(Faction.WHITE, "Sun", "Grants experience",
        "Grants [GREEN]+20%[] experience \n" +
            "[PINK]-25%[] gold gained \n" +
            "[PINK]Forbidden[] to sell and repair structures \n" +
            "[PINK]Forbidden[] to use active skills"));
    blessingList.add(new Blessing(Faction.LOTUS, "Lotus", "Grants wealth",
        "Grants [GREEN]+25%[] gold \n" +
            "Grants [GREEN]+10%[] HP gain for heroes \n" +
            "[PINK]-20%[] base damage \n" +
            "[PINK]-20%[] base speed \n" ));

    // An empty blessing titled "Random", inserted at index 0 of blessingMenuList just like
    // randomHeroBean.
    randomBlessing = new Blessing();
    randomBlessing.title = "Random";
    blessingMenuList = new Array<Blessing>(blessingList);
    blessingMenuList.insert(0, randomBlessing);

  }

  /**
   * Lazy creation: the first call does all the file parsing above, and later calls return the same
   * object.
   */
  public static BeansLists getInstance() {
    if (instance == null) {
      instance = new BeansLists();
    }
    return instance;
  }

  /**
   * Some names, such as "Happy", "Sad" and "Smart", appear twice, so they are drawn twice as
   * often.
   */
  public String getRandomBotName() {
    String[] names = new String[] {"Ark", "Basco", "Null", "Xun", "Fauna",
        "Dakilla", "Lazy", "Ham", "Flash", "Plug", "Anto", "Anna", "Choco",
        "Ivan", "Yuri", "Noel", "Sad", "Tough", "Tiny", "Big", "Mantis", "Black", "Green", "Yellow", "Red", "Blue", "Cyan",
        "Grand", "Happy", "Smart", "Strong", "Fast",
        "Gideon", "IAQ", "Sky", "Dogma", "Hari", "Panda", "Leigh", "Antho", "Happy", "Sad", "Iama", "Sentient",
        "Old", "Young", "Smart", "Detroit"};
    // MathUtils.random(n) includes n, so length - 1 keeps the index inside the array. For example,
    // picking "Panda" gives "PandaBot".
    return names[MathUtils.random(names.length - 1)] +"Bot";
  }

  /**
   * Out-of-range indexes, such as -1 or mapBeanList.size, return the error text instead of
   * throwing.
   */
  public String getMapName(short beanIndex) {
    if(beanIndex < mapBeanList.size && beanIndex > -1)
      return this.mapBeanList.get(beanIndex).getName();
    else
      return "[ERROR!] Unknown map";
  }

  /**
   * A linear search over heroBeanList, not the menu list, so it can never return the Random
   * placeholder. It returns null when no bean has that id.
   */
  public HeroBean findById(HeroBean.Hero id) {
    for (HeroBean heroBean: heroBeanList) {
      if(heroBean.getId() == id) {
        return heroBean;
      }
    }
    return null;
  }

}
