/*
 * Turns in-game touches and keys into player commands. A touch down, when not paused, gives a move
 * order and then calls attackTarget. attackTarget picks the first hostile character or structure
 * under the point, and with no target it clears the chase and may blink the player. touchUp
 * re-enables input and, when online, sends the final destination. touchDragged moves the selected
 * structure in construction mode. Screen-to-world conversion depends on Game.camera and
 * Game.zoomLevel, and every handler returns false, so no event is marked consumed.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.Cursor;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.structure.Structure;

import java.util.Comparator;

public class IngameInputProcessor implements InputProcessor {

  /**
   * Set true on each unpaused touch down and false on touchUp.
   */
  public boolean canMove;
  /**
   * Reset to 0 by each touch down. touchDragged compares it with 0.1 to delay structure dragging
   * on mobile.
   */
  public float timeSinceTouchDown;

  public IngameInputProcessor() {
    // Default Constructor
  }

  @Override
  public boolean keyDown(int keycode) {
    // The exit confirmation appears only on Android. "Yes" quits the app and "No" leaves the game
    // as it is.
    if (keycode == Input.Keys.BACK) {
      if(Gdx.app.getType() == Application.ApplicationType.Android) {
        MainState.actionResolver.showAlertBox("Exit", "Do you really want to exit ? Any unsaved progress will be lost.", "No", "Yes", new ActionResolver.Answer() {
          @Override
          public void yes() {
            Gdx.app.exit();
          }

          @Override
          public void no() {

          }
        });
      }
    }

    return false;
  }

  @Override
  public boolean keyUp(int keycode) {

    return false;
  }

  @Override
  public boolean keyTyped(char character) {

    return false;
  }

  @Override
  public boolean touchDown(int x, int y, int pointer, int button) {
    // Reset before the pause check, so touches made while paused also restart the timer.
    timeSinceTouchDown = 0;
    if(Game.isPauseMode()) {
      return false;
    }
    // Once a benchmark is over, any touch switches to the menu, but the rest of this handler still
    // runs.
    if (Game.isBenchmarkMode() && Game.isBenchmarkOver()) {
      Game.getMainState().setScreen(MainState.STATE.MENU);
    }
    canMove = true;
    if (!Game.isConstructionMode() && !Game.isCutscene()) {

      // A move order is only given while the bow is not attacking and no target is being chased.
      // attackTarget still runs afterwards either way.
      if (!Game.player.getBow().isAttacking() && Game.player.getChased() == null) {
        // When online, the position and destination go to the server and the local destination is
        // not set here.
        if (Game.isOnline) {
          Client.getInstance().sendPositionAndDestination(Game.player.getPosition(), new Vector2(getAbsoluteTouchX(x), getAbsoluteTouchY(y)), false, false);
        } else {
          // acceptInput can block local movement; touchUp always sets it back to true.
          if (Game.player.acceptInput) {
            Game.player.setDestination(getAbsoluteTouchX(x), getAbsoluteTouchY(y));
          }
        }
        if (!Game.isBenchmarkMode()) {
          Game.getGameGUI().getCursor().addCursorAction(new Vector2(getAbsoluteTouchX(x), getAbsoluteTouchY(y)), Cursor.MOVE_COLOR);
        }
      }

      attackTarget(Game.player, getAbsoluteTouchX(x), getAbsoluteTouchY(y));
    }
    // On desktop the click is also treated as a drag, so a selected structure jumps to the cursor
    // without the mobile delay.
    if (!Utils.isMobile()) {
      touchDragged(x, y, pointer);
    }
    return false;
  }

  /**
   * Characters are checked first and the first match wins. Structures are only searched if no
   * character matched and the hero can target structures. Structures are skipped when allied with
   * Game.player's team, whichever hero is passed in.
   */
  public static void attackTarget(Hero player, float absoluteX, float absoluteY) {
    boolean foundTarget = false;

    for (Character c : Game.entityHandler.characterList) {
      if(player.canAttackThisTarget(c) && c.contains(absoluteX,
          absoluteY)) {
        // The cursor mark is shown only when the acting hero is the local player.
        playerAttack(player, c, player == Game.player);
        foundTarget = true;
        if (Game.isOnline) {
          Client.getInstance().sendChasePacket(Game.player, c);
        }
        break;
      }
    }

    if (!foundTarget && player.canTargetStructures()) {
      for (Structure s : Game.entityHandler.structureList) {
        if (s.team.isOnTheSameAllianceAs(Game.player.team)) {
          continue;
        }
        if (s.getHitboxTarget().contains(absoluteX, absoluteY)) {
          playerAttack(player, s, player == Game.player);
          foundTarget = true;
          if (Game.isOnline) {
            Client.getInstance().sendChasePacket(Game.player, s);
          }
          break;
        }
      }
    }

    // For the local player, a touch on empty ground shows a move mark, may blink, and always drops
    // the current chase.
    if (!foundTarget && player == Game.player) {
      Game.getGameGUI().getCursor().addCursorAction(new Vector2(absoluteX, absoluteY), Cursor.MOVE_COLOR);

      //BLINK
      if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEALTH
          && Game.player.getEvolutionLevel() == 3) {
        // A copy of the position, so it can be restored if the new spot collides.
        Vector2 oldPosition = Game.player.getPosition().cpy();
        Game.player.getPosition().set(absoluteX - 13f, absoluteY - 16f);
        Game.player.refreshHitbox();

        // Checks the moved hitbox against nearby collision rectangles. Any overlap puts the old
        // position back and cancels the blink.
        Array<Rectangle> collisions = Game.getCloseCollisions(Game.player, Game.player.currentBase);
        boolean canTP = true;
        for (Rectangle r : collisions) {
          if (r.overlaps(Game.player.getHitbox())) {
            Game.player.getPosition().set(oldPosition);
            canTP = false;
            break;
          }
        }
        if (canTP) {
          Game.player.update(0);
          Game.player.update(0);// again to get correct positions for TO and FROM position
          // Only a successful blink moves the camera and plays the effect from the old position to
          // the new centre.
          Game.toggleBlinkCamera();
          Game.particleManager.playBlink(oldPosition, Game.player.getCenterPosition());
        }
      }
      Game.player.setChased(null);

      if (Game.isOnline) {
        Client.getInstance().sendChasePacket(Game.player, null);
      }
    }
  }

  /**
   * The cursor colour is neutral while the active skill is loaded and the attack colour otherwise.
   * No cursor is shown in benchmark mode.
   */
  private static void playerAttack(Hero player, Entity e, boolean showCursor) {
    player.setChased(e);
    if (!Game.isBenchmarkMode() && showCursor) {
      Color c;
      if (player.activeSkillLoaded) {
        c = Cursor.NEUTRAL_COLOR;
      } else {
        c = Cursor.ATTACK_COLOR;
      }
      Game.getGameGUI().getCursor().addCursorAction(e.getCenterPosition(), c);
    }
    // When the chase was refused, an in-range target is attacked directly, and the destination is
    // zeroed whether or not the attack happens.
    if (player.getChased() != e) {// setChased did not take effect
      if (player.isInRangeToAttack(e)) {
        player.attack(e);
      }
      player.getDestination().set(0, 0);
    }
  }

  @Override
  public boolean touchUp(int x, int y, int pointer, int button) {
    // Online, the destination held at release is sent once more.
    if (Game.isOnline) {
      Client.getInstance().sendDestination(Game.player.getDestination(), false);
    }
    canMove = false;
    Game.player.acceptInput = true;
    return false;
  }

  /**
   * A cancelled touch is handled exactly like a release.
   */
  @Override
  public boolean touchCancelled(int x, int y, int pointer, int button) {
    return touchUp(x, y, pointer, button);
  }

  @Override
  public boolean touchDragged(int x, int y, int pointer) {
    // On mobile the structure follows the finger only after timeSinceTouchDown passes 0.1, so a
    // quick tap does not move it. Screen y grows downward, so y - 50 puts the structure 50 screen
    // pixels above the touch, and both axes are snapped by Utils.alignToGrid.
    if ((!Utils.isMobile() || timeSinceTouchDown > 0.1f) && Game.isConstructionMode() && Game.getConstruction().hasSelectedStructure()) {
      Game.getConstruction().selectedStructure.move(Utils.alignToGrid(getAbsoluteTouchX(x)), Utils.alignToGrid(getAbsoluteTouchY(y -50)));
    }
    return false;
  }

  @Override
  public boolean mouseMoved(int screenX, int screenY) {
    return false;
  }

  @Override
  public boolean scrolled(float amountX, float amountY) {
    return false;
  }


  /**
   * Returns the ABSOLUTE x position touched on the actual game screen. Note that it's similar but not the same as the
   * X position you get in touchDown() and others functions below.
   *
   * @param x x coordinate in the Systems InputProcessor (corresponds to real architecture pixels)
   */
  public static float getAbsoluteTouchX(float x) {
    // Maps the screen x onto the zoomed viewport centred on the camera. For example, with camera x
    // 100, viewport width 480, zoom 1 and a 960-pixel screen, a touch at 480 gives 100 + 240 - 240
    // = 100, and a touch at 0 gives -140.
    return Game.camera.position.x
        + (x * Game.camera.viewportWidth * Game.zoomLevel/ Gdx.graphics.getWidth()) - (Game.camera.viewportWidth * Game.zoomLevel/ 2);
  }

  /**
   * Returns the ABSOLUTE y position touched on the actual game screen. Note that it's similar but not the same as the
   * Y position you get in touchDown() and others functions below.
   *
   * @param y y coordinate in the Systems InputProcessor (corresponds to real architecture pixels)
   */
  public static float getAbsoluteTouchY(float y) {
    // Screen y is flipped because it counts from the top. For example, with camera y 500, viewport
    // height 800, zoom 1 and an 800-pixel screen, a touch at y 0 gives 500 - 400 + 800 = 900, and
    // a touch at y 800 gives 100.
    return Game.camera.position.y
        - (Game.camera.viewportHeight * Game.zoomLevel/ 2)
        + ((Gdx.graphics.getHeight() - y)
            * Game.zoomLevel
            * (Game.camera.viewportHeight / (float) Gdx.graphics.getHeight()));
  }

  /**
   * A debug dump to standard output. Characters are sorted by ascending id and then listed team by
   * team along with that team's structures and heroes.
   */
  @SuppressWarnings({"unused", "PMD.UnusedPrivateMethod"})
  private void printGameState() {
    System.out.println("=========== " + Utils.timerToString(Game.timer) + "===============");
    if (Game.isOnline) {
      if (Game.isHost()) {
        System.out.println("- Online (HOST)");
      } else {
        System.out.println("- Online (CLIENT)");
      }
    }

    // Copied into an Array so the sort does not reorder characterList itself.
    Array<Character> characters = new Array<Character>();
    for (Character c : Game.entityHandler.characterList) {
      characters.add(c);
    }
    characters.sort(new Comparator<Character>() {
      @Override
      public int compare(Character o1, Character o2) {
        return (o1.id < o2.id) ? -1 : ((o1.id > o2.id) ? 1 : 0);
      }
    });

    System.out.println("- " + Game.entityHandler.characterList.size() + " characters :");
    for (Team team : Game.teams) {
      System.out.println("Team " + team.id + ":");
      System.out.println(team);
      System.out.println("Entities in team " + team.id + ":");
      for (Character c : characters) {
        if (c.getTeam() == team) {
          System.out.println("- ID:" + c.id + " " + c);
        }
      }
      System.out.println();
      System.out.println("Structures in team " + team.id + ":");
      for (Structure s : Game.entityHandler.structureList) {
        if (s.getTeam() == team) {
          System.out.println("- " + s);
        }
      }
      System.out.println("Heroes in team " + team.id + ":");
      for (Hero h : Game.entityHandler.heroList) {
        if (h.getTeam() == team) {
          System.out.println("- " + h);
        }
      }
      System.out.println();
      System.out.println();
    }
    System.out.println();
  }

}
