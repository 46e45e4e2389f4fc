/*
 * Magic staff that replaces Bow's single-shot update with a volley: when the charge completes it
 * sends MAGIC projectiles at nearby enemies in range and then one at the main target, and it plays
 * a fire-ball sound. It never shows an aiming projectile. A Hero owner with displayBow off
 * triggers the inherited useSpecialSkill instead. Subclasses reuse all of this with their own
 * sprite and projectile type through the sprite-taking constructor.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Utils;

public class BasicStaff extends Bow {
  private static Sprite bowImage;

  protected BasicStaff() {}

  public BasicStaff(int attackmin, int attackmax, float attackSpeed) {
    super(new Sprite(bowImage), attackmin, attackmax, attackSpeed);
  }

  public BasicStaff(Sprite bowSprite, int attackMin, int attackMax, float attackTime) {
    super(bowSprite, attackMin, attackMax, attackTime);
  }

  public BasicStaff(int attackmin, int attackmax) {
    this(attackmin, attackmax, 1.7F);
  }

  @Override
  public void loadTransient() {
    bowSprite = new Sprite(bowImage);
  }

  public static void loadImage(TextureAtlas atlas) {
    bowImage = atlas.createSprite("graphics/staff");
  }

  @Override
  public ProjectileFactory.TYPE getProjectileType() {
    return ProjectileFactory.TYPE.MAGIC;
  }

  @Override
  public void playSound(Projectile p) {
    Game.getSoundManager().playFireBall(owner.getCenterPosition());
  }

  @Override
  public Vector2 getCenterPosition() {
    return null;
  }

  @Override
  public void update(float delta) {
    // Unlike Bow.update there is no dead-target reset and no frost slowdown.
    if (currentTime < attackTime) {
      if (owner.displayBow || !(owner instanceof Hero)) {
        currentTime += delta;
        if (currentTime >= attackTime) {
          currentTime = attackTime;

          // Counts extra projectiles; the check after the increment lets 2 + 2 × upgradeLevel
          // through, e.g. level 1 stops after the fourth.
          int i = 0;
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

            // setup magic projectile from this point
            ProjectileFactory.addProjectileToEntityHandler(this.getProjectileType(), owner, c);

            i++;
            if (i > 1 + owner.team.upgradeLevel * 2) {
              break;
            }
          }

          // TARGET
          if (target != null && target.isAlive()) {
            ProjectileFactory.addProjectileToEntityHandler(this.getProjectileType(), owner, target);
          }

          playSound(null);
        }
      } else {
        // A Hero with its bow hidden does not advance the timer; it runs the active skill instead.
        useSpecialSkill();
      }
    }
  }

  @Override
  protected boolean displayProjectile() {
    // Staffs fire only from update, so fire() never creates an aiming projectile for them.
    return false;
  }

  @Override
  protected void bowPositionning(Entity target) {
    Vector2 aim = Utils.tmp().set(owner.getPosition()).sub(target.getCenterPosition()).nor();
    bowSprite.setPosition(
        owner.getPosition().x - aim.x * 3f + 7f, owner.getPosition().y - aim.y * 3f);
    float angle = aim.angle();

    // clamp the staff rotation
    if (angle > 40f && angle < 220f) {
      angle = 40f;
    } else if (angle >= 220f && angle < 320f) {
      angle = 320f;
    }

    bowSprite.setRotation(angle);

    owner.lookAt(target.getPosition());
  }
}
