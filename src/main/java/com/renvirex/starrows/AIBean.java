/*
 * Holds one scheduled AI build: structure, base time, position, minimum difficulty and team.
 * loadBeans reads a map's ia.json into such beans and returns them sorted by baseTime. Each call
 * also stores a copy in cachedList.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.structure.Structure;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class AIBean {
	public static MapBean lastLoadedBean;
	public static LinkedList<AIBean> cachedList;
	public Structure structure;
	public int baseTime;
	public float x, y;
	public short difficulty;
	public short team;

	public AIBean(Structure structure, int baseTime, float x, float y, short difficulty, short team) {
		this.structure = structure;
		this.baseTime = baseTime;
		this.x = x;
		this.y = y;
		this.difficulty = difficulty;
		this.team = team;
	}

	public static LinkedList<AIBean> loadBeans(MapBean mapBean) {
		if (lastLoadedBean == mapBean) {
			// Copies the list only; the AIBean objects inside are shared with cachedList.
			return new LinkedList<>(cachedList);
		}
		LinkedList<AIBean> res = new LinkedList<>();
		try {
			JsonValue value = new JsonReader().parse(Gdx.files.internal("maps/" + mapBean.getPath() + "/ia.json"));
			for (JsonValue entry = value.child(); entry != null; entry = entry.next()) {
				// The structure class is looked up by id in the structure package and needs a
				// constructor taking a Team. A missing team defaults to 1, both here and in the
				// bean.
				Structure s = (Structure)ClassReflection.forName("com.renvirex.starrows.structure." + entry.getString("id")).getConstructor(Team.class).newInstance(Game.teams.get(entry.getInt("team", 1)));
				s.move(entry.getFloat("x"), entry.getFloat("y"),false);
				res.add(new AIBean(s, entry.getInt("base_time"), entry.getFloat("x"), entry.getFloat("y"), entry.getShort("min_difficulty_strict", (short)0), entry.getShort("team", (short)1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ascending baseTime, so the list head is the earliest build. Collections.sort is stable,
		// so ties keep file order.
		Collections.sort(res, new Comparator<AIBean>() {
			@Override
			public int compare(AIBean o1, AIBean o2) {
				return o1.baseTime > o2.baseTime ? 1: o1.baseTime == o2.baseTime ? 0: -1;
			}
		});
		cachedList = new LinkedList<>(res);
		return res;
	}

}
