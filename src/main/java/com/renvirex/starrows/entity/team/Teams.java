/*
 * An Array of teams that also keeps an id-to-team map, filled only in the constructors, so teams
 * added later through Array methods are not found by getById. It also reports which alliances
 * still have undefeated teams and how many active enemy teams a team faces.
 */
package com.renvirex.starrows.entity.team;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

public class Teams extends Array<Team> {

    public ObjectMap<Integer, Team> objectMap = new ObjectMap<>();

    public Teams(Array<? extends Team> teams) {
        super(teams);
        for(Team team : teams) {
            objectMap.put(team.id, team);
        }
    }

    /**
     * Pre-sizes the backing array to the input length, then adds each team to both the list and
     * the map.
     */
    public Teams(Team[] teams) {
        super(teams.length);
        for(Team team : teams) {
            add(team);
            objectMap.put(team.id, team);
        }
    }

    /**
     * ObjectMap returns null for an unknown id.
     */
    public Team getById(int id) {
        return objectMap.get(id);
    }

    public IntArray getRemaningAlliances() {
        return getRemaningAlliances(this);
    }

    /**
     * Distinct alliance numbers of undefeated teams in first-seen order: alliances 0 (defeated),
     * 1, 1, 2 give [1, 2].
     */
    public static IntArray getRemaningAlliances(Array<Team> teams) {
        IntArray remainingAlliances = new IntArray();
        for(Team t : teams) {
            if(!t.isDefeated && !remainingAlliances.contains(t.alliance)) {
                remainingAlliances.add(t.alliance);
            }
        }
        return remainingAlliances;
    }

    public int countEnemyTeams(Team team) {
        int res = 0;
        for(Team t : this) {
            // Defeat is not checked here; a team counts only if it is not CLOSED, has a commander
            // and is in another alliance.
            if(t.getType() != Team.TYPE.CLOSED && t.getHeroCommander() != null && !t.isOnTheSameAllianceAs(team)) {
                res++;
            }
        }
        return res;
    }
}
