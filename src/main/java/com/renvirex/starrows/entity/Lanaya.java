/*
 * A friendly helper archer that follows the player, attacks whatever the player is chasing, and
 * speaks situational lines through addText. In tutorial mode it also retreats to its own King when
 * badly hurt. update starts the retreat, the path callback stops the helper on arrival, and
 * doEachSeconds heals it there and ends the retreat at full HP. While isWithdrawing is set, the
 * targeting, chasing and following overrides all hold back, so nothing replaces the retreat path.
 * One-shot hasSaid flags limit each tutorial remark to one utterance per instance.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.ProjectileFactory;

import java.util.concurrent.Callable;

public class Lanaya extends CharacterAI {

    private static final int MOVING_OFFSET = 30;
    /**
     * Seconds the helper must stand still, with no chase target, before it turns to face the
     * player. update adds up this time in idleTime and resets it to zero whenever the helper moves
     * or chases.
     */
    private static final float IDLE_BEFORE_FACING_PLAYER = 0.4f;
    private transient float idleTime;

    /**
     * True from the start of a tutorial retreat until doEachSeconds finds the helper fully healed.
     * While it is true, targeting, chasing and normal path following are suppressed.
     */
    private boolean isWithdrawing = false;
    /**
     * Each hasSaid flag is set the first time its line is spoken and is never cleared, so each
     * remark happens at most once per helper.
     */
    private boolean hasSaidBaseEnemy = false;
    private boolean hasSaidBaseAlly = false;
    private boolean hasSaidKingUnderAttack = false;
    private boolean hasSaidEnemyKingUnderAttack = false;
    private boolean hasSaidAllyKingUnderAttack = false;
    private boolean hasSaidHeal = false;
    private static final float PERFORMANCER = .1f;
    /**
     * Enables both the retreat behaviour and every tutorial remark. Only the constructor sets it.
     */
    public boolean tutorial;

    protected Lanaya() {
    }

    /**
     * Shared by every instance and null until loadImage runs.
     */
    private static TextureAtlas.AtlasRegion spritesheet;
    private static SpriteAnimation spriteAnimation;

    public Lanaya(Vector2 position, Team team, boolean tutorial) {
        // Max HP is 200 when Game.difficulty equals 11 and 90 otherwise. Speed is copied from the
        // player at creation, and the player's speed is also what is restored after a retreat.
        super(position, new Stats(Game.difficulty == 11 ? 200 : 90, Game.player.stats.speed, 85), new BasicBow(11, 20), team);

        this.tutorial = tutorial;

        String speech = "";
        // A player on the LANAYA1 hero is greeted as a sister. Anyone else is addressed by role or
        // by name.
        if(Game.player.heroBean.getId() == HeroBean.Hero.LANAYA1) {
            speech += "I'll help you, sis!";
        } else {
            // MathUtils.random(1) is inclusive, so it yields 0 or 1 and both cases can be reached.
            int random = MathUtils.random(1);
            switch (random) {
                case 0:
                    speech += "I'll help you, " + Game.player.getHeroBean().getRole() + "!";
                    break;
                case 1:
                    speech += "I'll help you, " + Game.player.getHeroBean().getName() + "!";
                    break;
            }
        }
        // On difficulty 11 a second sentence is appended after a newline, again chosen by whether
        // the player is LANAYA1.
        if(Game.difficulty == 11) {
            if(Game.player.heroBean.getId() == HeroBean.Hero.LANAYA1) {
                speech += "\nTogether we can do it!";
            } else {
                speech += "\nWe have to defeat the Dark Mesmer and end the war!";
            }
        }
        addText(speech);

        followedCharacter = Game.player;
    }

    /**
     * Must run before any Lanaya is drawn, because generateSpriteAnimation and getTextureLoaded
     * only return these shared statics.
     */
    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/lanayahelper");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    public Entity getClosestEnemyEntity() {
        // Returning null during a retreat leaves the helper with no enemy to engage on the way
        // home.
        if (isWithdrawing) return null;
        // Otherwise the player's current target takes priority over the nearest enemy, as long as
        // it is alive and on another team. It is also stored in closestEntity.
        if (Game.player.chased != null && Game.player.chased.isAlive() && Game.player.chased.getTeam() != team) {
            closestEntity = Game.player.chased;
            return Game.player.chased;
        } else
            return super.getClosestEnemyEntity();
    }

    @Override
    protected void findFollowedCharacter() {
        // Keeps a new follow target from overriding the retreat path.
        if(!isWithdrawing) {
            super.findFollowedCharacter();
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The helper faces the player only after 0.4 s of standing idle with nothing chased. At a
        // delta of 0.016 that is about 25 updates.
        if(!isMoving() && chased == null){
            idleTime += delta;
            if(idleTime >= IDLE_BEFORE_FACING_PLAYER){
                lookAt(Game.player.centerPosition);
            }
        } else {
            idleTime = 0f;
        }
        // The tutorial retreat starts below 20% of max HP, for example under 18 of 90. It cannot
        // start again until healing clears isWithdrawing.
        if(tutorial && stats.hpCur < stats.hpMax * .2f && !isWithdrawing) {
            // This must come before isWithdrawing is set, because setChased ignores every call
            // during a retreat and the old target would otherwise remain.
            setChased(null);
            isWithdrawing = true;
            Game.map.goTo(this, team.king);
            // PathFinder runs this once it consumes the last waypoint. Setting speed to zero while
            // still withdrawing keeps the helper parked at the end of the path until doEachSeconds
            // restores its speed.
            pathFinder.setCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    if(isWithdrawing) stats.speed = 0;
                    return true;
                }
            });
            // Only about half of retreats are announced. random(6) is inclusive and picks one of
            // seven lines.
            if(MathUtils.randomBoolean()) {
                int random = MathUtils.random(6);
                switch (random) {
                    case 0:
                        addText("I have to retreat!");
                        break;
                    case 1:
                        addText("I must withdraw for now!");
                        break;
                    case 2:
                        addText("I'm injured.");
                        break;
                    case 3:
                        addText("I must go back to heal...");
                        break;
                    case 4:
                        addText("Damn it... Go on without me for a while.");
                        break;
                    case 5:
                        addText("I took an arrow in the knee. Must heal!");
                        break;
                    case 6:
                        addText("Go on without me!");
                        break;
                }
            }
        }
    }

    @Override
    protected void goBackToNormalPath() {
    }

    @Override
    protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) {
        return spritesheet;
    }


    @Override
    public void doEachSeconds() {
        super.doEachSeconds();

        // Heals 5 HP per call while the helper is withdrawing, stationary and inside its own base.
        // For example, going from 17 to 90 HP takes about 15 calls.
        if (isWithdrawing && !isMoving() && isInOwnBase()) {
            stats.heal(5, Game.isHost());
            // Full HP ends the retreat and restores the player's current speed, undoing the zero
            // set by the path callback. The recovery line is spoken only on the first full heal.
            if(stats.hpCur == stats.hpMax) {
                if(!hasSaidHeal) {
                    hasSaidHeal = true;
                    int random = MathUtils.random(4);
                    switch (random) {
                        case 0:
                            addText("I'm healed!");
                            break;
                        case 1:
                            addText("Okay, I'm back!");
                            break;
                        case 2:
                            addText("I can help again.");
                            break;
                        case 3:
                            addText("Here we go!");
                            break;
                        case 4:
                            addText("I'm completely healed!");
                            break;
                    }
                }

                isWithdrawing = false;
                stats.speed = Game.player.stats.speed;
            }
        }

        // The battlefield remark plays the first time the helper is outside its own base. Because
        // of the else branch, the enemy-base remark cannot fire on the same call.
        if(tutorial && !hasSaidBaseAlly && !isInOwnBase()) {
            hasSaidBaseAlly = true;
            int random = MathUtils.random(4);
            switch (random) {
                case 0:
                    addText("This is the battlefield!");
                    break;
                case 1:
                    addText("Time to get some gold!");
                    break;
                case 2:
                    addText("The battlefield lies ahead...");
                    break;
                case 3:
                    addText("Let's be careful when we're away from our base.");
                    break;
                case 4:
                    addText("To battle!");
                    break;
            }
        } else if(tutorial && !hasSaidBaseEnemy && isInEnemyBase && currentBase != null && currentBase.king.isAlive()) {
            // This remark needs a known current base whose King is still alive. After speaking,
            // the camera cuts to that King for 3 seconds.
            hasSaidBaseEnemy = true;
            int random = MathUtils.random(3);
            switch (random) {
                case 0:
                    addText("Be careful, the enemy King is here!", -3f);
                    break;
                case 1:
                    addText("I can see the enemy King from there.", -3f);
                    break;
                case 2:
                    addText("This is the enemy King!", -3f);
                    break;
                case 3:
                    addText("Our target lies ahead!", -3f);
                    break;
            }
            Game.setCutscene(currentBase.king.centerPosition.cpy(), 3f);
        }

        // Fires once, the first time the helper's own King has lost any HP.
        if(tutorial && !hasSaidKingUnderAttack && team.king.stats.isNotFullHP()) {
            hasSaidKingUnderAttack = true;
            int random = MathUtils.random(4);
            switch (random) {
                case 0:
                    addText("Our King is under attack!");
                    break;
                case 1:
                    addText("Our King! No!");
                    break;
                case 2:
                    addText("They've reached our King!");
                    break;
                case 3:
                    addText("The King! Protect our King!");
                    break;
                case 4:
                    addText("Our King needs help.");
            }
        }
    }

    /**
     * There is at most one remark for an enemy King and one for an allied King, and only while
     * that King is below half its max HP, for example under 500 of 1000. Alliance is decided by
     * isOnTheSameAllianceAs against the helper's team.
     */
    public void sayKingAboutToDie(King king) {
        if(tutorial && (!hasSaidEnemyKingUnderAttack || !hasSaidAllyKingUnderAttack) && king.stats.hpMax/2 > king.stats.hpCur) {
            if (!hasSaidEnemyKingUnderAttack && !king.team.isOnTheSameAllianceAs(team)) {
                hasSaidEnemyKingUnderAttack = true;
                int random = MathUtils.random(4);
                switch (random) {
                    case 0:
                        addText("Their King is almost gone!", -3f);
                        break;
                    case 1:
                        addText("Victory is almost ours!", -3f);
                        break;
                    case 2:
                        addText("Their King can't handle it much more!", -3f);
                        break;
                    case 3:
                        addText("Let's use everything we've got against their King!", -3f);
                        break;
                    case 4:
                        addText("The king is completely overwhelmed!", -3f);
                        break;
                }
                // Each remark also moves the camera to that King for 3 seconds.
                Game.setCutscene(king.centerPosition.cpy(), 3f);
            } else if(!hasSaidAllyKingUnderAttack && king.team.isOnTheSameAllianceAs(team)) {
                hasSaidAllyKingUnderAttack = true;
                int random = MathUtils.random(4);
                switch (random) {
                    case 0:
                        addText("Our ally King has almost fallen! They need our help!", -3f);
                        break;
                    case 1:
                        addText("Our ally is going to be defeated!", -3f);
                        break;
                    case 2:
                        addText("Our ally won't be able to handle them much longer!", -3f);
                        break;
                    case 3:
                        addText("We need to help our ally!", -3f);
                        break;
                    case 4:
                        addText("Our ally is completely overwhelmed!", -3f);
                        break;
                }
                Game.setCutscene(king.centerPosition.cpy(), 3f);
            }
        }
    }

    @Override
    public void die() {
        // LANAYA1 and VALKYRIE players also get a MAGIC projectile added with this helper and the
        // player as its entities, plus a gold hit effect. The player's spoken line is skipped if
        // the player is dead.
        if(Game.player.heroBean.getId() == HeroBean.Hero.LANAYA1) {
            if (Game.player.isAlive())
                Game.player.addText("Sister!! No!!", -5f);
            ProjectileFactory.addProjectileToEntityHandler(ProjectileFactory.TYPE.MAGIC, this, Game.player);
            Game.particleManager.playGoldHit(centerPosition.x, centerPosition.y);
        }
        else if(Game.player.heroBean.getId() == HeroBean.Hero.VALKYRIE) {
            if (Game.player.isAlive())
                Game.player.addText("The Helper has fallen. I shall accomplish my duty.", -5f);
            ProjectileFactory.addProjectileToEntityHandler(ProjectileFactory.TYPE.MAGIC, this, Game.player);
            Game.particleManager.playGoldHit(centerPosition.x, centerPosition.y);
        }
        else if (Game.player.isAlive())
            Game.player.addText("Damn it! The Helper has fallen!", -5f);
        // Every death also plays a sacred hit, gives a 5-second cutscene on the helper and shows
        // its last words, all before super.die() runs.
        Game.particleManager.playSacredHit(centerPosition.x, centerPosition.y);
        Game.setCutscene(centerPosition.cpy(), 5f);
        String lastWords = "S-Sorry...";
        if (Game.player.heroBean.getId() == HeroBean.Hero.LANAYA1)
            lastWords += " S-sis...";
        addText(lastWords, -1.75f);
        super.die();
    }

    @Override
    protected void applyFactionBoost() {

    }

    @Override
    public void setChased(Entity target) {
        // Ignored during a retreat, so neither combat code nor getBackToPath can pull the helper
        // off its way home.
        if(!isWithdrawing){
            super.setChased(target);
        }
    }

    @Override
    protected void followNormalPath() {
        if(!isWithdrawing) {
            super.followNormalPath();
        } else {
            // During a retreat only the path set in update is followed. Once it runs out, nothing
            // else moves the helper.
            if(pathFinder.hasPath()) {
                pathFinder.followCurrentPath();
            }
        }
    }

    @Override
    public void getBackToPath() {
        // Only drops the chase target, which setChased itself ignores during a retreat.
        setChased(null);
    }

    @Override
    public void die(Character killer, boolean askedFromServer) {
        // Base death handling runs first, then the killer speaks. A DARKMESMER hero taunts, the
        // player apologises, and any other killer announces the kill. If that other killer is an
        // AI, it is promoted unless it already has been.
        super.die(killer, askedFromServer);

        if(killer instanceof Hero && ((Hero)killer).heroBean.getId() == HeroBean.Hero.DARKMESMER) {
            killer.addText("You always were the weakest one!");
        } else if(killer == Game.player) {
            killer.addText("Forgive me... I had to.");
        } else {
            killer.addText("Enemy Hero down!");
            if(killer instanceof CharacterAI) {
                CharacterAI character = (CharacterAI) killer;
                if(!character.isPromoted) {
                    character.promote();
                }
            }
        }
    }
}
