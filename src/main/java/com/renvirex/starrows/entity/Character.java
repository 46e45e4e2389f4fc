/*
 * Base behaviour for map units that walk, chase, shoot and die. Each frame, update reads the tile
 * under the unit, ticks the status timers, the fountain outline pulse and the bow, and then,
 * unless the bow is attacking, either fires at the chased entity or steers toward it or the
 * destination, resolves wall collisions and moves. After each move, refreshHitboxFromPosition
 * rebuilds the target box, touch box, centers and range circle from position. Targeting scans
 * Game.entityHandler.entities outward from this unit's index, which assumes that list is ordered
 * by descending y, and it uses a static scratch list that loadImage must create first. Online,
 * setChased, die and setCharmed act locally only offline or when flagged as coming from the
 * server; otherwise only the host sends a packet, while stopAutoMoving always acts locally and
 * also reports itself through the client.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Event;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.map.Tile;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.util.Iterator;

public abstract class Character extends Entity {
    public enum DIRECTION {
        LEFT, DOWN, RIGHT, UP;
    }

    /**
     * Indexed by sector. Entry i covers the 90-degree sector centered on DIRECTION_ANGLES[i],
     * measured on the angle of the vector from the look point back to the center, so LEFT owns
     * angles near 0, which means the look point lies to the left.
     */
    private static final DIRECTION[] DIRECTIONS_BY_ANGLE = new DIRECTION[]{DIRECTION.LEFT, DIRECTION.DOWN, DIRECTION.RIGHT, DIRECTION.UP};

    /**
     * Sector centers in degrees. Each sits 1 degree off the axis because directionFor shifts
     * angles by 44 rather than 45 before dividing by 90, so sector i spans from 90i - 44 up to 90i
     * + 46.
     */
    private static final float[] DIRECTION_ANGLES = new float[]{1f, 91f, 181f, 271f};

    private static final float HALF_DIRECTION = 45f;

    /**
     * Hysteresis: the current direction is kept while the angle stays within HALF_DIRECTION +
     * DIRECTION_MARGIN = 57 degrees of its center, so movement near a diagonal does not flip
     * between two animations every frame.
     */
    private static final float DIRECTION_MARGIN = 12f;

    /**
     * Side of the square target box (hitboxTarget) anchored at position; its center is
     * centerPosition, and the range circle is centered there too.
     */
    protected static final int HITBOX_BASE_SIZE = 26;
    public static final Color ENEMY_HEALTH_BAR = new Color(0.93f, 0.331f, 0.052f, 1);

    /**
     * Side of the small square collision box that checkMovingCollisions tests against walls.
     */
    public final static int HITBOX_USED_SIZE = 6;
    /**
     * Team owning the tile under position, or null on neutral tiles; it keeps its previous value
     * while position is outside the map.
     */
    public Team currentBase;

    public enum Effect {
        HEAL
    }

    protected transient SpriteAnimation spriteAnimation;
    protected transient Animation<TextureRegion> currentAnimation;
    protected Vector2 position; // bottom left of the animation when looking down
    protected Vector2 velocity = new Vector2(0, 0); // the unit of this is px/s
    /**
     * A destination with either coordinate at zero reads as none; see hasDestination.
     */
    protected Vector2 destination;
    protected Rectangle hitbox, hitboxTarget;// bottom part of the body. For more accuracy.
    protected Vector2 centerPosition;
    /**
     * Center of the small collision box; goTo steers this point, not position, onto the
     * destination.
     */
    protected Vector2 hitboxCenterPosition;
    public Team team;
    protected Rectangle touchHitbox; // It is bigger than the normal collide box so that player can click with a big inaccuracy.
    public Bow bow;
    public boolean displayBow;
    public boolean isCharmed;
    public boolean isIllusion;
    public boolean canTargetAllies;
    protected DIRECTION direction;
    /**
     * Accumulates delta; once it passes one second, update resets it and runs doEachSeconds. It
     * starts at a random value in [0, 1], so units created together spread that work across
     * different frames.
     */
    private float secondCounter;

    /**
     * Time fed to the animation key-frame lookup; it is held at 0.1 while idle and reset to 0 on
     * each attack.
     */
    protected float animTime;

    public Stats stats;
    /**
     * Attack circle of radius stats.radius, recentered on the target box center by
     * refreshHitboxFromPosition.
     */
    protected Circle range;

    protected Entity chased;


    /**
     * Outline pulse state. effectAlpha is what draw uses; alphaInterpoler runs from 0 to 1 over
     * each second; effectStarting marks the first fade-in; effectLooping flips every second to
     * alternate between fading down and fading up.
     */
    protected float effectAlpha;
    protected float alphaInterpoler;
    protected boolean effectLooping;
    protected boolean effectStarting;

    /**
     * isNearFountain holds the result of the last 0.2 s fountain check. wasNearFountain keeps the
     * cyan outline color while the outline fades after leaving, and draw clears it once
     * effectAlpha reaches 0.
     */
    protected boolean isNearFountain = false;
    protected boolean wasNearFountain = false;
    protected Effect currentEffect;

    public static TextureAtlas.AtlasRegion outline, warning;
    /**
     * Scales animation time while moving and not frosted.
     */
    protected float speedAnimationMultiplier = 1;

    /**
     * When false, the character and its GUI are not drawn,
     * e.g. during the special appear animation.
     */
    public transient boolean isVisible = true;

    PathFinder pathFinder;
    public int id;
    /**
     * Scratch list shared by all characters and refilled on each getClosestEnemyEntity call; it is
     * created in loadImage, which must run before any targeting.
     */
    private static Array<Entity> entityListToCheck;

    protected boolean isInOwnBase;
    protected boolean isInEnemyBase;
    protected boolean isInMiddleCorridor;
    /**
     * Seconds since the last fountain proximity check; the check runs at most once every 0.2 s.
     */
    private float checkFountain = 0;

    /**
     * Loads the shared outline and warning regions and creates the targeting scratch list on the
     * first call only; later calls just reload the regions.
     */
    public static void loadImage(TextureAtlas atlas) {
        outline = atlas.findRegion("graphics/outlineEffect");
        warning = atlas.findRegion("ui/warning");
        if (entityListToCheck == null) {
            entityListToCheck = new Array<>();
        }
    }

    /**
     * Leaves position, the boxes, stats and the other constructor-set fields unset, so they must
     * be filled in before update or draw run.
     */
    protected Character() {}

    protected abstract TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas);

    /**
     * Rebuilds the animation set and, if one was produced, reapplies the current direction, or
     * DOWN when none is set.
     */
    public void loadAtlasIntoSprite() {
        spriteAnimation = generateSpriteAnimation();
        if (spriteAnimation != null) {
            refreshDirection();
        }
    }

    protected abstract SpriteAnimation generateSpriteAnimation();

    /**
     * @param position position of the character
     * @param stats    stats of the character
     * @param bow      bow of the character
     * @param team     team of the character
     */
    public Character(Vector2 position, Stats stats, Bow bow, Team team) {
        // A null animation is tolerated here, but draw and the look methods need spriteAnimation
        // and currentAnimation set before they run.
        this.spriteAnimation = generateSpriteAnimation();
        if (spriteAnimation != null) {
            this.currentAnimation = spriteAnimation.getDownAnimation();
        }
        this.position = position;
        // Both boxes start at position. The touch box is twice the target size and centered on it;
        // for example, position (100, 100) gives a touch box at 87, 87 with side 52, spanning 87
        // to 139 around center 113.
        this.hitbox = new Rectangle(position.x, position.y, HITBOX_USED_SIZE, HITBOX_USED_SIZE);
        this.hitboxTarget = new Rectangle(position.x, position.y, HITBOX_BASE_SIZE, HITBOX_BASE_SIZE);
        this.touchHitbox = new Rectangle(position.x - HITBOX_BASE_SIZE / 2f, position.y - HITBOX_BASE_SIZE / 2f, HITBOX_BASE_SIZE * 2, HITBOX_BASE_SIZE * 2);
        this.bow = bow;
        // A separate vector, so changing destination never moves position.
        this.destination = new Vector2(position);
        this.stats = stats;
        this.team = team;
        // Runs before range is built, so a BLUE radius boost (x1.15) is already in stats.radius.
        // It needs team to be non-null because the commander check dereferences it.
        applyFactionBoost();
        stats.setOwner(this);
        bow.setOwner(this);
        // Starts centered on position itself; the first refreshHitboxFromPosition moves it to the
        // target box center.
        this.range = new Circle(position, stats.radius);
        this.centerPosition = new Vector2(hitboxTarget.x + hitboxTarget.width / 2, hitboxTarget.y + hitboxTarget.height / 2);
        this.hitboxCenterPosition = hitbox.getCenter(new Vector2());
        this.displayBow = true;
        this.isCharmed = false;
        this.canTargetAllies = false;
        this.pathFinder = new PathFinder(this);
        this.secondCounter = MathUtils.random(1f);
    }

    protected void applyFactionBoost() {
        // Faction modifiers apply offline only, and each call multiplies the stats again. Integer
        // hp truncates: RED turns 100 hp into 85, and BLUE turns 100 into 120.
        if (this.team != null && this.team.faction != null && !Game.isOnline) {
            switch (this.team.faction) {
                case BLUE:
                    this.stats.hpCur *= 1.20f;
                    this.stats.hpMax *= 1.20f;
                    this.stats.speed *= 0.90f;
                    this.stats.radius *= 1.15f;
                    break;
                case GREEN:
                    this.bow.attackTime *= 0.85f;
                    this.stats.speed *= 1.15f;
                    break;
                case RED:
                    this.stats.hpCur *= 0.85f;
                    this.stats.hpMax *= 0.85f;
                    this.bow.attackMax *= 1.10f;
                    this.bow.attackMin *= 1.10f;
                    break;
                case LOTUS:
                    this.stats.speed *= 0.8f;
                    this.bow.attackMax *= 0.8f;
                    this.bow.attackMin *= 0.8f;
                    break;
            }
        }

        // The GIANT commander bonus also applies online and skips heroes: a soldier with 100 hp
        // gets 125, or 150 after a BLUE boost to 120.
        if (this.team.getHeroCommander() != null && this.team.getHeroCommander().getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
            if (!(this instanceof Hero)) {
                this.stats.hpCur *= 1.25f;
                this.stats.hpMax *= 1.25f;
            }
        }
    }

    /**
     * Start the outline effect; its alpha is then
     * interpolated in update
     */
    public void playEffect(Effect e) {
        // Restarts the pulse from alpha 0 in its fade-in phase, even when the same effect is
        // already playing.
        currentEffect = e;
        effectStarting = true;
        effectAlpha = 0;
        alphaInterpoler = 0;
        effectLooping = false;
    }

    public void removeEffect() {
        // Only clears the effect; update then fades effectAlpha to 0 at one unit per second
        // instead of cutting the outline off.
        currentEffect = null;
    }

    public void attack(Entity target) {
        // Resets animTime so the attack pose starts from its first frame. update calls this every
        // frame the target is in range and the bow is not already attacking.
        animTime = 0;
        bow.fire(target);
    }

    /**
     * Return true if the character has those targets in his range radius
     */
    public boolean isInRangeToAttack(Entity entity) {
        // Tests the circle against the entity's target box, so a large target counts as soon as
        // its edge enters the radius; dead entities and entities without a box are never in range.
        return range != null && entity != null && entity.getHitboxTarget() != null && entity.isAlive()
                && Intersector.overlaps(range, entity.getHitboxTarget());
    }

    @Override
    public Vector2 getPosition() {
        return position;
    }

    @Override
    public Vector2 getCenterPosition() {
        return centerPosition;
    }

    @Override
    public Vector2 getPathfindingPosition() {
        return hitboxCenterPosition;
    }

    @Override
    public void update(float delta) {
        // Base flags are recomputed each frame from the tile under position (the bottom-left
        // corner), not from the center.
        isInEnemyBase = false;
        isInOwnBase = false;
        int x = (int) (this.position.x / Map.BOX_SIZE);
        int y = (int) (this.position.y / Map.BOX_SIZE);
        // Off-map positions leave both flags false and keep the previous currentBase.
        if (x < 0 || y < 0 || x >= Game.map.widthInTiles || y >= Game.map.heightInTiles) {
        } else {
            Tile tile = Game.map.tiles[x][y];
            this.isInEnemyBase = tile.team != null && !tile.team.isOnTheSameAllianceAs(this.team);
            this.isInOwnBase = tile.team == this.team;
            this.currentBase = tile.team;
        }
        // The middle corridor is a 90 px band straddling the map's center line, measured across y
        // on horizontal maps and across x otherwise.
        if (Game.map.mapBean.isHorizontal()) {
            this.isInMiddleCorridor = position.y < Game.map.getHeight() / 2 + 45 && position.y > Game.map.getHeight() / 2 - 45;
        } else {
            this.isInMiddleCorridor = position.x < Game.map.getWidth() / 2 + 45 && position.x > Game.map.getWidth() / 2 - 45;
        }

        this.secondCounter += delta;
        // The counter resets to 0 rather than subtracting 1, so leftover time past the second is
        // dropped.
        if (this.secondCounter > 1) {
            this.secondCounter = 0;
            this.getClosestEnemyEntity();
            this.doEachSeconds();
        }

        this.bow.update(delta);
        // Frost decays at half speed on snowy maps and at double speed on lava maps; when it runs
        // out, frostHitCount resets, so speed and animation go back to normal.
        if (this.stats.isFrosted()) {
            float modifier = 1f;
            if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
                modifier = 0.5f;
            } else if (Game.map.getWeather() == MapBean.Weather.LAVA) {
                modifier = 2f;
            }
            this.stats.frosted -= delta * modifier;
            if (this.stats.frosted <= 0) {
                this.stats.frostHitCount = 0;
            }
        }
        if (this.stats.isWeakened()) {
            this.stats.weakened -= delta;
        }
        // Permanent curses never count down.
        if (this.stats.isCursed() && !this.stats.foreverCursed) {
            this.stats.cursed -= delta;
            if (this.stats.cursed <= 0) {
                this.stats.curseHitCount = 0;
                this.stats.cursed = 0;
            }
        }
        // nextBurn is a 1 s tick timer, and the while loop catches up on several ticks after a
        // long frame. Each tick deals a sixth of the burner's attackMin + attackMax, which is a
        // third of its average; for example, (30 + 60) / 6 = 15 magic damage.
        if (this.stats.isBurning()) {
            this.stats.burning -= delta;
            this.stats.nextBurn -= delta;
            while (this.stats.nextBurn <= 0) {
                this.stats.nextBurn += 1;
                if (this.stats.burner != null) {
                    this.receiveDamage(this.stats.burner, (this.stats.burner.bow.attackMin + this.stats.burner.bow.attackMax) / 6, 0f, ProjectileFactory.TYPE.MAGIC);
                }
            }
            // When the burn expires, all burn state is zeroed and the burner reference is cleared.
            if (this.stats.burning <= 0) {
                this.stats.burnHitCount = 0;
                this.stats.burning = 0;
                this.stats.nextBurn = 0;
                this.stats.burner = null;
            }
        }

        // Fountain proximity is polled every 0.2 s, and only changes of state start or stop the
        // HEAL outline.
        this.checkFountain += delta;
        if (this.checkFountain >= 0.2f) {
            this.checkFountain = 0;
            if (this.isNearAllyFountain()) {
                if (!this.isNearFountain) {
                    this.playEffect(Character.Effect.HEAL);
                    this.isNearFountain = true;
                }
            } else {
                if (this.isNearFountain) {
                    this.removeEffect();
                    this.isNearFountain = false;
                    this.wasNearFountain = true;
                }
            }
        }
        // A charmed unit keeps a HEAL outline: it is replayed whenever no effect is active.
        if (this.isCharmed && this.currentEffect == null) {
            this.playEffect(Effect.HEAL);
        }
        // During the first second, alpha rises linearly from 0 to 1. After that, each second
        // alternates a pow2In curve from 1 down to 0.7 and from 0.7 back up to 1, giving a pulse
        // that never drops below 0.7.
        if (currentEffect != null) {
            if (effectStarting) {
                effectAlpha = Interpolation.linear.apply(0, 1, alphaInterpoler);
            } else {
                if (!effectLooping) {
                    effectAlpha = Interpolation.pow2In.apply(0.7f, 1f, alphaInterpoler);
                } else {
                    effectAlpha = Interpolation.pow2In.apply(1f, 0.7f, alphaInterpoler);
                }
            }
            alphaInterpoler += delta;
            if (alphaInterpoler >= 1) {
                alphaInterpoler = 0;
                effectLooping = !effectLooping;
                effectStarting = false;
            }
        }
        else if (effectAlpha > 0) {
            // With no effect, the outline fades out at one alpha unit per second.
            effectAlpha -= delta;
            if (effectAlpha < 0) effectAlpha = 0;
        }
        // Only animate and move while not attacking
        if (!bow.isAttacking()) {

            // charge animation time only if moving
            // ponder it with the speed
            if (velocity.y == 0 && velocity.x == 0) {
                // idle
                // Put the animation state at a tiny value to always show the same position
                this.animTime = 0.1f;
            } else {
                // Frosted animation time advances by delta * speed / 100 divided by twice (hits +
                // 1); for example, speed 100 with 1 hit gives delta / 4. speedAnimationMultiplier
                // is ignored in this case.
                if (this.stats.frostHitCount >= 1) {
                    this.animTime += (delta * stats.speed / 100) / ((this.stats.frostHitCount + 1) * 2);
                } else {
                    this.animTime += delta * speedAnimationMultiplier;
                }
            }

            // If chasing, attack when in range, otherwise move towards it
            if (chased != null) {
                // While the target is in range, goTo is skipped, so velocity is not recomputed
                // this frame.
                if (this.isInRangeToAttack(chased)) {
                    this.attack(chased);
                } else {
                    this.goTo(chased.getPosition());
                }
                // else go to the destination
            } else if (this.hasDestination()) {
                this.goTo(destination);
            }
            this.checkMovingCollisions(delta);    // Check delta movement for collision problems

            // Faces the direction of travel: the look point is centerPosition plus velocity, taken
            // after collisions may have zeroed one axis.
            if (this.isMoving()) {
                Vector2 lookatDestination = Utils.tmp2().set(this.centerPosition).add(velocity);
                this.lookAt(lookatDestination);
            }
            // Position is integrated after collision checks, so blocked axes do not move; the
            // boxes are then rebuilt from the new position.
            this.position.x += velocity.x * delta;
            this.position.y += velocity.y * delta;

            // Move the hitbox with it
            this.refreshHitboxFromPosition();
        }
    }

    /**
     * Keeps the derived shapes in step with position: the target box sits at position, the touch
     * box is offset by -13 on both axes, and the range circle sits at position + 13 (the target
     * box center) with the current stats.radius. The small collision box is not moved here; its
     * center is read from wherever checkMovingCollisions last placed it.
     */
    public void refreshHitboxFromPosition() {
        this.hitboxTarget.setPosition(position);
        this.hitboxTarget.getCenter(this.centerPosition);
        this.hitbox.getCenter(this.hitboxCenterPosition);
        this.touchHitbox.setX(position.x - HITBOX_BASE_SIZE / 2f);
        this.touchHitbox.setY(position.y - HITBOX_BASE_SIZE / 2f);
        this.range.set(position.x + HITBOX_BASE_SIZE / 2f, position.y + HITBOX_BASE_SIZE / 2f, this.stats.radius);
    }

    /**
     * Hook that update runs about once per second; empty in this class.
     */
    protected void doEachSeconds() {
    }

    /**
     * Steers hitboxCenterPosition straight at the target at getSpeed(), then zeroes any axis that
     * would overshoot next frame. It returns early, leaving velocity as it was, when there is
     * neither a destination nor a chase, when the unit is already exactly on the point, or when
     * the point is (0, 0).
     */
    protected void goTo(Vector2 destination) {
        if (!this.hasDestination() && this.chased == null) {
            return;
        }
        if (this.hitboxCenterPosition.x == destination.x && this.hitboxCenterPosition.y == destination.y) {
            return;
        }
        if (destination.x != 0 || destination.y != 0) {
            // Velocity is the unit direction times speed; for example, a target 30 px right and 40
            // px up at speed 50 gives (30, 40).
            Vector2 tmp = Utils.tmp().set(destination).cpy().sub(this.hitboxCenterPosition).nor();
            this.velocity.x = tmp.x * this.getSpeed();
            this.velocity.y = tmp.y * this.getSpeed();
            this.stopWhenGoingTooFarX(destination);
            this.stopWhenGoingTooFarY(destination);
        }
    }

    protected float getSpeed() {
        // Each frost hit divides speed further: speed 60 with 2 hits gives 20.
        return stats.speed / (this.stats.frostHitCount + 1);
    }

    protected void stopWhenGoingTooFarY(Vector2 destination) {
        // Predicts the next frame with the Gdx frame delta rather than update's delta; if that
        // step would pass destination.y, the y velocity is zeroed and centerPosition.y is set from
        // the destination.
        float newPosition = hitboxCenterPosition.y + velocity.y * Gdx.graphics.getDeltaTime();
        if ((velocity.y < 0 && newPosition < destination.y)
                || velocity.y > 0 && newPosition > destination.y) {
            velocity.y = 0;
            this.centerPosition.y = destination.y + hitboxTarget.height / 2;
        }
    }

    protected void stopWhenGoingTooFarX(Vector2 destination) {
        // Same overshoot test as stopWhenGoingTooFarY, applied to the x axis.
        float newPosition = hitboxCenterPosition.x + velocity.x * Gdx.graphics.getDeltaTime();
        if ((velocity.x < 0 && newPosition < destination.x) || velocity.x > 0 && newPosition > destination.x) {
            velocity.x = 0;
            this.centerPosition.x = destination.x + hitboxTarget.width / 2;
        }
    }

    public void drawHealthBar(ShapeRenderer shapeRenderer) {
        if (!this.isVisible) return;
        shapeRenderer.setColor(Color.BLACK);
        shapeRenderer.rect(hitboxTarget.x, hitboxTarget.y - 4, hitboxTarget.width, 1);
        // Completion above 1 (hp over max, as after a DARKMESMER charm) stacks extra 1 px rows
        // downward: 250/100 draws two full rows and then a half row.
        float completion = (float) stats.hpCur / stats.hpMax;
        if (team.isOnTheSameAllianceAs(Game.player.team)) {
            shapeRenderer.setColor(Color.GREEN);
        } else {
            shapeRenderer.setColor(ENEMY_HEALTH_BAR);
        }
        int i = 0;
        // The do-while draws at least one row, so 0 hp still draws a zero-width row at the black
        // line's height.
        do {
            if (completion > 1) {
                shapeRenderer.rect(hitboxTarget.x, hitboxTarget.y - 4 - i, hitboxTarget.width, 1);
            } else {
                shapeRenderer.rect(hitboxTarget.x, hitboxTarget.y - 4 - i, hitboxTarget.width * completion, 1);
            }
            i++;
            completion -= 1f;
        } while (completion > 0);

        shapeRenderer.setColor(Color.WHITE);
    }

    /**
     * Check collision of the character when he moves
     */
    protected void checkMovingCollisions(float delta) {
        if (!this.isMoving()) {
            return;
        }
        // Tests the vertical step first. On a hit, y stops and x is pushed to full speed with its
        // current sign, so the unit slides along the wall instead of crawling at its diagonal
        // share of speed.
        hitbox.setY(this.position.y + velocity.y * delta);
        Array<Rectangle> collisions = Game.getCloseCollisions(this, currentBase);
        for (Rectangle r : collisions) {
            if (r.overlaps(hitbox)) {
                velocity.y = 0;
                if (velocity.x < 0) {
                    velocity.x = -this.getSpeed();
                } else if (velocity.x > 0) {
                    velocity.x = this.getSpeed();
                }
                this.stopWhenGoingTooFarX(this.chased != null ? this.chased.getPosition() : this.destination);
                break;
            }
        }
        // An unblocked y leaves the box at the stepped y, so the x test below checks the diagonal
        // position.
        if (velocity.y == 0) {
            hitbox.setY(this.position.y);
        }
        // The collision box is horizontally centered under the target box, 13 - 3 = 10 px right of
        // position.
        hitbox.setX(this.position.x + HITBOX_BASE_SIZE / 2f - HITBOX_USED_SIZE / 2f + velocity.x * delta);
        for (Rectangle r : collisions) {
            if (r.overlaps(hitbox)) {
                velocity.x = 0;
                if (velocity.y < 0) {
                    velocity.y = -this.getSpeed();
                } else if (velocity.y > 0) {
                    velocity.y = this.getSpeed();
                }
                this.stopWhenGoingTooFarY(this.chased != null ? this.chased.getPosition() : this.destination);
                break;
            }
        }

        // Only heroes get the second y pass; it is needed because a block on x can have set
        // velocity.y back to full speed after the first y test.
        if (!(this instanceof Hero)) {
            return;
        }
        // Heroes check the vertical move again after the horizontal one
        hitbox.setY(this.position.y + velocity.y * delta);
        hitbox.setX(this.position.x + HITBOX_BASE_SIZE / 2f - HITBOX_USED_SIZE / 2f);
        for (Rectangle r : collisions) {
            if (r.overlaps(hitbox)) {
                velocity.y = 0;
                break;
            }
        }
        if (velocity.y == 0) {
            hitbox.setY(this.position.y);
        }
    }

    public boolean isMoving() {
        return velocity.x != 0 || velocity.y != 0;
    }

    protected boolean hasDestination() {
        // Both coordinates must be non-zero, so a point on the x = 0 or y = 0 line reads as no
        // destination; stopAutoMoving clears the destination by zeroing both.
        return this.destination.x != 0 && this.destination.y != 0;
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    /**
     * Simply draw reversely the current frame animation.
     */
    @Override
    public void drawWaterReflection(SpriteBatch batch) {
        // A negative height flips the frame downward from position. Alpha is set to 0.25 on the
        // returned Color and then restored to 1, because that object is shared (a libGDX constant
        // or the team color), not a copy.
        TextureRegion keyframe = currentAnimation.getKeyFrame(this.animTime, true);
        Color color = this.retrieveColor();
        color.a = 0.25f;
        batch.setColor(color);
        batch.draw(keyframe, position.x, position.y, keyframe.getRegionWidth(), -keyframe.getRegionHeight());
        color.a = 1;
    }

    protected Color retrieveColor() {
        // Status tints take priority: frost (cyan) over weakness (gray) over the team color.
        if (this.stats.isFrosted()) {
            return Color.CYAN;
        } else if (this.stats.isWeakened()) {
            return Color.GRAY;
        }
        return this.team.color;
    }

    protected Color getOutlineColor() {
        Color c;
        // Outline tint priority: cyan while at a fountain, then white for illusions, dark pink
        // when charmed, then cyan again while fading after leaving a fountain.
        if (this.isNearFountain) {
            c = Color.CYAN;
        } else if (this.isIllusion) {
            c = Color.WHITE;
        } else if (this.isCharmed) {
            c = Colors.DARK_PINK;
        } else if (this.wasNearFountain) {
            c = Color.CYAN;
        } else {
            c = Color.WHITE;
        }
        return c;
    }

    @Override
    public void draw(SpriteBatch batch, boolean isHidden) {
        if (!this.isVisible) return;
        // The outline is drawn 8 px down and left of the sprite; once it has fully faded, the
        // post-fountain cyan flag is cleared.
        if (effectAlpha > 0) {
            Color c = this.getOutlineColor();
            batch.setColor(c.r, c.g, c.b, effectAlpha);
            batch.draw(outline, position.x - 8, position.y - 8);
        } else {
            wasNearFountain = false;
        }
        if (!isHidden) {
            batch.setColor(this.retrieveColor());
        } else {
            batch.setColor(Colors.HIDDEN_COLOR);
        }

        // Bow layering follows y: when the unit is below its target, the bow is drawn behind the
        // body, otherwise in front.
        if (this.displayBow && chased != null && position.y < chased.getPosition().y) {
            this.bow.draw(batch, isHidden);
        }
        batch.draw(currentAnimation.getKeyFrame(this.animTime, true), position.x, position.y);
        // Whenever the bow is not drawn in front, including when it was drawn behind above, the
        // projectile leaves aim mode.
        if (this.displayBow && chased != null && position.y >= chased.getPosition().y) {
            this.bow.draw(batch, isHidden);
        } else {
            if (this.bow.projectile != null && this.bow.projectile.drawAimingMode) {
                this.bow.projectile.leaveAimMode();
            }
        }

        // Units chasing the player from outside the clip bounds get an edge arrow. Vertical
        // overflow is checked before horizontal, so a unit off a corner shows a single arrow on
        // the top or bottom edge.
        if (chased == Game.player) {
            if (position.y > Game.clipBound.y + Game.clipBound.height) {
                this.drawWarnings(batch, 0, Game.clipBound.height - 10, Game.clipBound.width, Game.clipBound.height - 10);
            } else if (position.y < Game.clipBound.y) {
                this.drawWarnings(batch, 0, 10, Game.clipBound.width, 10);
            } else if (position.x > Game.clipBound.x + Game.clipBound.width) {
                this.drawWarnings(batch, Game.clipBound.width - 10, 0, Game.clipBound.width - 10, Game.clipBound.height);
            } else if (position.x < Game.clipBound.x) {
                this.drawWarnings(batch, 10, 0, 10, Game.clipBound.height);
            }
        }
        if (Save.getInstance().graphics == Save.Graphics.VERY_HIGH) {
            batch.flush();
        }
        batch.setColor(Color.WHITE);
    }

    private void drawWarnings(SpriteBatch batch, float offsetX, float offsetY, float offsetX2, float offsetY2) {
        // Places the arrow where the segment from the player's center to this unit's center
        // crosses a screen edge line inset 10 px, given as two offsets from the clip origin. The
        // arrow is rotated by the angle from this unit to the player plus 90 degrees.
        Vector2 intersection = Global.tmp;
        Intersector.intersectSegments(
                Game.player.centerPosition.x, Game.player.centerPosition.y,
                this.centerPosition.x, this.centerPosition.y,
                Game.clipBound.x + offsetX, Game.clipBound.y + offsetY,
                Game.clipBound.x + offsetX2, Game.clipBound.y + offsetY2,
                intersection);
        batch.setColor(Colors.QUART_TRANSPARENT);
        batch.draw(
                warning,
                intersection.x, intersection.y,
                0f,
                0f,
                warning.getRegionWidth(), warning.getRegionHeight(),
                1f, 1f,
                Game.player.position.cpy().sub(this.position).angle() + 90);
        batch.setColor(Color.WHITE);
    }

    public void drawShadow(SpriteBatch batch) {
        // Draws the shared Structure.shadow region at 24x12, 1 px right of and 4 px below
        // position.
        batch.draw(Structure.shadow, this.position.x + 1, this.position.y - 4, 24, 12);
    }

    @Override
    public void drawDebug(ShapeRenderer debugRenderer) {
        // Begins and ends its own Line batch, so it must be called outside any other begin/end on
        // the same ShapeRenderer.
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);
        debugRenderer.rect(this.hitbox.x, this.hitbox.y, this.hitbox.width, this.hitbox.height);
        debugRenderer.rect(this.hitboxTarget.x, this.hitboxTarget.y, this.hitboxTarget.width, this.hitboxTarget.height);
        debugRenderer.rect(this.touchHitbox.x, this.touchHitbox.y, this.touchHitbox.width, this.touchHitbox.height);
        debugRenderer.x(this.position.x, this.position.y, 3);
        debugRenderer.x(this.centerPosition.x, this.centerPosition.y, 3);
        debugRenderer.circle(range.x, range.y, range.radius);
        debugRenderer.end();
    }

    /**
     * Start moving the soldier in different directions
     */
    public void goUp() {
        // Each go method sets only its own axis, so two calls combine into a diagonal of magnitude
        // speed * sqrt(2); speed 50 gives about 70.7.
        velocity.y = getSpeed();
    }

    public void goDown() {
        velocity.y = -getSpeed();
    }

    public void goLeft() {
        velocity.x = -getSpeed();
    }


    public void goRight() {
        velocity.x = getSpeed();
    }

    public void lookUp() {
        // The look methods change currentAnimation only; the direction field keeps its old value,
        // and setDirection compares against that field.
        currentAnimation = spriteAnimation.getUpAnimation();
    }

    public void lookDown() {
        currentAnimation = spriteAnimation.getDownAnimation();
    }

    public void lookLeft() {
        currentAnimation = spriteAnimation.getLeftAnimation();
    }

    public void lookRight() {
        currentAnimation = spriteAnimation.getRightAnimation();
    }

    public void setDirection(DIRECTION direction) {
        // Swaps the animation only when the direction changes, so calling it every frame is
        // harmless.
        if (this.direction != direction) {
            this.direction = direction;
            this.refreshDirection();
        }
    }

    protected void refreshDirection() {
        // A null direction defaults to DOWN; spriteAnimation must be set.
        if (this.direction == null) {
            direction = DIRECTION.DOWN;
        }
        switch (this.direction) {
            case LEFT:
                currentAnimation = spriteAnimation.getLeftAnimation();
                break;
            case DOWN:
                currentAnimation = spriteAnimation.getDownAnimation();
                break;
            case RIGHT:
                currentAnimation = spriteAnimation.getRightAnimation();
                break;
            case UP:
                currentAnimation = spriteAnimation.getUpAnimation();
                break;
        }
    }

    public void lookAt(Vector2 aim) {
        Vector2 tmp = Utils.tmp2();
        // The second Utils.tmp() call must yield the vector just set to centerPosition, so tmp
        // becomes the unit vector from the aim point to the center.
        tmp.set(aim);
        Utils.tmp().set(centerPosition);
        tmp.set(Utils.tmp().sub(tmp).nor());
        this.setDirection(directionFor(tmp.angle()));
    }

    private DIRECTION directionFor(float angle) {
        // Keeps the current direction within 57 degrees of its center. For example, facing LEFT at
        // angle 50 stays LEFT (distance 49), although the sector formula would give (50 + 404) %
        // 360 = 94, and 94 / 90 = 1, which is DOWN.
        for (int i = 0; i < DIRECTIONS_BY_ANGLE.length; i++) {
            if (DIRECTIONS_BY_ANGLE[i] == this.direction &&
                    angleDistance(angle, DIRECTION_ANGLES[i]) < HALF_DIRECTION + DIRECTION_MARGIN)
                return this.direction;
        }
        // Each direction covers a 90 degree sector around its DIRECTION_ANGLES value
        return DIRECTIONS_BY_ANGLE[(int) ((angle + 404) % 360 / (HALF_DIRECTION * 2))];
    }

    private static float angleDistance(float a, float b) {
        // Shortest separation on the circle: 350 and 1 give 349, which is over 180, so the result
        // is 11.
        float delta = Math.abs(a - b) % 360;
        return delta > 180 ? 360 - delta : delta;
    }

    /**
     * Make the character face backward
     */
    protected void turn() {
        // Switching on a null enum throws, so direction must be set before turning.
        switch (this.direction) {
            case LEFT:
                this.setDirection(DIRECTION.RIGHT);
                break;
            case DOWN:
                this.setDirection(DIRECTION.UP);
                break;
            case RIGHT:
                this.setDirection(DIRECTION.LEFT);
                break;
            case UP:
                this.setDirection(DIRECTION.DOWN);
                break;
        }
    }

    public boolean contains(float x, float y) {
        // Tap hit-testing uses the 52 px touch box, not the target box.
        return touchHitbox.contains(x, y);
    }


    @Override
    public Team getTeam() {
        return team;
    }

    public void stopAutoMoving() {
        stopAutoMoving(false);
    }

    public void stopAutoMoving(boolean askedByServer) {
        // A living chase target is kept; only a dead one is dropped. Online, a local call reports
        // itself through the client, while calls flagged as coming from the server send nothing
        // back.
        this.velocity.x = 0;
        this.velocity.y = 0;
        this.destination.x = 0;
        this.destination.y = 0;
        if (this.chased != null && !this.chased.isAlive()) {
            this.chased = null;
        }
        if (!askedByServer && Game.isOnline) {
            Client.getInstance().sendStopAutoMovePacket(this);
        }
    }

    public Rectangle getHitbox() {
        return hitbox;
    }

    public Entity getChased() {
        return chased;
    }

    @Override
    public Rectangle getHitboxTarget() {
        return hitboxTarget;
    }

    @Override
    public void receiveDamage(Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {
        // Dead units ignore damage; the damage itself is applied by stats.
        if (this.isAlive()) {
            this.stats.receiveDamage(killer, damage, angle, projectileType);
        }
    }

    public Circle getRange() {
        return range;
    }

    public Bow getBow() {
        return bow;
    }


    public boolean isInOwnBase() {
        return this.isInOwnBase;
    }

    public boolean isNearAllyFountain() {
        // Any allied fountain counts, not only the unit's own team's; the test uses
        // centerPosition.
        for (HealingFountain s : Game.entityHandler.healingFountains) {
            if (s.team.isOnTheSameAllianceAs(this.team) && s.getCircle().contains(this.centerPosition)) {
                return true;
            }
        }
        return false;
    }

    public Entity getClosestEnemyEntity() {
        Entity res = null;
        float closest = Float.MAX_VALUE;
        Array<Entity> entityList = Game.entityHandler.entities;
        entityListToCheck.clear();
        // The scan starts at this unit's index. If the unit is absent, indexOf gives -1, so only
        // the upward scan runs, starting from index 0.
        int incr = entityList.indexOf(this, true);
        int decr = incr;
        int maxIncr = entityList.size - 1;

        boolean keepIncr = true;
        boolean keepDecr = true;
        float dist;
        final float radius = this.range.radius;
        Entity e;
        // Higher indexes hold lower y. The upward scan stops at the first entity more than radius
        // below, and the downward scan stops at the first more than radius above; both depend on
        // the list being ordered by descending y.
        while (keepIncr && maxIncr > incr) {
            incr++;
            e = entityList.get(incr);
            if (this.position.y - radius > e.getPosition().y) { // is too far
                keepIncr = false;
            } else if (this.canAttackThisTarget(e)) {
                entityListToCheck.add(e);
            }
        }
        while (keepDecr && decr > 0) {
            decr--;
            e = entityList.get(decr);
            if (this.position.y + radius < e.getPosition().y) { // is too far
                keepDecr = false;
            } else if (this.canAttackThisTarget(e)) {
                entityListToCheck.add(e);
            }
        }

        // Only the y band is prefiltered. The pick is the smallest squared distance between
        // positions and may lie outside range, which callers such as attackClosestTarget check
        // themselves.
        for (Entity entity : entityListToCheck) {
            dist = entity.getPosition().dst2(this.position.x, this.position.y);
            if (dist < closest) {
                res = entity;
                closest = dist;
            }
        }
        return res;
    }

    @Override
    public String toString() {
        return super.toString() + " " + this.position + " " + this.stats.hpCur + "/" + this.stats.hpMax + " - T" + this.team.id + " C=" + (this.chased != null);
    }

    public boolean canAttackThisTarget(Entity e) {
        // Alliance values are compared, so teams of one alliance never target each other unless
        // canTargetAllies is set; structures also require canTargetStructures, which is false
        // here.
        return e != this
                && e.canBeAttacked(this)
                && (e.getTeam().alliance != this.team.alliance || this.canTargetAllies)
                && e.isAlive()
                && (this.canTargetStructures() || !(e instanceof Structure))
                && (e != Game.lanaya || (Game.lanaya != null && Game.lanaya.stats.hpCur > 1));   // Lanaya is only a target while above 1 hp
    }

    public boolean canTargetStructures() {
        return false;
    }

    protected void attackClosestTarget() {
        // Clients skip this. On the host, setChased broadcasts a chase packet rather than setting
        // the chase directly.
        if (!Game.isOnline || Game.isHost()) {
            Entity closest = this.getClosestEnemyEntity();
            if (closest != null && this.range.contains(closest.getCenterPosition())) {
                if (this.canAttackThisTarget(closest)) {
                    this.setChased(closest);
                }
            }
        }
    }

    public void die(Character killer, boolean askedFromServer) {
        // Death effects apply offline or when the server asks for them; online, a host call only
        // sends the death packet.
        if (!Game.isOnline || askedFromServer) {
            this.die();
            if (this.bow != null && this.bow.projectile != null) {
                this.bow.projectile.leaveAimMode();
            }
            // Only the first living GIANT hero on the victim's team is rewarded: +5 max hp, plus
            // +5 current hp only if it was at full health, so the bar stays full.
            for (Hero h : Game.entityHandler.heroList) {
                if (h.team == this.team && h.isAlive()) {
                    if (h.heroBean.getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
                        if (h.stats.hpCur == h.stats.hpMax) {
                            h.stats.hpCur += 5;
                        }
                        h.stats.hpMax += 5;
                        break;
                    }
                }
            }
            if (this == Game.player) {
                if (Save.getInstance().enableVibration) {
                    Gdx.input.vibrate(50);
                }
            }
            if (killer != null) {
                if (killer instanceof Hero) {
                    Hero heroKiller = (Hero) killer;
                    if (heroKiller.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
                        killer.stats.hpMax += 50;
                    } else if (heroKiller.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEALTH) {
                        // STEALTH killers cut their active cooldown by 2 per evolution level
                        // (level 3 takes 6 off); reaching 0 clamps the cooldown and fires
                        // onActiveSkillReady.
                        int cooldownBonus = 2 * heroKiller.getEvolutionLevel();
                        heroKiller.setActiveSkillCurrentCooldown(heroKiller.getActiveSkillCurrentCooldown() - cooldownBonus);
                        if (heroKiller.getActiveSkillCurrentCooldown() <= 0) {
                            heroKiller.setActiveSkillCurrentCooldown(0);
                            heroKiller.onActiveSkillReady();
                        }
                    }
                }
                // Gold starts from getGoldValue and passes through killer, victim, alliance and
                // faction multipliers in that order; int compound assignments truncate at each
                // step.
                int gold = this.getGoldValue();
                if (killer == Game.player || killer == Game.lanaya) {
                    Game.getSoundManager().playLastHit();
                    gold *= 3;
                    if (Save.getInstance().enableVibration) {
                        Gdx.input.vibrate(50);
                    }
                } else if (killer instanceof King) {
                    // A King kill raises the victim team's attack gauge; every 20th non-hero kill
                    // (every 50th at power 11) spawns an attacker for the victim's team.
                    if (!(this instanceof Hero)) {
                        team.attackGauge++;
                    }
                    int killsPerWave = 20;
                    if (team.getPower() == 11) {
                        killsPerWave = 50;
                    }
                    if (!(this instanceof Hero) && team.attackGauge % killsPerWave == 0) {
                        SoldierFactory.createAttacker(team);
                    }
                    // King gives only a small portion of the gold
                    if (Game.difficulty < 11) {
                        gold /= 3;
                    } else {
                        gold = 0;
                    }
                } else if (killer instanceof Defender) {
                    gold *= 1.5f;
                } else if (killer instanceof Attacker) {
                    gold *= 5;
                }

                // Victim multipliers: heroes give x3, or x6 in total if richer than a hero killer;
                // gold soldiers give x6 and divine soldiers x30; attackers and illusions give
                // nothing.
                if (this instanceof Hero) {
                    gold *= 3;
                    if (killer instanceof Hero && ((Hero) this).gold > ((Hero) killer).gold) {
                        gold *= 2;
                    }
                } else if (this instanceof GoldSoldier) {
                    gold *= 6;
                } else if (this instanceof DivineSoldier) {
                    gold *= 30;
                } else if (this instanceof Attacker) {
                    gold = 0;
                }
                if (this.isIllusion) {
                    gold = 0;
                }
                // Allied non-player teams yield 10%. The player's own non-hero units dying outside
                // an enemy base yield 65% and increase a counter, and every fifth step of that
                // counter levels up the commander.
                if (this.team != Game.player.team && this.team.isOnTheSameAllianceAs(Game.player.team)) {
                    gold = (int) (gold * 0.1f);
                } else if (this.team == Game.player.team && !this.isInEnemyBase && !(this instanceof Hero)) {
                    gold = (int) (gold * 0.65f);
                    this.team.alliesDeadInEnemyBase++;
                    if (this.team.alliesDeadInEnemyBase % 5 == 0 && this.team.getHeroCommander() != null) {
                        this.team.getHeroCommander().levelUpXp();
                    }
                }

                // Kills where neither side is on the player's team pay nothing.
                if (this.team != Game.player.team && killer.team != Game.player.team) {
                    gold = 0;
                }

                // Faction scaling uses the victim's team: WHITE x0.75, LOTUS x1.25. For example,
                // an enemy basic soldier valued 160 and killed by the player gives 480, or 600 for
                // a LOTUS victim.
                if (team.faction == Faction.WHITE) {
                    gold *= 0.75;
                } else if (team.faction == Faction.LOTUS) {
                    gold *= 1.25;
                }


                // Read before the loop below, which clears the chase of every attacker, possibly
                // including the killer.
                boolean killerChasedThis = killer.getChased() == this;
                for (Character c : this.getAttackers()) {
                    c.setChased(null);
                    c.stopAutoMoving();
                    // Only the player retargets at once; the other attackers are left stopped with
                    // no chase.
                    if (c == Game.player) {
                        Entity chased = c.getClosestEnemyEntity();

                        if (chased != null && c.isInRangeToAttack(chased)) {
                            if (c.canAttackThisTarget(chased)) {
                                c.setChased(chased);
                                c.attack(chased);
                            }
                        }
                    }
                }

                // Kills within an alliance give no gold or XP.
                if (team.isOnTheSameAllianceAs(killer.team)) {
                    gold = 0;
                } else {

                    if (killer instanceof Hero) {
                        ((Hero) killer).levelUpXp();
                        if ((this instanceof Hero)
                                && !this.isIllusion
                                && ((Hero) this).getLevel() > (((Hero) killer)).getLevel()) {
                            ((Hero) killer).giveLvlStatBonus();
                        }
                    } else if (killer instanceof Lanaya) {
                        Game.player.levelUpXp();
                    }

                    // SKILL_COPY: a slain victim that is neither a hero nor a king is revived at
                    // full hp as a charmed illusion on the killer's team and follows the killer;
                    // the cast requires the victim to be a CharacterAI.
                    boolean killerIsReplicant = killer instanceof Hero && ((Hero) killer).heroBean.getPassiveSkill() == HeroBean.PassiveSkill.SKILL_COPY;
                    if (killerIsReplicant && !(this instanceof Hero) && !(this instanceof King)) {
                        killer.stopAutoMoving();
                        this.team = killer.team;
                        this.alive = true;
                        this.stats.locallyDead = false;
                        this.stats.hpCur = this.stats.hpMax;
                        this.isIllusion = true;
                        this.isCharmed = true;

                        this.setChased(null);
                        this.stopAutoMoving();
                        killer.setChased(null);
                        ((CharacterAI) this).followedCharacter = killer;
                        ((CharacterAI) this).nullifyWaypoint();
                    }
                    // The killer retargets only if it was chasing this victim and a valid new
                    // target is already in range.
                    Entity chased = killer.getClosestEnemyEntity();
                    if (killerChasedThis && chased != null) {
                        if (killer.canAttackThisTarget(chased) && killer.isInRangeToAttack(chased)) {
                            killer.setChased(chased);
                            killer.attack(chased);
                        }
                    }
                }
                // All gold goes to Game.player, shown as a floating number at the victim, whoever
                // made the kill.
                if (gold > 0) {
                    Game.getGameGUI().getDamageList().add(gold, this.getPosition().x, this.getPosition().y, NumberList.TYPE.GOLD);
                    Game.player.gold += gold;
                }
            }
        } else if (Game.isHost()) {
            Server.getInstance().sendDeathPacket(this, killer);
        }
    }

    public void addText(String text) {
        Game.messageHandler.addCharacterLabel(this, text);
    }

    public void addText(String text, float delay) {
        Game.messageHandler.addCharacterLabel(this, text, delay);
    }

    public void setChased(Entity chased, boolean askedFromServer) {
        // Applied locally offline or when the server asks for it; online, the host only
        // broadcasts, and other clients do nothing. Clearing the chase cancels the bow.
        if (!Game.isOnline || askedFromServer) {
            if (chased == null) {
                this.bow.cancel();
            }
            this.chased = chased;
        } else if (Game.isHost()) {
            Server.getInstance().sendChasePacket(this, chased);
        }
    }

    public void setChased(Entity chased) {
        setChased(chased, false);
    }

    public boolean isInAnyBase() {
        return this.currentBase != null;
    }

    public Vector2 getDestination() {
        return destination;
    }

    public int computeDamage() {
        // If is an ai and its power is high, boost his damage
        int damage = this.bow.getAttack();
        // Damage is an int, so it truncates: power 1 gives a factor of 0.7, so 40 becomes 28;
        // power 10 or more gives x1.25; powers 3 to 9 leave it unchanged.
        if (team.isAi()) {
            if (team.getPower() >= 10) {
                damage *= 1.25f;
            } else if (team.getPower() < 3) {
                damage *= 0.6f + (team.getPower() / 10.0f);
            }
        }
        return damage;
    }

    public Vector2 getVelocity() {
        return velocity;
    }

    public void drawGUI(SpriteBatch batch, BitmapFont font) {
        // The hp text is centered in a box whose width shrinks as zoom grows, placed 6 screen px
        // left and 5 world units below position.
        if (!this.isVisible) return;
        // Draw the character's hp
        font.draw(batch, Integer.toString(stats.hpCur), Utils.absoluteToScreenX(position.x) - 6, Utils.absoluteToScreenY(position.y - 5), HITBOX_BASE_SIZE / Game.zoomLevel + 12, Align.center, false);
    }

    public void setCharmed(Hero owner, boolean askedFromServer) {
        // Stops the unit and clears the chase before switching team. Evolution 2 or DARKMESMER
        // heals to full; evolution 3 or DARKMESMER divides attackTime by 1.5; DARKMESMER then sets
        // hp to twice max, so 80 of 100 becomes 200, shown as two health bar rows.
        if (!Game.isOnline || askedFromServer) {
            this.stopAutoMoving();
            this.setChased(null);
            this.isCharmed = true;
            this.team = owner.team;
            if ((owner.getEvolutionLevel() == 2 || owner.getHeroBean().getId() == HeroBean.Hero.DARKMESMER) && this.stats.hpCur < this.stats.hpMax) {
                this.stats.heal(this.stats.hpMax - this.stats.hpCur, true);
            }
            if (owner.getEvolutionLevel() == 3 || owner.getHeroBean().getId() == HeroBean.Hero.DARKMESMER) {
                this.getBow().attackTime /= 1.5f;
            }
            if (owner.getHeroBean().getId() == HeroBean.Hero.DARKMESMER) {
                this.stats.hpCur = this.stats.hpMax * 2;
            }
        } else if (Game.isHost()) {
            Server.getInstance().sendCharmPacket(owner, this);
        }
    }

    public void playSpecialAppearAnimation() {
        // Skipped on LOW graphics; otherwise the unit and its GUI are hidden for 0.3 s through a
        // Game event while the clone particles play.
        if (Save.getInstance().graphics == Save.Graphics.LOW) {
            return;
        }
        isVisible = false;
        Game.events.add(new Event(0.3f) {
            @Override
            public void action() {
                Character.this.isVisible = true;
            }
        });
        Game.particleManager.playClone(this);
    }

    public void setMapPath(Array<Vector2> path) {
        this.pathFinder.setMapPath(path);
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    protected int getGoldValue() {
        // The base reward falls with team power: a roll of 400 at power 3 gives 400 / 2 * 0.8 =
        // 160, while at power 0 the divisor is 0.5, so the same roll gives 640.
        return (int) (MathUtils.random(275, 450) / ((team.getPower() + 1) / 2f) * 0.8f);
    }

    public PathFinder getPathFinder() {
        return pathFinder;
    }

    public UnitCreationPacket.CharacterType getType() {
        // Unit type sent in creation packets; SoldierBasic1 unless a subclass overrides it.
        return UnitCreationPacket.CharacterType.SoldierBasic1;
    }

    public Array<Character> findCloseCharacters() {
        // Gathers characters within stats.radius of centerPosition.
        return Game.findCloseCharacters(this.stats.radius, this.centerPosition);
    }

    public boolean isVeryCloseToKing() {
        // True within about 44.7 px (squared distance 2000) of the own king's center while
        // standing in the own base with the king alive.
        return currentBase == this.team && this.team.king.isAlive() && this.team.king.centerPosition.dst2(this.centerPosition) < 2000;
    }
}
