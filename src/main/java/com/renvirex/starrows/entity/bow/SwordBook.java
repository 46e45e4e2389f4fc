/*
 * Weapon whose projectile type defaults to SWORD_BOOK and can be swapped with setType. It uses
 * attack speed 0.2 by default, always plays the sword sound at the owner's centre and hides its
 * projectiles.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class SwordBook extends Bow {

    /**
     * Static and shared, so loadImage must run before any constructor or loadTransient copies it.
     */
    private static Sprite bowImage;
    private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.SWORD_BOOK;

    protected SwordBook() {
    }
    public void loadTransient() {
        bowSprite = new Sprite(bowImage);
    }

    public SwordBook(int attackMin, int attackMax, float attackSpeed) {
        super(new Sprite(bowImage), attackMin, attackMax, attackSpeed);
    }

    public SwordBook(int attackMin, int attackMax) {
        this(attackMin, attackMax, 0.2f);
    }

    public static void loadImage(TextureAtlas atlas) {
        bowImage = atlas.createSprite("graphics/null");
    }

    @Override
    public ProjectileFactory.TYPE getProjectileType() {
        return type;
    }

    public void setType(ProjectileFactory.TYPE type) {
        this.type = type;
    }

    @Override
    public void playSound(Projectile p) {
        // Ignores the projectile argument and plays the same sound for every shot.
        Game.getSoundManager().playSwordArrow(owner.getCenterPosition());
    }

    @Override
    protected boolean displayProjectile() {
        return false;
    }
}
