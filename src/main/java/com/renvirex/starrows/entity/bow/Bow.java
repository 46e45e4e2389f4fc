/*
 * Base weapon entity carried by a Character. Its charge timer runs currentTime from 0 up to
 * attackTime, and currentTime equal to attackTime means idle. fire() resets the timer, records the
 * target and orients the sprite. update() then advances the timer each frame, moves the preview
 * projectile into aiming mode after half the charge, and at the end hands a real projectile to
 * ProjectileFactory; a Hero with its bow hidden runs the active skill instead. Position, team and
 * sound all come from the owner, so setOwner must be called before fire, update or draw.
 */
package com.renvirex.starrows.entity.bow;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.CharacterAI;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.HeroAI;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.LegendaryDivineSoldier;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public abstract class Bow extends Entity {
  /**
   * Seconds a full charge takes; also the value currentTime holds while idle.
   */
  public float attackTime;

  /**
   * Transient, so each subclass recreates it in loadTransient.
   */
  public transient Sprite bowSprite;
  protected transient Character owner;
  /**
   * Charge progress in seconds; a value below attackTime means an attack is underway.
   */
  protected float currentTime;
  protected Entity target;
  public int attackMin;
  public int attackMax;
  /**
   * When set, the visible bow is tinted dark grey instead of white.
   */
  public boolean phantomUpgrade = false;

  /**
   * Preview projectile drawn while aiming; it is created in fire() and moved by updateProjectile,
   * apart from the projectiles fired through ProjectileFactory.
   */
  public transient Projectile projectile;

  protected Bow() {}

  public Bow(Sprite bowSprite, int attackMin, int attackMax, float attackTime) {
    super();
    this.bowSprite = bowSprite;
    this.attackMin = attackMin;
    this.attackMax = attackMax;
    this.attackTime = attackTime;

    currentTime = attackTime; // bow starts idle
  }

  public abstract void loadTransient();

  public abstract ProjectileFactory.TYPE getProjectileType();

  @Override
  public void draw(SpriteBatch batch) {
    draw(batch, false);
  }

  @Override
  public void draw(SpriteBatch batch, boolean isHidden) {
    // Nothing is drawn between attacks; for a hidden owner the hidden tint overrides the phantom
    // colour.
    if (isAttacking()) {
      if (!isHidden) {
        if (phantomUpgrade) {
          bowSprite.setColor(Color.DARK_GRAY);
        } else {
          bowSprite.setColor(Color.WHITE);
        }
      } else {
        bowSprite.setColor(Colors.HIDDEN_COLOR);
      }
      bowSprite.draw(batch);

      if (projectile != null && projectile.drawAimingMode) {
        projectile.draw(batch);
      }
    }
  }

  @Override
  public void drawWaterReflection(SpriteBatch batch) {
    // Shifts the sprite up 10 units for the reflection pass and shifts it back, so the next normal
    // draw uses the real position.
    bowSprite.setPosition(bowSprite.getX(), bowSprite.getY() + 10f);
    draw(batch);
    bowSprite.setPosition(bowSprite.getX(), bowSprite.getY() - 10f);
  }

  @Override
  public void drawDebug(ShapeRenderer debugRenderer) {}

  /**
   * The bow has no position of its own and reports the owner's.
   */
  @Override
  public Vector2 getPosition() {
    return owner.getPosition();
  }

  protected void bowPositionning(Entity target) {
    // aim points from target to owner, so subtracting 3 × aim moves the sprite 3 units toward the
    // target, plus a fixed 3-unit x offset.
    Vector2 aim = Utils.tmp().set(owner.getPosition()).sub(target.getCenterPosition()).nor();
    bowSprite.setPosition(
        owner.getPosition().x - aim.x * 3 + 3f, owner.getPosition().y - aim.y * 3);
    bowSprite.setRotation(aim.angle());

    owner.lookAt(target.getPosition());
  }

  /** Start showing the bow */
  public void fire(Entity target) {
    // Zero starts the charge. An aiming projectile is created only when none exists or the last
    // one has died, so repeated fires reuse it.
    currentTime = 0;
    owner.stopAutoMoving();

    this.target = target;

    bowPositionning(target);

    if (displayProjectile()) {
      if (projectile == null || !projectile.isAlive()) {
        projectile = ProjectileFactory.projectile(getProjectileType(), owner, target);
      }
    }
  }

  protected boolean displayProjectile() {
    return true;
  }

  public boolean isBig() {
    return false;
  }

  protected void setPosition(Vector2 aim) {
    bowSprite.setPosition(
        owner.getPosition().x - aim.x * 3f + 3f, owner.getPosition().y - aim.y * 3f);
  }

  @Override
  public void update(float delta) {
    // Without a living target the attack is dropped by snapping back to idle.
    if (target == null || !target.isAlive()) {
      currentTime = attackTime;
      return;
    }

    updateProjectile();

    if (currentTime < attackTime) {
      // update bow position
      if (Save.getInstance().graphics != Save.Graphics.LOW) {
        if (target != null) {
          bowPositionning(target);
        }
      }

      if (owner.stats.frostHitCount >= 1) {
        // Frost hits slow the charge: with 3 hits delta is divided by 3 / 5.8 + 1 ≈ 1.52, so a
        // 1-second charge takes about 1.52 seconds.
        currentTime += (delta / (owner.stats.frostHitCount / 5.8F + 1));
      } else {
        currentTime += delta;
      }

      if (currentTime >= attackTime) {
        // A Hero with displayBow off spends the finished charge on the active skill instead of an
        // arrow.
        if (owner.displayBow || !(owner instanceof Hero)) {
          ProjectileFactory.addProjectileToEntityHandler(getProjectileType(), owner, target);
        } else {
          useSpecialSkill();
        }

        // Back to idle; any overshoot from this frame is dropped.
        currentTime = attackTime;
      }
    }
  }

  /**
   * Both callers, Bow.update and BasicStaff.update, reach this only when the owner is a Hero,
   * which the cast relies on. It applies CHARM around the target or a circle burst, then stops the
   * owner and restarts the full cooldown.
   */
  void useSpecialSkill() {
    Hero hero = (Hero) owner;
    hero.unloadActiveSkill();

    if (hero.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.CHARM) {
      // Characters whose center lies within 85 units of the target's center are affected.
      Circle range = new Circle(target.getCenterPosition(), 85f);

      if (Save.getInstance().graphics != Save.Graphics.LOW) {
        Game.particleManager.playCharm(
            target.getCenterPosition().x, target.getCenterPosition().y, hero.getHeroBean().getId());
      }

      // CHARM
      boolean toKing = false;
      // toKing records whether an already charmed AI character in range is heading straight for
      // the king; it only triggers a line of dialogue afterwards.
      for (Character c : Game.entityHandler.characterList) {
        if (c.isCharmed
            && range.contains(c.getCenterPosition())
            && c instanceof CharacterAI
            && ((CharacterAI) c).goStraighToKing) {
          toKing = true;
        }

        if (!c.isCharmed && range.contains(c.getCenterPosition())) {
          // non-heroes get charmed, kings only when on the owner's team
          if (!(c instanceof Hero)
              && (!(c instanceof King) || c.getTeam() == owner.getTeam())) {
            // Charming this character while it is on an opposing alliance queues a short cutscene
            // 0.2 seconds later.
            if (c == Game.lanaya
                && !c.team.isOnTheSameAllianceAs(this.owner.team)) {
              Game.events.add(
                  new Event(0.2F) {
                    @Override
                    public void action() {
                      Game.setCutscene(c.getCenterPosition().cpy(), 2.5F);
                      c.addText("I can't control myself... " + Game.player.getHeroBean().getName() + "...");
                      Game.player.addText("No! Snap out of it!", -4.5F);
                    }
                  });
            }
            c.setCharmed(hero, false);
          } else if (c instanceof Hero
              && this.owner != c
              && !c.team.isOnTheSameAllianceAs(this.owner.team)) {
            // An enemy DARKMESMER hero is empowered rather than charmed.
            if (((Hero) c).getHeroBean().getId() == HeroBean.Hero.DARKMESMER) {
              c.addText("Really?");

              ((Hero) c).setActiveSkillCurrentCooldown(1F);

              this.owner.addText("My powers are making her stronger!", -1f);

              // +25% HP
              c.stats.hpMax = (int) (c.stats.hpMax * 1.25f);
              // double HP
              c.stats.hpCur = c.stats.hpMax * 2;
              // Flat +10 min damage per hit
              c.bow.attackMin += 10;
              // and flat +20 max dmg
              c.bow.attackMax += 20;
            }
          } else {
            // The remaining cases are the owner itself, allied heroes and kings of other teams;
            // they only answer when they are on an enemy alliance.
            if (!c.team.isOnTheSameAllianceAs(owner.team)) {
              c.addText("This won't work against me!");
            }
          }
        } else {
          // Characters already charmed or outside the circle are left alone, except an enemy
          // LegendaryDivineSoldier, which replies.
          if (c instanceof LegendaryDivineSoldier
              && !c.team.isOnTheSameAllianceAs(owner.team)) {
            c.addText("Your cheap tricks won't work against me, Mesmer!");
          }
        }
      }

      if (toKing && hero.getHeroBean().getId() != HeroBean.Hero.DARKMESMER) {
        owner.addText("What? My powers aren't working!");
      }
    } else if ((hero.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.CIRCLE_BURST
                && hero instanceof HeroAI)
        || hero == Game.player) {
      hero.createCircleBurst(target.getCenterPosition().cpy(), false);
    }

    // Whichever branch ran, the owner stops chasing and moving.
    owner.setChased(null);
    owner.stopAutoMoving();

    hero.setActiveSkillCurrentCooldown(hero.getHeroBean().getActiveSkillCooldown());
    if (Game.player == this.owner) {
      // The player's input stays locked for 0.5 seconds after the skill and is restored by a
      // queued event.
      Game.player.acceptInput = false;

      Game.getGameGUI().onActiveSkillFinished();

      Game.events.add(
          new Event(0.5F) {
            @Override
            public void action() {
              Game.player.acceptInput = true;
            }
          });
    }
  }

  /**
   * Once at least half the charge has passed (e.g. 0.25 s into a 0.5 s charge), the preview
   * projectile enters aiming mode and is repositioned from owner and target each frame. When the
   * attack ends or owner or target is gone, it leaves aiming mode.
   */
  public void updateProjectile() {
    if (projectile != null) {
      if (this.isAttacking()
          && owner != null
          && target != null
          && currentTime >= attackTime / 2
          && owner.isAlive()) {
        if (!projectile.drawAimingMode) {
          projectile.enterDrawAimingMode(owner, target);
        }

        projectile.setDefaultPosition(owner, target);
      } else if (projectile.drawAimingMode) {
        projectile.leaveAimMode();
      }
    }
  }

  public void setAttackTime(float attackTime) {
    this.attackTime = attackTime;
  }

  public void playSound(Projectile p) {
    Game.getSoundManager().playArrow(owner.getCenterPosition());
  }

  public boolean isAttacking() {
    return currentTime < attackTime;
  }

  public void reloadHalfFast() {
    // The next shot comes after attackTime / 2, and updateProjectile treats the aiming threshold
    // as already reached.
    currentTime = attackTime / 2F;
  }

  @Override
  public Team getTeam() {
    return owner.getTeam();
  }

  @Override
  public Rectangle getHitboxTarget() {
    return null;
  }

  @Override
  public Vector2 getCenterPosition() {
    return null;
  }

  @Override
  public Vector2 getPathfindingPosition() {
    return null;
  }

  /**
   * Bows ignore damage.
   */
  @Override
  public void receiveDamage(Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {}


  public int getAttack() {
    // MathUtils.random(int, int) includes both ends, so bounds 3 and 5 give 3, 4 or 5.
    return MathUtils.random(attackMin, attackMax);
  }

  public void cancel() {
    // Ends the attack by marking the bow idle without firing.
    currentTime = attackTime;
  }

  public void addAttackMinMax(int min, int max) {
    // The two bounds rise by separate amounts; Arbalest hooks this to level up.
    attackMin += min;
    attackMax += max;
  }

  public void setOwner(Character owner) {
    this.owner = owner;
  }

  public boolean isAlmostFiring() {
    // True while charging once more than 30% of the charge has elapsed, e.g. for attackTime 1,
    // from currentTime 0.3 up to just before 1; the idle difference of 0 is excluded.
    return attackTime - currentTime != 0
        && attackTime - currentTime < attackTime * 0.7F;
  }
}
