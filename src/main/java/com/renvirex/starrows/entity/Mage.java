/*
 * A ranged AI unit armed with a staff, able to target structures, and reported as
 * CharacterType.Mage. Both public constructors build a BasicStaff, from a tree level or from
 * explicit attack bounds, and pass it to one protected constructor. Subclasses also use that
 * protected constructor to supply their own weapon.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.BasicStaff;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;

public class Mage extends CharacterAI {

    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    /**
     * The max HP passed to Stats by the protected constructor for every Mage built through it.
     */
    public final static int BASE_HP = 40;

    protected Mage() {
    }

    public Mage(Vector2 position, Team team, short treeLevel) {
        // The attack range from tree level uses integer division. Level 3 gives 19 to 29, and
        // level 4 gives 20 to 30.
        this(position, team, new BasicStaff(18 + treeLevel / 2, 26 + treeLevel));
    }

    public Mage(Vector2 position, Team team, int attackMin, int attackMax) {
        this(position, team, new BasicStaff(attackMin, attackMax));
    }

    protected Mage(Vector2 position, Team team, Bow bow) {
        super(position, new Stats(BASE_HP, 30f, 120), bow, team);
        // Under an INSIPID commander, current HP starts above max: 1.5x at upgrade level 0, 2x at
        // level 1, and 3x at any other level. With a max of 40 that is 60, 80 or 120.
        if(team.commanderBean != null && team.commanderBean.getId() == HeroBean.Hero.INSIPID) {
            if(team.upgradeLevel == 0) {
                stats.hpCur = (int) (stats.hpMax * 1.5f);
            } else if(team.upgradeLevel == 1) {
                stats.hpCur = stats.hpMax * 2;
            } else {
                stats.hpCur = stats.hpMax * 3;
            }
        }
    }

    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/wizard");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    public boolean canTargetStructures() {
        return true;
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        return spritesheet;
    }

    @Override
    public UnitCreationPacket.CharacterType getType() {
        return UnitCreationPacket.CharacterType.Mage;
    }
}
