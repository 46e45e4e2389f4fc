/*
 * Plain bow variant. It copies its sprite from a shared atlas image, fires BASIC projectiles
 * unless setType changes the type, and charges for 0.5 seconds when no attack speed is given.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class BasicBow extends Bow {
  private static Sprite bowImage;
  private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.BASIC;

  protected BasicBow() {}

  @Override
  public void loadTransient() {
    // Rebuilds the transient sprite after loading; bowImage must already be set by loadImage.
    bowSprite = new Sprite(bowImage);
  }

  public BasicBow(int attackMin, int attackMax, float attackSpeed) {
    super(new Sprite(bowImage), attackMin, attackMax, attackSpeed);
  }

  public BasicBow(int attackMin, int attackMax) {
    this(attackMin, attackMax, 0.5F);
  }

  public static void loadImage(TextureAtlas atlas) {
    bowImage = atlas.createSprite("graphics/bow");
  }

  @Override
  public ProjectileFactory.TYPE getProjectileType() {
    return type;
  }

  public void setType(ProjectileFactory.TYPE type) {
    this.type = type;
  }
}
