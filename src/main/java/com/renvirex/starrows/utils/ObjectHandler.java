/*
 * Keeps every live game object in one master list that is updated, culled and drawn each frame,
 * plus side indexes (characters, structures, structures per team, fountains, heroes) that add()
 * fills and update() trims when an entity dies. update() runs a periodic timer, slows the
 * time-stop user's enemies, then removes dead entities from the master list and from each index
 * holding them, also taking structure hitboxes off the map's collision list. The list is then
 * sorted so draw() paints entities back to front. Structures must go through add(Structure) so
 * collision and per-team lookups in structureContains() stay in step.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Renderable;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.map.Tile;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Structure;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Class that handles every objects to display
 */
public class ObjectHandler implements Renderable  {

    /**
     * Master list that update(), draw() and drawDebug() walk in order; update() re-sorts it each
     * frame, so its order is the paint order.
     */
    public Array<Entity> entities;
    public transient CharacterArray characterList;
    public transient Array<Structure> structureList;
    public transient Array<HealingFountain> healingFountains;
    /**
     * One array per team in Game.teams, created by the map constructor; a team outside that set
     * has no entry, which is why add(Structure) and update() check for null.
     */
    public transient ObjectMap<Team, Array<Structure>> structuresByTeam;
    private transient Map map;
    public transient Comparator<Entity> entityComparator;

    public Array<HeroBean.ActiveSkill> activeSkills = new Array();
    public Array<Hero> heroList;

    private float eachSecond = 0;

    /**
     * Leaves every collection except activeSkills null; loadTransient() restores only the
     * comparator and the map, not these arrays.
     */
    public ObjectHandler() {
    }

    public ObjectHandler(Map map) {
        entities = new Array<Entity>(1024);
        characterList = new CharacterArray();
        structureList = new Array<Structure>(128);
        structuresByTeam = new ObjectMap<Team, Array<Structure>>();
        healingFountains = new Array<HealingFountain>();
        heroList = new Array<Hero>(64);
        loadTransient(map);
        for (Team team : Game.teams) {
            structuresByTeam.put(team, new Array<Structure>());
        }
    }

    /**
     * Must run before update() or add(Structure), which use map and entityComparator.
     */
    public void loadTransient(Map map) {
        entityComparator = new Comparator<Entity>() {
            @Override
            public int compare(Entity e1, Entity e2) {
                if(e1.isAbove() && !e2.isAbove())
                    return 1;
                if(e2.isAbove() && !e1.isAbove())
                    return -1;
                return (e2.getPosition().y < e1.getPosition().y ? -1 : (e2.getPosition().y == e1.getPosition().y ? 0 : 1));
            }
        };
        this.map = map;
    }

    public void update(float delta) {

        // The timer runs only offline with lanaya set or on an online host. It resets to 0 once
        // past 1.22 seconds rather than subtracting, so any overshoot is dropped, and
        // doEachSeconds() is called only when lanaya is set.
        if (Game.lanaya != null || (Game.isOnline && Game.isHost())) {
            eachSecond += delta;
            if (eachSecond > 1.22f) {
                eachSecond = 0;
                if (Game.lanaya != null) {
                    Game.lanaya.doEachSeconds();
                }
            }
        }


        // The stopper is needed for its team and evolution level; if no hero in heroList is found
        // using TIME_STOP, the slowdown is off for this frame.
        boolean timeStop = Hero.getAllActiveSkillsBeingUsed().contains(HeroBean.ActiveSkill.TIME_STOP, true);
        Hero stopper = null;
        if (timeStop) {
            for (Hero h : heroList) {
                if (h.isUsingActiveSkill() && h.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.TIME_STOP) {
                    stopper = h;
                    break;
                }
            }
            if (stopper == null) {
                timeStop = false;
            }
        }

        Iterator<Entity> iterator = entities.iterator();
        while (iterator.hasNext()) {
            Entity entity = iterator.next();
            if (timeStop) {
                // Only the stopper's enemies slow down: level 1 divides delta by 1.5, level 2 by
                // 2.5, level 3 by 4, so a 0.016 s frame becomes 0.004 s at level 3. Teammates get
                // the full delta.
                if (entity.getTeam() != stopper.getTeam()) {
                    switch (stopper.getEvolutionLevel()) {
                        case 1:
                            entity.update(delta / 1.5f);
                            break;
                        case 2:
                            entity.update(delta / 2.5f);
                            break;
                        case 3:
                            entity.update(delta / 4);
                            break;
                    }
                } else {
                    entity.update(delta);
                }
            } else {
                entity.update(delta);
            }
            // Dead entities are culled right after their own update in the same pass, through the
            // iterator so the array is not changed behind the loop.
            if(!entity.isAlive()) {
                if(entity instanceof Character) {
                    // During a cutscene dead characters stay in every list and are updated again
                    // next frame.
                    if(Game.isCutscene())
                        continue;
                    characterList.remove((Character) entity);
                    if (entity instanceof Hero) {
                        // Only illusion heroes leave heroList; other dead heroes can still be
                        // found by getHeroByID().
                        if (((Hero) entity).isIllusion) {
                            heroList.removeValue((Hero) entity, true);
                        }
                    }
                } else if(entity instanceof Structure) {
                    Structure s = (Structure) entity;
                    // Removal is by identity, so the instance in collisionList must be the same
                    // one getHitbox() returns.
                    map.collisionList.removeValue(s.getHitbox(), true);
                    structureList.removeValue(s, true);
                    Array<Structure> teamStructures = structuresByTeam.get(s.team);
                    if(teamStructures != null)
                        teamStructures.removeValue(s, true);
                    if(entity instanceof HealingFountain)
                        healingFountains.removeValue((HealingFountain) entity, true);
                } else if(entity instanceof Projectile) {
                    ((Projectile) entity).free();
                }
                iterator.remove();
            }
        }

        // Sorting after culling means draw() sees only living entities, in the comparator's order.
        entities.sort(entityComparator);
    }

    public void draw(SpriteBatch batch) {
        for(Entity entity: entities)
            entity.draw(batch);
    }

    /**
     * Draws characters only, with true passed to their draw overload, in characterList order
     * rather than the sorted order.
     */
    public void drawHidden(SpriteBatch batch) {
        for(Character c: characterList)
            c.draw(batch, true);
    }

    public void drawDebug(ShapeRenderer debugRenderer) {
        for(Entity entity: entities)
            entity.drawDebug(debugRenderer);
    }

    public void add(Character character) {
        add(character, false, -1);
    }

    /**
     * The character is registered locally when offline, when the server asked for it, or when it
     * is a Hero or King. Otherwise an online host sends it through the Client without adding it
     * here, and a non-host drops it. A negative id lets characterList pick the key; a non-negative
     * id is used as given.
     */
    public void add(Character character, boolean askedByServer, int id) {

        boolean forceClientSide = character instanceof Hero || character instanceof King;

        if (!Game.isOnline || askedByServer || forceClientSide) {
            if (id < 0) {
                characterList.put(character);
            } else {
                characterList.put(character, id);
            }
            entities.add(character);
        } else {
            if (Game.isHost()) {
                Client.getInstance().sendCharacter(character);
            }
        }

    }

    /**
     * Projectiles join only the master list; update() calls free() on them when they die.
     */
    public void add(Projectile projectile) {

        entities.add(projectile);

    }

    /**
     * Counterpart of the structure branch in update(): each list touched here is cleaned there.
     */
    public void add(Structure s) {
        entities.add(s);
        structureList.add(s);
        map.addStructureCollision(s);
        Array<Structure> teamStructures = structuresByTeam.get(s.team);
        if(teamStructures != null)
            teamStructures.add(s);
        if(s instanceof HealingFountain)
            healingFountains.add((HealingFountain) s);
    }

    /**
     * Linear scan by heroId; returns null when none matches.
     */
    public Hero getHeroByID(int id) {
        for (int i = 0; i < heroList.size; i++) {
            Hero h = heroList.get(i);
            if (h != null && h.heroId == id) {
                return h;
            }
        }
        return null;
    }

    /**
     * Converts the point to tile indexes by dividing by BOX_SIZE and truncating, so with a
     * BOX_SIZE of 64, x 130 gives column 2. Only the hitboxes of the team owning that tile are
     * tested; points off the map or on tiles with no team return false.
     */
    public boolean structureContains(Vector2 destination) {
        int x = (int) (destination.x / Map.BOX_SIZE);
        int y = (int) (destination.y / Map.BOX_SIZE);

        if(x >= 0 && y >= 0 && x < Game.map.widthInTiles && y < Game.map.heightInTiles) {
            Tile tile = Game.map.tiles[x][y];
            if(tile.team != null) {
                Array<Structure> teamStructures = structuresByTeam.get(tile.team);
                for(int i = 0; i < teamStructures.size; i++) {
                    Structure s = teamStructures.get(i);
                    if (s != null && s.getHitbox().contains(destination)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
