package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;

/**
 * A hero: a character defined by a HeroBean, with gold, xp, levels, evolutions, an active skill,
 * a passive skill, death and respawn.
 */
public class Hero extends Character {

    public HeroBean heroBean;
    public int heroId;
    public String playerName;
    public int gold;
    public int xp;
    public int deathNumber;
    public float respawnTime;
    public boolean activeSkillLoaded;
    protected float activeSkillDurationRemaining;

    /**
     * Empty constructor used for serialization purposes only
     */
    protected Hero() {
    }

    public Hero(Vector2 position, Team team, HeroBean heroBean, int heroId) {
        this(position, team, heroBean, heroId, null);
    }

    public Hero(Vector2 centerPosition, Team team, HeroBean heroBean, int heroId, String playerName) {
        super(centerPosition, heroBean.createStatsFromBean(), heroBean.createBowFromBean(), team);
        this.heroBean = heroBean;
        this.heroId = heroId;
        this.playerName = playerName;
    }

    public static void loadImage(TextureAtlas atlas) {
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        return null;
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return null;
    }

    public HeroBean getHeroBean() { return heroBean; }
    public int getLevel() { return 0; }
    public int getEvolutionLevel() { return 1; }
    public void levelUpXp() {}
    protected void checkLevelUp() {}
    public void giveLvlStatBonus() {}
    public void giveLvlStatBonus(boolean askedByServer) {}
    public void levelUpMerchant() {}
    public void levelUpFinalFight() {}
    public void turnIntoGreatMesmer() {}
    public void sayRegimentSentence(Team team) {}
    public void playActiveSkill() {}
    public boolean isUsingActiveSkill() { return false; }
    public void unloadActiveSkill() {}
    public boolean isActiveskillOnCooldown() { return false; }
    public float getActiveSkillCurrentCooldown() { return 0; }
    public void setActiveSkillCurrentCooldown(float cooldown) {}
    protected void onActiveSkillReady() {}
    protected void onActiveSkillFinished() {}
    public void updateCooldowns(float delta) {}
    public static Array<HeroBean.ActiveSkill> getAllActiveSkillsBeingUsed() { return null; }
    public static Array<HeroBean.ActiveSkill> getAllEnemyActiveSkills(Team team) { return null; }
    public void createCircleBurst(Vector2 position, boolean askedByServer) {}
    public void updateRespawn(float delta) {}
    public int getRespawnTime() { return 0; }
    public void respawn(float x, float y, boolean askedByServer) {}
    public boolean justRespawned() { return false; }
    public boolean isInDefensiveMode() { return false; }
    public int getCritChance() { return 0; }
    public void teleportToKing(boolean askedByServer) {}
    public boolean canTeleport() { return false; }
    public void refreshHitbox() {}

    @Override
    public boolean canTargetStructures() {
        return true;
    }
}
