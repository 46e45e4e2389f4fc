package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.dot.CircleBurst;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

/**
 * Character defined by a HeroBean: it earns gold and xp, levels up every 5 xp, evolves at the
 * merchant, plays its active skill on a cooldown and respawns at its King after dying.
 */
public class Hero extends Character {

    private static final int XP_PER_LEVEL = 5;
    private static final int MAX_EVOLUTION_LEVEL = 3;
    private static final int RESPAWN_TIME = 10;
    private static final float SPAWN_PROTECTION_TIME = 3f;
    private static final int CRIT_CHANCE = 5;

    /**
     * One animation per hero sheet, shared by the heroes using it. Cleared by loadImage so a
     * reloaded atlas never leaves stale regions.
     */
    private static final ObjectMap<TextureAtlas.AtlasRegion, SpriteAnimation> spriteAnimations = new ObjectMap<>();

    public HeroBean heroBean;
    public int heroId;
    public String playerName;
    public int gold;
    public int xp;
    public int deathNumber;
    public float respawnTime;
    public boolean activeSkillLoaded;
    protected float activeSkillDurationRemaining;

    private int level;
    private int evolutionLevel = 1;
    private int levelsFromXp;
    private float bonusXp;
    private float activeSkillCurrentCooldown;
    private float spawnProtection;

    /**
     * Empty constructor used for serialization purposes only
     */
    protected Hero() {
    }

    public Hero(Vector2 position, Team team, HeroBean heroBean, int heroId) {
        this(position, team, heroBean, heroId, null);
    }

    /**
     * Builds the stats and weapon from the bean (TRUE_SIGHT gets a SacredBow), gives the starting
     * gold of the difficulty and registers the hero in the hero list.
     */
    public Hero(Vector2 centerPosition, Team team, HeroBean heroBean, int heroId, String playerName) {
        super(centerPosition, heroBean.createStatsFromBean(), createBow(heroBean), team);
        this.heroBean = heroBean;
        this.heroId = heroId;
        this.playerName = playerName;
        this.gold = Utils.getStartingGold(Game.difficulty);
        Game.entityHandler.heroList.add(this);
        // The Character constructor asked for the sprites before the bean was set.
        loadAtlasIntoSprite();

        if (heroBean.getId() == HeroBean.Hero.DARKMESMER) {
            Game.particleManager.playDarkPassive(this);
        } else if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.FROST_ARROWS) {
            Game.particleManager.playFrostPassive(this);
        } else if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.SPIRITS) {
            Game.entityHandler.entities.add(new SpiritGreen(this, this.centerPosition.cpy(), team));
        }
    }

    private static Bow createBow(HeroBean heroBean) {
        if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.TRUE_SIGHT) {
            return new SacredBow(heroBean.getAttack()[0], heroBean.getAttack()[1], heroBean.getAttackSpeed());
        }
        return heroBean.createBowFromBean();
    }

    /**
     * Hero sheets depend on the bean, so they are loaded by each hero; this only forgets the
     * animations built from a previous atlas.
     */
    public static void loadImage(TextureAtlas atlas) {
        spriteAnimations.clear();
    }

    /**
     * The evolved sheet from evolution 2 on when the bean has one; a bean whose evolved sheet is
     * missing falls back to its normal sheet for good.
     */
    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        if (evolutionLevel > 1 && heroBean.hasEvolutionSprite()) {
            TextureAtlas.AtlasRegion evolved = heroBean.getEvolvedSpriteSheet((short) evolutionLevel);
            if (evolved != null) {
                return evolved;
            }
            heroBean.disableEvolutionSprite();
        }
        return heroBean.getSpriteSheet();
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        if (heroBean == null) {
            return null;
        }
        TextureAtlas.AtlasRegion region = getTextureLoaded(Ressources.INSTANCE.atlas);
        SpriteAnimation animation = spriteAnimations.get(region);
        if (animation == null) {
            animation = new SpriteAnimation(region);
            spriteAnimations.put(region, animation);
        }
        return animation;
    }

    public HeroBean getHeroBean() {
        return heroBean;
    }

    /**
     * 0 for a new hero, +1 per level bonus received.
     */
    public int getLevel() {
        return level;
    }

    /**
     * 1 to 3, raised by the merchant.
     */
    public int getEvolutionLevel() {
        return evolutionLevel;
    }

    /**
     * One xp per kill. The WHITE blessing grants 20 % more, as one extra xp every 5 kills.
     */
    public void levelUpXp() {
        xp++;
        if (team.faction == Faction.WHITE) {
            bonusXp += 0.2f;
            if (bonusXp >= 1f) {
                bonusXp -= 1f;
                xp++;
            }
        }
        checkLevelUp();
    }

    /**
     * A level for each multiple of 5 xp reached, even when several are crossed at once.
     */
    protected void checkLevelUp() {
        while (xp / XP_PER_LEVEL > levelsFromXp) {
            levelsFromXp++;
            giveLvlStatBonus();
            if (Save.getInstance().graphics != Save.Graphics.LOW) {
                Game.particleManager.playLevelUp(this);
                Game.getSoundManager().playLevelUp(getCenterPosition());
            }
        }
    }

    public void giveLvlStatBonus() {
        giveLvlStatBonus(false);
    }

    /**
     * Adds the bean's per-level gains. Online, the host decides and sends the level-up, and every
     * side applies it when asked by the server.
     */
    public void giveLvlStatBonus(boolean askedByServer) {
        if (!Game.isOnline || askedByServer) {
            level++;
            bow.addAttackMinMax(heroBean.getAttackGain()[0], heroBean.getAttackGain()[1]);
            int hpGain = heroBean.getHpGain();
            if (team.faction == Faction.LOTUS) {
                // +10 % HP gain for heroes
                hpGain *= 1.1f;
            }
            stats.hpMax += hpGain;
            stats.hpCur += hpGain;
            if (level < 99) {
                stats.speed += heroBean.getSpeedGain();
            }
            // One darkness per level above 1, as replayed when a game is loaded.
            if (heroBean.getId() == HeroBean.Hero.DARKMAGE && level > 1) {
                Game.particleManager.playDarkness(this);
            }
        } else if (Game.isHost()) {
            Client.getInstance().sendLevelUpPacket(this);
        }
    }

    /**
     * Evolves the hero (up to 3) with its evolved sheet. The Valkyrie gains a feather trail and an
     * Arbalest a red spirit per evolution.
     */
    public void levelUpMerchant() {
        if (evolutionLevel >= MAX_EVOLUTION_LEVEL) {
            return;
        }
        evolutionLevel++;
        loadAtlasIntoSprite();
        if (heroBean.getId() == HeroBean.Hero.VALKYRIE) {
            Game.particleManager.playValkyriePassive(this);
        }
        if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.SPIRITS) {
            float offsetX = evolutionLevel == 2 ? 50f : 0f;
            float offsetY = evolutionLevel == 2 ? -45f : 45f;
            Game.entityHandler.entities.add(new SpiritRed(this, centerPosition.cpy(), team, offsetX, offsetY));
        }
    }

    /**
     * Fully evolved, 30 levels up: the strength of the heroes joining the final fight.
     */
    public void levelUpFinalFight() {
        while (evolutionLevel < MAX_EVOLUTION_LEVEL) {
            levelUpMerchant();
        }
        for (int i = 0; i < 30; i++) {
            giveLvlStatBonus();
        }
        Game.particleManager.playLevelUp(this);
    }

    public void turnIntoGreatMesmer() {
        levelUpFinalFight();
    }

    /**
     * Said when team sends its first wave of attackers.
     */
    public void sayRegimentSentence(Team team) {
        if (team.isOnTheSameAllianceAs(this.team)) {
            addText("Our army is marching! Follow them!");
        } else {
            addText("Their army is coming! Hold the line!");
        }
    }

    /**
     * CHARM and CIRCLE_BURST are armed for the next attack, which the bow turns into the skill.
     * The other skills start at once and run for the bean's duration, longer with each level; a
     * skill without duration ends at once.
     */
    public void playActiveSkill() {
        HeroBean.ActiveSkill skill = heroBean.getActiveSkill();
        Game.entityHandler.activeSkills.add(skill);

        if (skill == HeroBean.ActiveSkill.CHARM || skill == HeroBean.ActiveSkill.CIRCLE_BURST) {
            activeSkillLoaded = true;
            displayBow = false;
            canTargetAllies = true;
        } else {
            startActiveSkillEffect(skill);
            if (heroBean.getActiveSkillDuration() > 0) {
                activeSkillDurationRemaining = heroBean.getActiveSkillDuration() + heroBean.getActiveSkillDurationGain() * level;
            } else {
                endActiveSkill();
            }
        }

        if (Save.getInstance().graphics != Save.Graphics.LOW) {
            Game.particleManager.playRevealUsingSkill(this);
        }
    }

    private void startActiveSkillEffect(HeroBean.ActiveSkill skill) {
        switch (skill) {
            case BLIZZARD:
                Game.particleManager.playBlizzard();
                Game.getSoundManager().playBlizzard();
                for (Structure s : Game.entityHandler.structureList) {
                    if (!s.team.isOnTheSameAllianceAs(team)) {
                        s.setFrozen(true);
                    }
                }
                break;
            case CURSE:
                for (Character c : findCloseCharacters()) {
                    if (c.isAlive() && !c.team.isOnTheSameAllianceAs(team)) {
                        c.stats.applyCurse(this);
                    }
                }
                break;
            case ASSASSINATION:
                Game.particleManager.playRevealStealth(this);
                Game.getSoundManager().playStealth(getCenterPosition());
                break;
            case EINHERJAR:
                summonEinherjars();
                break;
            case REPLICA:
                createIllusions();
                break;
            default:
                // TIME_STOP, BERSERK, STEEL, EXPLOSIVE and CHAOS act while the skill is in use.
                break;
        }
    }

    /**
     * One Einherjar per evolution level, copying the first hero commander of another alliance
     * whose King is alive, as the unit packet does. Only offline or on the host; the host sends
     * them through the entity handler.
     */
    private void summonEinherjars() {
        if (Game.isOnline && !Game.isHost()) {
            return;
        }
        for (Team t : Game.teams) {
            if (!t.isOnTheSameAllianceAs(team) && t.getHeroCommander() != null && t.king.isAlive()) {
                Hero copied = t.getHeroCommander();
                HeroBean copiedBean = copied.getHeroBean();
                for (int i = 0; i < evolutionLevel; i++) {
                    Bow weapon = SoldierFactory.createBowFromHeroType(copiedBean.getId());
                    weapon.attackTime = copied.bow.attackTime;
                    Einherjar einherjar = new Einherjar(position.cpy().add(-20 + 20 * i, 20), team,
                            new Stats(copiedBean.getHp(), copiedBean.getSpeed(), copiedBean.getRadius()), weapon);
                    einherjar.followedCharacter = this;
                    if (!Game.isOnline) {
                        einherjar.playSpecialAppearAnimation();
                    }
                    Game.entityHandler.add(einherjar);
                }
                return;
            }
        }
    }

    /**
     * One illusion of the caster per evolution level, around it.
     */
    private void createIllusions() {
        for (int i = 0; i < evolutionLevel; i++) {
            HeroAI illusion = new HeroAI(position.cpy().add(-20 + 20 * i, -20), team, BeansLists.getInstance().heroBeanEfraimClone, heroId);
            illusion.isIllusion = true;
            Game.entityHandler.add(illusion);
            illusion.playSpecialAppearAnimation();
        }
    }

    /**
     * Ends the running or armed skill and starts the cooldown.
     */
    private void endActiveSkill() {
        HeroBean.ActiveSkill skill = heroBean.getActiveSkill();
        activeSkillDurationRemaining = 0;
        activeSkillLoaded = false;
        displayBow = true;
        canTargetAllies = false;
        Game.entityHandler.activeSkills.removeValue(skill, true);

        if (skill == HeroBean.ActiveSkill.BLIZZARD) {
            if (!getAllActiveSkillsBeingUsed().contains(HeroBean.ActiveSkill.BLIZZARD, true)) {
                Game.particleManager.stopBlizzard();
                Game.getSoundManager().stopBlizzard();
            }
            // Structures stay frozen while another enemy blizzard runs.
            for (Structure s : Game.entityHandler.structureList) {
                if (!s.team.isOnTheSameAllianceAs(team) && !getAllEnemyActiveSkills(s.team).contains(HeroBean.ActiveSkill.BLIZZARD, true)) {
                    s.setFrozen(false);
                }
            }
        }
        onActiveSkillFinished();
    }

    /**
     * True while a skill with a duration runs or while a skill is armed.
     */
    public boolean isUsingActiveSkill() {
        return activeSkillDurationRemaining > 0 || activeSkillLoaded;
    }

    /**
     * Called once the armed shot or arrow has used the skill.
     */
    public void unloadActiveSkill() {
        if (isUsingActiveSkill()) {
            endActiveSkill();
        }
    }

    /**
     * True during the cooldown and while the skill is in use or armed.
     */
    public boolean isActiveskillOnCooldown() {
        return activeSkillCurrentCooldown > 0 || isUsingActiveSkill();
    }

    public float getActiveSkillCurrentCooldown() {
        return activeSkillCurrentCooldown;
    }

    public void setActiveSkillCurrentCooldown(float cooldown) {
        this.activeSkillCurrentCooldown = cooldown;
    }

    protected void onActiveSkillReady() {
    }

    protected void onActiveSkillFinished() {
        activeSkillCurrentCooldown = heroBean.getActiveSkillCooldown();
    }

    /**
     * Ticks the spawn protection, then the running skill, then its cooldown. The player's skill
     * button shows how much of the cooldown has passed.
     */
    public void updateCooldowns(float delta) {
        if (spawnProtection > 0) {
            spawnProtection -= delta;
        }
        if (activeSkillDurationRemaining > 0) {
            activeSkillDurationRemaining -= delta;
            if (activeSkillDurationRemaining <= 0) {
                endActiveSkill();
            }
        } else if (activeSkillCurrentCooldown > 0) {
            // Each warehouse of the team shortens the cooldown by 20%.
            activeSkillCurrentCooldown -= delta / Math.pow(0.8, team.warehouses);
            if (activeSkillCurrentCooldown <= 0) {
                activeSkillCurrentCooldown = 0;
                onActiveSkillReady();
            }
        }
        if (this == Game.player) {
            float completion = 0;
            if (activeSkillCurrentCooldown > 0) {
                completion = 1 - activeSkillCurrentCooldown / heroBean.getActiveSkillCooldown();
            }
            Game.getGameGUI().setActiveSkillRadialSpritePercent(completion);
        }
    }

    /**
     * Every skill in use or armed, one entry per hero using it.
     */
    public static Array<HeroBean.ActiveSkill> getAllActiveSkillsBeingUsed() {
        return Game.entityHandler.activeSkills;
    }

    /**
     * The skills in use by heroes outside team's alliance.
     */
    public static Array<HeroBean.ActiveSkill> getAllEnemyActiveSkills(Team team) {
        Array<HeroBean.ActiveSkill> res = new Array<>();
        for (Hero h : Game.entityHandler.heroList) {
            if (h.isUsingActiveSkill() && !h.team.isOnTheSameAllianceAs(team)) {
                res.add(h.heroBean.getActiveSkill());
            }
        }
        return res;
    }

    /**
     * Online, the player's own burst (or an AI's on the host) goes through the server, which
     * creates it on every side.
     */
    public void createCircleBurst(Vector2 position, boolean askedByServer) {
        if (!Game.isOnline || askedByServer) {
            Game.entityHandler.entities.add(new CircleBurst(position, this));
        } else if (this == Game.player || Game.isHost()) {
            Client.getInstance().sendCircleBurst(this, position);
        }
    }

    /**
     * A real death counts, ends the active skill, starts the respawn timer and tells an AI team.
     */
    @Override
    public void die(Character killer, boolean askedFromServer) {
        super.die(killer, askedFromServer);
        if (!Game.isOnline || askedFromServer) {
            deathNumber++;
            respawnTime = 0;
            if (isUsingActiveSkill()) {
                endActiveSkill();
            }
            if (team.isAi() && !isIllusion) {
                team.ai.onHeroDies(heroBean.getPassiveSkill());
            }
        }
    }

    /**
     * Counts the time spent dead. Once the respawn time is reached the hero comes back at its
     * King, or at an allied King once its team is defeated; online the host decides.
     */
    public void updateRespawn(float delta) {
        respawnTime += delta;
        if (respawnTime >= getRespawnTime()) {
            Team respawnTeam = team;
            if (team.isDefeated) {
                respawnTeam = Game.retrieveAliveTeam(team);
                if (respawnTeam == null) {
                    return;
                }
            }
            Vector2 kingPosition = respawnTeam.kingPosition;
            if (!Game.isOnline) {
                respawn(kingPosition.x, kingPosition.y, false);
            } else if (Game.isHost()) {
                Client.getInstance().sendRespawnPacket(this, kingPosition.x, kingPosition.y);
            }
        }
    }

    /**
     * Each warehouse of the team shortens it by 20%.
     */
    public int getRespawnTime() {
        return (int) (RESPAWN_TIME * Math.pow(0.8, team.warehouses));
    }

    /**
     * Back alive with full hp and no status at (x, y), protected for a short time.
     */
    public void respawn(float x, float y, boolean askedByServer) {
        alive = true;
        stats.locallyDead = false;
        stats.hpCur = stats.hpMax;
        stats.frosted = 0;
        stats.frostHitCount = 0;
        stats.weakened = 0;
        stats.cursed = 0;
        stats.curseHitCount = 0;
        stats.burning = 0;
        stats.burnHitCount = 0;
        stats.burner = null;
        respawnTime = 0;
        spawnProtection = SPAWN_PROTECTION_TIME;
        setChased(null, true);
        stopAutoMoving(true);
        position.set(x, y);
        refreshHitbox();
        // The dead hero left the entity lists, unless it died during a cutscene.
        if (!Game.entityHandler.entities.contains(this, true)) {
            Game.entityHandler.add(this);
        }
    }

    public boolean justRespawned() {
        return spawnProtection > 0;
    }

    public boolean isInDefensiveMode() {
        return false;
    }

    public int getCritChance() {
        return CRIT_CHANCE;
    }

    /**
     * Online, the request goes through the server, which asks every side to teleport the hero.
     */
    public void teleportToKing(boolean askedByServer) {
        if (!Game.isOnline || askedByServer) {
            if (!canTeleport()) {
                return;
            }
            setChased(null, true);
            stopAutoMoving(true);
            position.set(team.kingPosition);
            refreshHitbox();
            if (this == Game.player) {
                Game.toggleBlinkCamera();
                Game.getSoundManager().playTeleport();
            }
        } else {
            Client.getInstance().sendTeleportPacket(this);
        }
    }

    /**
     * A hero can teleport while its King is alive.
     */
    public boolean canTeleport() {
        return team.king != null && team.king.isAlive();
    }

    /**
     * Also moves the small collision hitbox under the position, which
     * refreshHitboxFromPosition leaves in place.
     */
    public void refreshHitbox() {
        hitbox.setPosition(position.x + HITBOX_BASE_SIZE / 2f - HITBOX_USED_SIZE / 2f, position.y);
        refreshHitboxFromPosition();
    }

    @Override
    public boolean canTargetStructures() {
        return true;
    }
}
