/*
 * Blue staff variant of BasicStaff with MAGIC_BLUE projectiles. Its charge speeds up as the
 * owner's stats percent falls below one half.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class BlueStaff extends BasicStaff {
  private static Sprite bowImage;

  protected BlueStaff() {}

  public BlueStaff(int attackmin, int attackmax, float attackSpeed) {
    super(new Sprite(bowImage), attackmin, attackmax, attackSpeed);
  }

  @Override
  public void update(float delta) {
    float percent = owner.stats.getPercent();
    // if character is weak, go quicker
    // if character is strong, don't go quicker
    if (this.isAttacking() && percent < 0.5F) {
      currentTime += delta * (3 - (percent * 6F));
      if (currentTime >= attackTime) {
        // Capping just below attackTime keeps isAttacking true, so super.update still adds its
        // step and performs the firing itself.
        currentTime = attackTime - 0.0001F;
      }
    }
    super.update(delta);
  }

  @Override
  public void loadTransient() {
    bowSprite = new Sprite(bowImage);
  }

  public static void loadImage(TextureAtlas atlas) {
    bowImage = atlas.createSprite("graphics/bluewand");
  }

  @Override
  public ProjectileFactory.TYPE getProjectileType() {
    return ProjectileFactory.TYPE.MAGIC_BLUE;
  }

  @Override
  public void playSound(Projectile p) {
    Game.getSoundManager().playFireBall(owner.getCenterPosition());
  }
}
