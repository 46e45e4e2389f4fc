/*
 * Holds one hero's definition for the menus: its identity, the names and texts of its skills, its
 * base stats and their per-level gains. It also turns that data into game objects. The long
 * constructor takes parsed values, turns the id string into a Hero constant and gathers optional
 * extra entries. The copy constructor shares the stat arrays and the extras map rather than
 * duplicating them. Sprite lookups build atlas paths from the id, createStatsFromBean builds a
 * Stats, and createBowFromBean picks a weapon class from the passive skill.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonValue;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Stats;
import com.renvirex.starrows.entity.bow.Arbalest;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.bow.BasicStaff;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.DarkStaff;
import com.renvirex.starrows.entity.bow.FireBow;
import com.renvirex.starrows.entity.bow.GodrikBow;
import com.renvirex.starrows.entity.bow.SwordBook;
import com.renvirex.starrows.projectile.ProjectileFactory;

import java.util.HashMap;
import java.util.Locale;

public final class HeroBean {
	
	public enum Hero {
		GODRIK, INSIPID, LANAYA1, ASSASSIN, FROST, CRIMSON, ARBALEST, REPLICANT, VALKYRIE, DARKMAGE, DARKMESMER, KANJA, HELPEREINHERJAR
	}

	public enum ActiveSkill {
		CHAOS, TIME_STOP, CHARM, ASSASSINATION, BERSERK, BLIZZARD, STEEL, EXPLOSIVE, REPLICA, EINHERJAR, CURSE, CIRCLE_BURST
	}

	public enum PassiveSkill {
		GIANT, DISPERSION, STEAM_SALES, STEALTH, FROST_ARROWS, FIRE_ARROWS, SPIRITS, NOSFERATU, SKILL_COPY, TRUE_SIGHT, KANJA_PASSIVE
	}

	private String name;
	private String role;
	private Hero id;

	private ActiveSkill activeSkill;
	/**
	 * Marked transient, so serializers that honor the modifier leave it out; only the constructors
	 * set it.
	 */
	private transient String activeSkillName;
	private transient String activeSkillDescription;
	private int activeSkillDuration;
	private float activeSkillDurationGain;
	private int activeSkillCooldown;

	private PassiveSkill passiveSkill;
	private transient String passiveSkillName;
	private transient String passiveSkillSubtitle;
	private transient String passiveSkillDescription;

	/**
	 * Keyed by each extra entry's "Name"; each value is a two-element array {subtitle or null,
	 * description}. An entry with a repeated name replaces the earlier one.
	 */
	private transient HashMap<String, String[]> extraInfos = new HashMap<>();

	private int hp;
	private int hpGain;

	/**
	 * Holds {min, max}, in that order, as built by the long constructor; attackGain uses the same
	 * layout.
	 */
	private int attack[];
	private int attackGain[];

	private float speed;
	private float speedGain;

	private int radius;

	private float attackSpeed;

	private boolean hasEvolutionSprite;

	public String specialAppearance; // Use this if the hero sprite is different from the name of hero in JSON

	public HeroBean() {
	}

	/**
	 * attack, attackGain and extraInfos are copied as references, so changing those arrays or that
	 * map through either bean shows in both. setRole and disableEvolutionSprite reassign plain
	 * fields, so they affect only this copy.
	 */
	public HeroBean(HeroBean heroBean) {
		name = heroBean.name;
		role = heroBean.role;
		id = heroBean.id;

		activeSkill = heroBean.activeSkill;
		activeSkillName = heroBean.activeSkillName;
		activeSkillDescription = heroBean.activeSkillDescription;
		activeSkillDuration = heroBean.activeSkillDuration;
		activeSkillDurationGain = heroBean.activeSkillDurationGain;
		activeSkillCooldown = heroBean.activeSkillCooldown;

		passiveSkill = heroBean.passiveSkill;
		passiveSkillName = heroBean.passiveSkillName;
		passiveSkillSubtitle = heroBean.passiveSkillSubtitle;
		passiveSkillDescription = heroBean.passiveSkillDescription;

		extraInfos = heroBean.extraInfos;

		hp = heroBean.hp;
		hpGain = heroBean.hpGain;
		attack = heroBean.attack;
		attackGain = heroBean.attackGain;
		speed = heroBean.speed;
		speedGain = heroBean.speedGain;
		radius = heroBean.radius;
		attackSpeed = heroBean.attackSpeed;
		hasEvolutionSprite = heroBean.hasEvolutionSprite;

		specialAppearance = heroBean.specialAppearance;
	}

	public HeroBean(String name, String role, String id, ActiveSkill activeSkill, String activeSkillName,
					String activeSkillDescription, int activeSkillDuration, float activeSkillDurationGain,
					int activeSkillCooldown, PassiveSkill passiveSkill, String passiveSkillName, String passiveSkillSubtitle, String passiveSkillDescription,
					int hp, int hpGain, int attackMin, int attackMax, int attackGainMin, int attackGainMax,
					float speed, float speedGain, int radius, float attackSpeed, boolean hasEvolutionSprite, JsonValue extrasJson) {
		this.name = name;
		this.role = role;
		// The id is uppercased with the English locale so that, for example, "godrik" maps to
		// GODRIK whatever the default locale is. valueOf throws IllegalArgumentException when no
		// constant matches.
		this.id = Hero.valueOf(id.toUpperCase(Locale.ENGLISH));

		this.activeSkill = activeSkill;
		this.activeSkillName = activeSkillName;
		this.activeSkillDescription = activeSkillDescription;
		this.activeSkillDuration = activeSkillDuration;
		this.activeSkillDurationGain = activeSkillDurationGain;
		this.activeSkillCooldown = activeSkillCooldown;

		this.passiveSkill = passiveSkill;
		this.passiveSkillName = passiveSkillName;
		this.passiveSkillSubtitle = passiveSkillSubtitle;
		this.passiveSkillDescription = passiveSkillDescription;

		this.hp = hp;
		this.hpGain = hpGain;
		attack = new int[] {attackMin, attackMax};
		attackGain = new int[] {attackGainMin, attackGainMax};
		this.speed = speed;
		this.speedGain = speedGain;
		this.radius = radius;
		this.attackSpeed = attackSpeed;
		this.hasEvolutionSprite = hasEvolutionSprite;

		// A null extras value leaves the map empty; otherwise child()/next() walk every child
		// entry in order.
		if(extrasJson != null) {
			for (JsonValue value = extrasJson.child(); value != null; value = value.next()) {
				// "Name" and "description" have no default, so an entry missing either fails here;
				// a missing "subtitle" is stored as null.
				extraInfos.put(value.getString("Name"), new String[] {value.getString("subtitle", null), value.getString("description")});
			}
		}
	}

	public String getName() {
		return name;
	}

	public ActiveSkill getActiveSkill() {
		return activeSkill;
	}

	public PassiveSkill getPassiveSkill() {
		return passiveSkill;
	}

	public int getHp() {
		return hp;
	}

	public int getHpGain() {
		return hpGain;
	}

	public int[] getAttack() {
		return attack;
	}

	public int[] getAttackGain() {
		return attackGain;
	}

	public float getSpeed() {
		return speed;
	}

	public float getSpeedGain() {
		return speedGain;
	}

	public String getActiveSkillName() {
		return activeSkillName;
	}

	public String getActiveSkillDescription() {
		return activeSkillDescription;
	}

	public String getPassiveSkillName() {
		return passiveSkillName;
	}

	public String getPassiveSkillDescription() {
		return passiveSkillDescription;
	}
	
	public int getRadius() {
		return radius;
	}

	public TextureAtlas.AtlasRegion getSpriteSheet() {
		// The default key is the lowercased id, so DARKMAGE gives
		// "graphics/spritesheets/darkmage". A non-null specialAppearance replaces the whole name,
		// not just a suffix.
		String heroIdStr = id.toString().toLowerCase(Locale.ENGLISH);
 
		if(specialAppearance != null) {
			heroIdStr = specialAppearance;
		}

		return Ressources.INSTANCE.atlas.findRegion("graphics/spritesheets/" + heroIdStr);
	}

	/**
	 * Unlike getSpriteSheet, this ignores specialAppearance. For example, FROST at level 2 looks
	 * up "graphics/spritesheets/frost-2".
	 */
	public TextureAtlas.AtlasRegion getEvolvedSpriteSheet(short level) {
 		return Ressources.INSTANCE.atlas.findRegion("graphics/spritesheets/" +
                id.toString().toLowerCase(Locale.ENGLISH) + '-' + level);
	}

	public boolean hasEvolutionSprite() {
		return hasEvolutionSprite;
	}

	/**
	 * Only flips this bean's flag; hasEvolutionSprite reports false afterwards.
	 */
	public void disableEvolutionSprite() {
		hasEvolutionSprite = false;
	}

	/**
	 * Only the base hp, speed and radius go into Stats; hpGain, speedGain and attack are not used
	 * here.
	 */
	public Stats createStatsFromBean() {
		return new Stats(hp, speed, radius);
	}

	/**
	 * Checks run in order, so the first matching passive decides the weapon. Arbalest gets only
	 * attack[0], the minimum. Any passive not listed falls through to BasicBow.
	 */
	public Bow createBowFromBean() {
		if(passiveSkill == PassiveSkill.DISPERSION)
			return new BasicStaff(attack[0], attack[1], attackSpeed);
		else if(passiveSkill == PassiveSkill.GIANT)
			return new GodrikBow(attack[0], attack[1], attackSpeed);
		else if(passiveSkill == PassiveSkill.SPIRITS)
			return new Arbalest(attack[0], attackSpeed);
		else if(passiveSkill == PassiveSkill.SKILL_COPY)
			return new SwordBook(attack[0], attack[1], attackSpeed);
		else if(passiveSkill == PassiveSkill.NOSFERATU)
			return new DarkStaff(attack[0], attack[1], attackSpeed);
		else if(passiveSkill == PassiveSkill.KANJA_PASSIVE)
			return new BlueStaff(attack[0], attack[1], attackSpeed);
		else if(passiveSkill == PassiveSkill.FIRE_ARROWS)
			return new FireBow(attack[0], attack[1], attackSpeed);
		else {
			Bow res = new BasicBow(attack[0], attack[1], attackSpeed);

			// The DARKMESMER check is reached only when its passive matches none of the branches
			// above. In that case it gets FROST2 projectiles whatever its passive is.
			if (passiveSkill == PassiveSkill.FROST_ARROWS || id == Hero.DARKMESMER)
				((BasicBow) res).setType(ProjectileFactory.TYPE.FROST2);

			return res;
		}
	}

	public int getActiveSkillDuration() {
		return activeSkillDuration;
	}

	public float getActiveSkillDurationGain() {
		return activeSkillDurationGain;
	}

	public int getActiveSkillCooldown() {
		return activeSkillCooldown;
	}

	public Hero getId() {
		return id;
	}

	/**
	 * Returns the role rather than the name, so any display that relies on toString shows the
	 * role.
	 */
	@Override
	public String toString() {
		return role;
	}
	
	public String getRole() {
		return role;
	}

	public HashMap<String, String[]> getExtraInfos() {
		return extraInfos;
	}

	public float getAttackSpeed() {
		return attackSpeed;
	}

	public String getPassiveSkillSubtitle() {
		return passiveSkillSubtitle;
	}

	/**
	 * Also changes what toString returns, since that returns the role.
	 */
	public void setRole(String role) {
		this.role = role;
	}
}
