/*
 * Heavy-arrow variant of Bow. It copies its sprite from a shared atlas image and fires ARBA
 * projectiles unless setType changes the type. Each attack upgrade through addAttackMinMax also
 * shortens the attack time when a Hero owns the arbalest.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class Arbalest extends Bow {
  /**
   * Shared by every instance; loadImage must fill it before a constructor or loadTransient copies
   * it into a new Sprite.
   */
  private static Sprite bowImage;
  private ProjectileFactory.TYPE type = ProjectileFactory.TYPE.ARBA;

  protected Arbalest() {}

  @Override
  public void loadTransient() {
    bowSprite = new Sprite(bowImage);
  }

  public Arbalest(int attack, float attackSpeed) {
    super(new Sprite(bowImage), attack, attack, attackSpeed);
  }

  public Arbalest(int attack) {
    this(attack, 0.85F);
  }

  @Override
  public void addAttackMinMax(int min, int max) {
    super.addAttackMinMax(min, max);

    this.levelUp();
  }

  private void levelUp() {
    // -2% of attack time, down to a floor
    if (owner != null && owner instanceof Hero) {
      if (attackTime >= 0.15) {
        attackTime *= 0.98F;
      }
    }
  }

  public static void loadImage(TextureAtlas atlas) {
    bowImage = atlas.createSprite("graphics/arbalest");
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
    Game.getSoundManager().playHeavyArrow(owner.getCenterPosition());
  }
}
