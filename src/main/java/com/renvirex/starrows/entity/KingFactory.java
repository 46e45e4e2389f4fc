/*
 * Builds each team's King and, in some setups, spawns extra units. The King type, stats and bow
 * depend on whether the team is AI, its getPower(), Game.difficulty, isLevel11DarkMesmer and the
 * map path. createKing assigns team.king before calling addExtraUnits, which reads it and, on
 * vertical maps, also reads Game.playerDefaultTeam.king, so that King must already exist.
 * addExtraUnits then charms soldiers across the whole character list, not only the new ones.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.bow.KingBowUltimate;
import com.renvirex.starrows.entity.team.Team;

public class KingFactory {

	/**
	 * @return The King added to the team.
	 */
	public static King createKing(Team team){
		// A human team gets an Emperor with 10000 HP and an 80 to 120 bow in the dark mesmer
		// level, otherwise a plain King with the default stats.
		if(!team.isAi()){
			if(Game.isLevel11DarkMesmer())
				team.king = new KingEmperor(team.kingPosition, new Stats(10000, 0, 150),
					new KingBowUltimate(80, 120), team);
			else
				team.king = new King(team.kingPosition, team);
		}else{
			// AI teams with power 10 or more get an Emperor: 30000 HP and a 130 to 200 bow by
			// default, lowered to 10000 HP and 100 to 150 when difficulty is 10.
			if (team.getPower() >= 10 && !Game.isLevel11DarkMesmer()) {
				int attackMin = 130;
				int attackMax = 200;
				int hp = 30000;

				if (Game.difficulty == 10) {
					attackMin = 100;
					attackMax = 150;
					hp = 10000;
				}

				// team.king is set before addExtraUnits because the horizontal-map branch places
				// its unit at team.king's position.
				team.king = new KingEmperor(team.kingPosition, new Stats(hp, 0, 150),
						new KingBowUltimate(attackMin, attackMax), team);
				KingFactory.addExtraUnits(team);
			}
			else{
				team.king = new King(team.kingPosition, team);
				if(Game.isLevel11DarkMesmer())
					KingFactory.addExtraUnits(team);
			}

			// This call is separate from the ones above, so an AI team with power 10 or more on
			// volcano8 at difficulty 10 goes through addExtraUnits twice.
			if (Game.difficulty == 10 && Game.map.mapBean.getPath().equals("volcano8"))
				KingFactory.addExtraUnits(team);
		}

		return team.king;
	}

	private static void addExtraUnits(Team team){
		// Spawns around Game.playerDefaultTeam's King position and adds to that team, whatever
		// team was passed in, then returns before any map-based spawning.
		if(Game.isLevel11DarkMesmer()){ // dark mesmer !
			SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(20, -20), Game.playerDefaultTeam);
			SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(-20, -20), Game.playerDefaultTeam);

			SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(20, 0), Game.playerDefaultTeam);
			SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(-20, 0), Game.playerDefaultTeam);

			SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(20, 20), Game.playerDefaultTeam);
			SoldierFactory.createSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(-20, 20), Game.playerDefaultTeam);

			// Reads the last entry of characterList, taking it to be the soldier just created
			// above, so g1 and g2 move at that same speed.
			float lastSoldierSpeed = Game.entityHandler.characterList.get(Game.entityHandler.characterList.size() - 1).stats.speed; // speed of the last added character

			Character g1 = new SoldierBasic3(Game.playerDefaultTeam.kingPosition.cpy().add(20, 40), Game.playerDefaultTeam);
			g1.stats.speed = lastSoldierSpeed;
			g1.isCharmed = true;
			Character g2 = new SoldierBasic3(Game.playerDefaultTeam.kingPosition.cpy().add(-20, 40), Game.playerDefaultTeam);
			g2.stats.speed = lastSoldierSpeed;
			g2.isCharmed = true;

			Character g3 = new GoldSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(0, 40), Game.playerDefaultTeam);
			Character g4 = new GoldSoldier(Game.playerDefaultTeam.kingPosition.cpy().add(0, -40), Game.playerDefaultTeam);

			Game.entityHandler.add(g1);
			Game.entityHandler.add(g2);
			Game.entityHandler.add(g3);
			Game.entityHandler.add(g4);

			g2.addText("We shall defeat the Great Mesmer!");

			// Charms every SoldierBasic in the list, including ones that existed before this call.
			for(Character c : Game.entityHandler.characterList){ // all soldiers are charmed
				if(c instanceof SoldierBasic)
					c.isCharmed = true;
			}

			return;
		}

		// Places eight mages and one GoldSoldier, all at the map's horizontal center and the team
		// King's y.
		if(Game.map.mapBean.getPath().equals("dualSnow")){
			for(int i=0; i< 8; i++){
				Game.entityHandler.add(new Mage(new Vector2(Game.map.getWidth()/2, team.kingPosition.y), team, (short) i));
			}
			Character supreme = new GoldSoldier(new Vector2(Game.map.getWidth()/2, team.kingPosition.y), team);
			supreme.bow = new BlueStaff(7, 13, 2);
			// The new BlueStaff is linked back to its holder, as is done whenever a character's
			// bow is replaced.
			supreme.bow.setOwner(supreme);
			supreme.stats.speed = 20;
			// Only current HP is doubled; hpMax is left as it was.
			supreme.stats.hpCur *= 2;
			Game.entityHandler.add(supreme);
			return;
		}

		// Horizontal maps get a single charmed GoldSoldier on the King, with current HP set to
		// 200.
		if(Game.map.mapBean.isHorizontal()){
			GoldSoldier gs = new GoldSoldier(team.king.getPosition().cpy(), team);
			gs.stats.hpCur = 200;
			gs.isCharmed = true;
			Game.entityHandler.add(gs);
		}
		else{ // standard units
			// Two 3x3 grids of soldiers, 30 units apart horizontally and 50 vertically, centered
			// on the map at y 500 to 600 and 1500 to 1600.
			if(Game.map.mapBean.getPath().equals("volcano")){
				// 9 soldiers
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 30, 500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 30, 500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2, 500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 30, 550), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 30, 550), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2, 550), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 30, 600), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 30, 600), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2, 600), team);

				// 9 more soldiers
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 30, 1500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 30, 1500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2, 1500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 30, 1550), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 30, 1550), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2, 1550), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 30, 1600), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 30, 1600), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2, 1600), team);
			} else if (Game.map.mapBean.getPath().equals("volcano8")) {
				// Four Attackers surround the King using the hero commander's Stats object, but
				// only for a team other than the first one that has a commander.
				if(team != Game.teams.get(0) && team.getHeroCommander() != null){
					Stats s = team.getHeroCommander().stats;
					Game.entityHandler.add(new Attacker(team.kingPosition.cpy().add(30, 0), team, s));
					Game.entityHandler.add(new Attacker(team.kingPosition.cpy().add(-30, 0), team, s));
					Game.entityHandler.add(new Attacker(team.kingPosition.cpy().add(0, 30), team, s));
					Game.entityHandler.add(new Attacker(team.kingPosition.cpy().add(0, -30), team, s));
				}
			} else if(!Game.map.mapBean.getPath().equals("TheVillage")){
				// 6 side front line soldiers
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 30, 500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 30, 500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 55, 500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 30, 1000), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 30, 1000), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 - 55, 1000), team);

				// 2 more front line soldiers
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2 + 55, 500), team);
				SoldierFactory.createSoldier(new Vector2(Game.map.getWidth()/2, 500), team);

				// Soldiers sit 50 units in from each side edge, at the y of playerDefaultTeam's
				// King and then 20 and 40 above it.
				if(!Game.map.mapBean.getPath().equals("volcano")){
					// King's line, on both sides
					SoldierFactory.createSoldier(new Vector2(50, Game.playerDefaultTeam.king.getPosition().y), team);
					SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() - 50, Game.playerDefaultTeam.king.getPosition().y), team);

					// second line, on both sides
					SoldierFactory.createSoldier(new Vector2(50, Game.playerDefaultTeam.king.getPosition().y + 20), team);
					SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() - 50, Game.playerDefaultTeam.king.getPosition().y + 20), team);

					// right third line
					SoldierFactory.createSoldier(new Vector2(Game.map.getWidth() - 50, Game.playerDefaultTeam.king.getPosition().y + 40), team);
				}
			}

			// Runs for every vertical map, including those where nothing was spawned, and sends
			// every SoldierBasic in the list back to its King.
			for(Character c : Game.entityHandler.characterList){ // all soldiers are charmed and go to their King
				if(c instanceof SoldierBasic){
					c.isCharmed = true;
					((SoldierBasic) c).goToKing();
				}
			}
		}
	}

}
