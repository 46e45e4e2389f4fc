/*
 * Fire bow that replaces Bow's update. At the end of each charge it fires FIRE projectiles, or the
 * type set with setType, at the main target. Hero owners on an upgraded team, or using their
 * active skill, also hit extra nearby enemies in range. Unlike Bow.update it neither resets on a
 * dead target nor slows under frost.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class FireBow extends Bow {
  private static Sprite bowImage;
  private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.FIRE;

  protected FireBow() {}

  @Override
  public void loadTransient() {
    bowSprite = new Sprite(bowImage);
  }

  public FireBow(int attackMin, int attackMax, float attackSpeed) {
    super(new Sprite(bowImage), attackMin, attackMax, attackSpeed);
  }

  /**
   * Extra-arrow cap by team upgrade level: 1 at level 1, 4 at level 2 and 0 at any other level.
   */
  private int getMaxArrows() {
    switch (owner.team.upgradeLevel) {
      case 1:
        return 1;
      case 2:
        return 4;
      default:
    }

    return 0;
  }

  @Override
  public void update(float delta) {
    updateProjectile();

    if (currentTime < attackTime) {
      // The timer advances whatever displayBow is, so a Hero with its bow hidden still fires here
      // and never reaches useSpecialSkill.
      currentTime += delta;

      if (currentTime >= attackTime) {
        currentTime = attackTime;

        int i = 0;

        // Only Hero owners fire extra arrows, and only with upgradeLevel above 0 or while their
        // active skill runs.
        if (owner instanceof Hero) {
          if (owner.team.upgradeLevel > 0 || ((Hero) owner).isUsingActiveSkill()) {
            for (Character c : owner.findCloseCharacters()) {
              // we don't launch projectile from this point for characters that are not enemies
              // or which are out of the range of attack
              if (c.getTeam().isOnTheSameAllianceAs(owner.getTeam())
                  || !owner.getRange().contains(c.getCenterPosition())) {
                continue;
              }

              // don't strike on the base attack target here
              if (target == c) {
                continue;
              }

              ProjectileFactory.addProjectileToEntityHandler(this.getProjectileType(), owner, c);

              // The cap is checked after counting, so level 2 stops after the fourth extra arrow,
              // and a level of 3 or more stops after the first. During the active skill there is
              // no cap and every enemy in range is hit.
              i++;
              if (i >= getMaxArrows() && !((Hero) owner).isUsingActiveSkill()) {
                break;
              }
            }
          }
        }

        // TARGET
        if (target != null && target.isAlive()) {
          ProjectileFactory.addProjectileToEntityHandler(this.getProjectileType(), owner, target);
        }

        playSound(null);
      }
    }
  }

  public static void loadImage(TextureAtlas atlas) {
    bowImage = atlas.createSprite("graphics/fire_bow");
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
    Game.getSoundManager().playFireBall(owner.getCenterPosition());
  }
}
