/*
 * Drives one computer-controlled team's base building over time. loadTransient builds the team's
 * build queue from the map's bean list. It keeps only this team's entries and swaps one healing
 * fountain for the upgraded kind when the commander is Godrik. It then skips one queue head per
 * structure already bought and delays the entries after the first merchant by 300. update adds
 * elapsed time to two clocks: it places the queue head once its scaled baseTime has passed, and
 * periodically rebuilds one dead bought structure. onHeroDies sets the build clock back.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.HealingFountain2;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.Structure;

import java.util.LinkedList;

public class AIBase {
	/**
	 * Marked transient, so it is not serialized with the rest; loadTransient rebuilds it from the
	 * map data. The head is the next structure to place.
	 */
	private transient LinkedList<AIBean> structuresQueueList;
	/**
	 * Sum of update deltas; each queue head is placed once baseTime / AILevel is at or below it.
	 * onHeroDies lowers it.
	 */
	private float totalTime;
	private float rebuildTime;
	/**
	 * Structures placed so far, in placement order. Its size tells loadTransient how many queue
	 * heads to drop on reload.
	 */
	private Array<Structure> structuresBought;
	private Team team;

	/**
	 * Leaves every field unset; loadTransient reads team and structuresBought, so they must be
	 * filled before it runs.
	 */
	public AIBase() {

	}

	public AIBase(Team team) {
		this.totalTime = 0;
		this.rebuildTime = 0;
		this.structuresBought = new Array<>();
		this.team = team;
		this.loadTransient();
	}

	public void loadTransient() {
		this.structuresQueueList = AIBean.loadBeans(Game.map.mapBean);

		//Check Godrik skill
		boolean useHealingFountain2 = this.team.getHeroCommander() != null && this.team.getHeroCommander().getHeroBean().getId() == HeroBean.Hero.GODRIK;
		AIBean healingFountainReplacedAiBean = null;

		// Walks backward so remove(i) does not shift entries still to be visited. Bean team values
		// are one lower than team.id, hence team.id - 1.
		for (int i = this.structuresQueueList.size() - 1; i >= 0; i--) {
			AIBean aiBean = this.structuresQueueList.get(i);
			if (team.id - 1 != aiBean.team)
				this.structuresQueueList.remove(i);
			else {
				//Check Godrik skill
				if (useHealingFountain2 && aiBean.structure instanceof HealingFountain) {
					this.structuresQueueList.remove(i);

					// The replacement keeps the old spot but uses baseTime 0 and difficulty 1.
					// Clearing the flag means only the first fountain met, the highest index, is
					// replaced.
					healingFountainReplacedAiBean = new AIBean(new HealingFountain2(this.team), 0, aiBean.x, aiBean.y, (short) 1, aiBean.team);


					useHealingFountain2 = false;
				}
			}
		}

		//Check Godrik skill
		if (healingFountainReplacedAiBean != null)
			this.structuresQueueList.addFirst(healingFountainReplacedAiBean);


		// Remove already added structures
		for (int i = 0; i < this.structuresBought.size; i++) {
			// Drops one head per bought structure, stopping early once the queue is empty.
			if (!this.structuresQueueList.isEmpty())
				this.structuresQueueList.removeFirst();
			else
				break;
		}
		// Delay every structure queued after the merchant
		boolean afterMerchant = false;
		// The first Merchant only sets the flag and keeps its own time; baseTime is changed on the
		// bean objects themselves.
		for (AIBean aiBean : this.structuresQueueList) {
			if (!afterMerchant) {
				if (aiBean.structure instanceof Merchant)
					afterMerchant = true;
			} else
				aiBean.baseTime += 300;
		}
		// Bought structures get their own transient state restored as well.
		for (Structure s : this.structuresBought) {
			s.loadTransient();
		}
	}

	public void update(float delta) {
		this.totalTime += delta;
		this.rebuildTime += delta;

		// The rebuild period shrinks as AILevel grows. At most one dead, buyable structure is
		// rebuilt per period, and the timer resets whether or not one was.
		if (this.rebuildTime >= 300 / this.team.AILevel) {
			for (Structure s : this.structuresBought) {
				if (!s.isAlive() && s.isBuyable()) {
					// Offline, the free-spot check is skipped.
					if (Construction.canBuildHere(s) || !Game.isOnline) {
						s.rebuildAI();
						break;
					}
				}
			}
			this.rebuildTime = 0;
		}
		// Example: with AILevel 2, a bean with baseTime 600 is placed once totalTime reaches 300.
		// The team is set before the buyable check.
		if (this.structuresQueueList.size() > 0)
			if (this.structuresQueueList.peek() != null && this.structuresQueueList.peek().baseTime / this.team.AILevel <= this.totalTime) {
				this.structuresQueueList.peek().structure.setTeam(this.team);
				if (this.structuresQueueList.peek().structure.isBuyable()) {
					this.addStructure(this.structuresQueueList.peek().structure, this.structuresQueueList.peek().x, this.structuresQueueList.peek().y);
					this.structuresQueueList.removeFirst();
				} else {
					// An unbuyable head is moved to second place so the next bean gets a turn, and
					// it is pushed 301 later. With a single bean it stays first.
					AIBean bean = this.structuresQueueList.peek();
					if (this.structuresQueueList.size() > 1) {
						this.structuresQueueList.remove(bean);
						this.structuresQueueList.add(1, bean);
					}
					bean.baseTime += 301;
				}
			}
	}

	/**
	 * Higher AILevel shrinks the setback: GIANT costs 500 / AILevel, STEAM_SALES 175 / AILevel and
	 * any other skill 250 / AILevel. totalTime can go below zero.
	 */
	public void onHeroDies(HeroBean.PassiveSkill passiveSkill) {
		if(passiveSkill == HeroBean.PassiveSkill.STEAM_SALES)
			this.totalTime -= 175 / this.team.AILevel;
		else if(passiveSkill == HeroBean.PassiveSkill.GIANT)
			this.totalTime -= 500 / this.team.AILevel;
		else
			this.totalTime -= 250 / this.team.AILevel;
	}

	/**
	 * An online host sends a creation packet instead of calling onBuild; otherwise onBuild runs
	 * locally. Either way the structure is recorded as bought.
	 */
	private void addStructure(Structure s, float x, float y) {
		s.move(x, y, false);
		if (Game.isOnline && Game.isHost())
			Client.getInstance().sendStructureCreationPacket(s, s.getCenterPosition());
		else
			s.onBuild(false);
		this.structuresBought.add(s);
	}
}
