/*
 * Dark staff variant of BasicStaff. It keeps the parent's volley and staff aiming but uses its own
 * atlas image and fires DARKNESS projectiles with the fire-ball sound.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class DarkStaff extends BasicStaff {
  /**
   * Separate from BasicStaff's field of the same name; loadImage must fill it before construction
   * or loadTransient.
   */
  private static Sprite bowImage;

  protected DarkStaff() {}

  public DarkStaff(int attackmin, int attackmax, float attackSpeed) {
    super(new Sprite(bowImage), attackmin, attackmax, attackSpeed);
  }

  @Override
  public void loadTransient() {
    bowSprite = new Sprite(bowImage);
  }

  public static void loadImage(TextureAtlas atlas) {
    bowImage = atlas.createSprite("graphics/darkwand");
  }

  @Override
  public ProjectileFactory.TYPE getProjectileType() {
    return ProjectileFactory.TYPE.DARKNESS;
  }

  @Override
  public void playSound(Projectile p) {
    Game.getSoundManager().playFireBall(owner.getCenterPosition());
  }
}
