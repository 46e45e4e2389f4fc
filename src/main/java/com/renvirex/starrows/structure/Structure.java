/*
 * Abstract base for buildable map structures. It holds the sprite, hitboxes, team, life and cost,
 * and applies faction modifiers at construction. draw plays a bottom-up build animation whose
 * length scales with sprite height. onBuild puts a new structure into the world or restores a
 * loaded one; receiveDamage drives burning effects, destruction and gold rewards; die removes the
 * sell and repair buttons that addButton created. Offline, changes apply locally; online, most
 * actions become Client packets, and only the host or a server request applies them. Subclasses
 * supply the name, max life, description, copy and transient reloading.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Defender;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public abstract class Structure extends Entity {

    /**
     * Length of the build animation in seconds, set from sprite height in the constructor;
     * drawShadow and draw divide by it to get build progress.
     */
    protected float baseInitialisationTime;

    private static final Color BUTTON_DISABLED = new Color(1f, 0, 0, 0.5f);

    protected static final int BUTTON_SIZE = 32;

    public Sprite sprite;
    /**
     * Area used as the damage target; its width is the grid-aligned sprite width and its height is
     * two thirds of the sprite height.
     */
    protected Rectangle hitbox;
    /**
     * Wider than hitbox by offset on the left, right and bottom, so builders need clearance around
     * the structure.
     */
    protected Rectangle placementHitbox;
    protected String name;

    public Team team;
    /**
     * Can drop below zero after an overkill hit; getHealthPercent then returns a negative value.
     */
    protected int life;

    public static final int offset = 12;

    /**
     * In ingame mode, when destruction is enabled
     */
    protected transient Button sellButton;
    /**
     * Created disabled and hidden; receiveDamage enables it, and repairByPlayer puts it on a
     * cooldown.
     */
    protected transient Button repairButton;
    protected boolean isRepairing;

    public static transient TextureAtlas.AtlasRegion shadow;

    protected Vector2 centerPosition = new Vector2();
    public int cost;
    protected int maxLife;
    /**
     * May be null
     */
    private transient ParticleEmitter emitter;

    /**
     * Region Y and height of the uncropped sprite, recorded before the build animation shrinks the
     * region, so draw can crop from them on every frame.
     */
    private int originalRegionY;
    private int originalRegionHeight;
    /**
     * Grows from zero to baseInitialisationTime during the build animation; equal to
     * baseInitialisationTime means fully built.
     */
    private float initializationTime;

    private static final String DEFAULT_PATH = "graphics/structures/";

    protected Structure() {

    }

    public Structure(Sprite sprite, Team team, int cost) {
        // Both rectangles start at the origin and are moved into place by setPosition.
        hitbox = new Rectangle(0, 0, Utils.alignToGrid(sprite.getWidth()), Utils.alignToGrid(sprite.getHeight() / 1.5f));
        placementHitbox = new Rectangle(-offset, -offset, Utils.alignToGrid(sprite.getWidth() + 2 * offset), Utils.alignToGrid(sprite.getHeight() / 1.3f) + offset);
        // initialName() and getMaxLife() are overridden methods called from this constructor, so they
        // run before subclass field initializers and must not read subclass instance fields.
        name = initialName();
        this.sprite = new Sprite(sprite);
        this.team = team;
        this.life = getMaxLife();
        this.cost = cost;
        this.maxLife = getMaxLife();
        originalRegionHeight = sprite.getRegionHeight();
        originalRegionY = sprite.getRegionY();

        // Faction modifiers apply only offline. The compound assignments truncate to int; for
        // example, 500 life becomes 650 for BLUE and 425 for RED, and BLUE cost 10000 becomes
        // 11000.
        if (team.faction != null && !Game.isOnline) {
            switch (team.faction) {
                case BLUE:
                    this.life *= 1.3f;
                    this.maxLife *= 1.3f;
                    this.cost *= 1.1f;
                    break;
                case RED:
                    this.life *= 0.85f;
                    this.maxLife *= 0.85f;
                    break;
                default:
                    break;
            }
        }

        // A 90 pixel tall sprite gives a 3 second build animation.
        baseInitialisationTime = sprite.getHeight() / 30f;
        this.initializationTime = baseInitialisationTime;
    }

    public void showButtons(boolean show) {
        // Only the local player's own structures show buttons, and only after addButton created
        // them; repair appears only while damaged.
        if (team != Game.player.team || sellButton == null) return;
        sellButton.setVisible(show);
        repairButton.setVisible(show && life < maxLife);
    }

    public abstract void loadTransient();

    public void addButton() {
        // WHITE faction structures get no sell or repair buttons.
        if (team.faction == Faction.WHITE) return;

        sellButton = new Button(Game.getGameGUI().getSkin());
        sellButton.add(new Image(Game.getGameGUI().getSellIcon()));
        sellButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
        sellButton.addListener(Game.getGameGUI().new IngameClickListener());
        sellButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // The button works as a toggle. With no action running, a click starts a five step
                // countdown; a click during the countdown cancels it and restores the sell icon.
                if (sellButton.getActions().size == 0) {
                    sellButton.clearChildren();
                    sellButton.add("5");
                    // The outer delay fires once per second and the forever repeats it. The inner
                    // DelayAction has no duration, so its delegate runs once per second.
                    sellButton.addAction(Actions.forever(Actions.delay(1f, new DelayAction() {
                        int countdown = 5;

                        @Override
                        protected boolean delegate(float delta) {

                            // The countdown pauses in construction and pause modes.
                            if (!Game.isConstructionMode() && !Game.isPauseMode()) {
                                countdown -= 1;

                                if (countdown == 0) {
                                    if (!Game.isOnline) die();
                                    else
                                        Client.getInstance().sendStructurePacket(Structure.this, StructurePacket.Action.DESTROYED_SOLD);
                                    Game.getSoundManager().playLastHit();
                                    // Refund is half the player price, divided by the integer
                                    // ratio maxLife / life. For cost 10000, maxLife 500 and life
                                    // 250 it gives 10000/2/2 = 2500, and for life 400 the ratio
                                    // truncates to 1, giving 5000.
                                    int gold = getCostForPlayer() / 2 / (maxLife / life);
                                    Game.getGameGUI().getDamageList().add(gold, sprite.getX() + (sprite.getWidth() / 2f) - 25f, sprite.getY() + (sprite.getHeight() / 2f), NumberList.TYPE.GOLD);
                                    Game.player.gold += gold;
                                }
                                sellButton.clearChildren();
                                sellButton.add(Integer.toString(countdown));
                            }
                            return super.delegate(delta);
                        }
                    })));
                }
                else {
                    sellButton.clearChildren();
                    sellButton.clearActions();
                    sellButton.add(new Image(Game.getGameGUI().getSellIcon()));
                }
            }
        });

        repairButton = new Button(Game.getGameGUI().getSkin());
        repairButton.addListener(Game.getGameGUI().new IngameClickListener());
        repairButton.add(new Image(Game.getGameGUI().getRepairIcon()));
        repairButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
        repairButton.setDisabled(true);
        repairButton.setVisible(false);
        repairButton.setColor(BUTTON_DISABLED);
        // Online, the click sends a REPAIRED packet instead of repairing locally, so the local
        // cooldown in repairByPlayer is not started here.
        repairButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!Game.isOnline) repairByPlayer();
                else Client.getInstance().sendStructurePacket(Structure.this, StructurePacket.Action.REPAIRED);
            }
        });

        Game.getGameGUI().addIngameActor(sellButton);
        Game.getGameGUI().addIngameActor(repairButton);

    }

    protected abstract String initialName();

    public int getCost() {
        return cost;
    }

    protected abstract int getMaxLife();

    /**
     * With center true, (x, y) is treated as the desired center, and the grid-aligned half size is
     * subtracted to get the bottom-left corner.
     */
    public void move(float x, float y, boolean center) {
        if (center) {
            x -= Utils.alignToGrid(sprite.getWidth() / 2f);
            y -= Utils.alignToGrid(sprite.getHeight() / 2f);
        }
        setPosition(x, y);
    }

    /**
     * Keeps sprite, hitbox, placementHitbox and centerPosition in step; moving the sprite directly
     * would leave them behind.
     */
    public void setPosition(float x, float y) {
        sprite.setPosition(x, y);
        hitbox.x = x;
        hitbox.y = y;
        placementHitbox.x = x - offset;
        placementHitbox.y = y - offset;
        centerPosition.set(sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + sprite.getHeight() / 2f);
    }

    public void drawShadow(SpriteBatch batch) {
        // Shadow alpha follows build progress, so it fades in while the structure rises.
        batch.setColor(1, 1, 1, initializationTime / baseInitialisationTime);
        batch.draw(shadow, sprite.getX() - 25f, sprite.getY() - 25f, sprite.getWidth() + 50f, originalRegionHeight);
    }

    public void move(float x, float y) {
        move(x, y, true);
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    @Override
    public void draw(SpriteBatch batch, boolean isHidden) {

        // During the build, only part of the sprite is drawn, growing upward from its base.
        if (initializationTime < baseInitialisationTime) {
            if (!Game.isPauseMode()) initializationTime += Gdx.graphics.getDeltaTime();

            // Clamping before percent is computed makes the last animated frame use percent 1,
            // which restores full bounds and region height for the later sprite.draw calls.
            if (initializationTime >= baseInitialisationTime) {
                initializationTime = baseInitialisationTime;

                if (emitter != null) emitter.allowCompletion();
                emitter = null;
            }

            float percent = initializationTime / baseInitialisationTime;

            if (emitter != null) {
                emitter.setPosition(sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + originalRegionHeight * percent + 163);
            }

            // With original region height 90 and percent 0.5, the sprite is 45 high, and the
            // region starts 45 rows lower. Only the lower half of the image is drawn at the base.
            sprite.setBounds(sprite.getX(), sprite.getY(), sprite.getWidth(), originalRegionHeight * percent);
            sprite.setRegionHeight((int) (originalRegionHeight * percent));
            batch.draw(sprite.getTexture(),
                    sprite.getX(), sprite.getY(), sprite.getOriginX(), sprite.getOriginY(),
                    sprite.getWidth(), sprite.getHeight(), sprite.getScaleX(), sprite.getScaleY(), sprite.getRotation(),
                    sprite.getRegionX(), originalRegionY + (int) (originalRegionHeight * (1f - percent)), sprite.getRegionWidth(), sprite.getRegionHeight(), sprite.isFlipX(), sprite.isFlipY());
        }
        else {
            sprite.draw(batch);
        }
    }

    @Override
    public void drawWaterReflection(SpriteBatch batch) {
    }

    /**
     * Begins and ends both the batch and the shape renderer itself, so the caller must call it
     * with neither one active.
     */
    public void drawGUI(SpriteBatch batch, BitmapFont font, ShapeRenderer shapeRenderer) {
        if (team.isDefeated) return;

        batch.begin();
        String toDisplay = name;
        if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.TRUE_SIGHT) {
            // With the TRUE_SIGHT passive, the current life is shown on a second line under the
            // name.
            toDisplay = name + "\n" + Integer.toString(life);
        }
        // The text is centered and wrapped across the placement hitbox width, converted to screen
        // units by dividing by the zoom level.
        font.draw(batch, toDisplay, Utils.absoluteToScreenX(placementHitbox.getX()), Utils.absoluteToScreenY(placementHitbox.getY()), placementHitbox.width / Game.zoomLevel, 1, true);

        if (Global.debugStructures) {
            font.draw(batch, "cx:" + centerPosition.x, Utils.absoluteToScreenX(placementHitbox.getX()), Utils.absoluteToScreenY(placementHitbox.getY()) - 20f, placementHitbox.width / Game.zoomLevel, 1, true);
            font.draw(batch, "cy:" + centerPosition.y, Utils.absoluteToScreenX(placementHitbox.getX()), Utils.absoluteToScreenY(placementHitbox.getY()) - 40f, placementHitbox.width / Game.zoomLevel, 1, true);
        }

        batch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.BLACK);
        shapeRenderer.rect(hitbox.x, hitbox.y - 4f, hitbox.width, 1f);
        shapeRenderer.setColor(Color.GREEN);
        shapeRenderer.rect(hitbox.x, hitbox.y - 4f, hitbox.width * life / (float) maxLife, 1f);
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.end();
    }

    @Override
    public void drawDebug(ShapeRenderer debugRenderer) {
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);
        debugRenderer.setColor(Color.WHITE);
        debugRenderer.rect(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
        debugRenderer.rect(hitbox.getX(), hitbox.getY(), hitbox.getWidth(), hitbox.getHeight());
        debugRenderer.setColor(Color.BLUE);
        debugRenderer.rect(placementHitbox.getX(), placementHitbox.getY(), placementHitbox.getWidth(), placementHitbox.getHeight());
        debugRenderer.setColor(Color.WHITE);
        debugRenderer.end();
    }

    @Override
    public Vector2 getPosition() {
        return Utils.tmp().set(sprite.getX(), sprite.getY());
    }

    @Override
    public void update(float delta) {
        // Buttons live on the GUI stage, so they are repositioned each update to follow the
        // structure on screen.
        updateButtonPosition();
    }

    public void updateButtonPosition() {
        if (sellButton != null) {
            sellButton.setPosition(Utils.getAbsoluteXStage(sprite.getX() + 2f), Utils.getAbsoluteYStage(sprite.getY()));
            // The repair button sits directly above the sell button.
            repairButton.setPosition(sellButton.getX(), sellButton.getY() + sellButton.getHeight());
        }
    }

    public String getName() {
        return name;
    }

    public abstract Structure copy();

    /**
     * Specify the hitbox of the structure
     */
    public Rectangle getHitbox() {
        return hitbox;
    }

    /**
     * Specifies where characters cannot be on if they want to build that structure
     */
    public Rectangle getPlacementHitbox() {
        return placementHitbox;
    }

    @Override
    public Team getTeam() {
        return team;
    }

    @Override
    public void die() {
        super.die();
        // Buttons are taken out of both the GUI list and the stage, so they stop being drawn and
        // updated.
        if (sellButton != null) {
            Game.getGameGUI().structureButtonsIngame.removeValue(sellButton, true);
            Game.getGameGUI().structureButtonsIngame.removeValue(repairButton, true);
            sellButton.remove();
            repairButton.remove();
        }
        // Defenders of the local player's team are told about the loss so they can pick a new
        // original destination.
        if (this.team == Game.player.team) {
            for (com.renvirex.starrows.entity.Character c : Game.entityHandler.characterList) {
                if (c instanceof Defender) ((Defender) c).refreshOriginalDestination(this);
            }
        }
        // Lets a running build emitter finish instead of ending it abruptly.
        if (emitter != null && !emitter.isComplete()) {
            emitter.allowCompletion();
            emitter = null;
        }
        // Explosion particles and sound are skipped on LOW graphics.
        if (Save.getInstance().graphics != Save.Graphics.LOW) {
            Game.particleManager.playStructureExplosion(this);
            Game.getSoundManager().playStructureExplosion(centerPosition);
        }
    }

    public abstract String getDescription();

    public String getShortDescription() {
        String res = getDescription();
        // Returns the first line. A description starting with a newline gives index 0 and is
        // returned whole.
        int index = res.indexOf("\n");
        if (index > 0) return res.substring(0, index);
        return res;
    }

    @Override
    public Vector2 getCenterPosition() {
        return centerPosition;
    }

    @Override
    public Vector2 getPathfindingPosition() {
        return centerPosition;
    }

    @Override
    public Rectangle getHitboxTarget() {
        return hitbox;
    }

    @Override
    public void receiveDamage(com.renvirex.starrows.entity.Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {
        // Health is sampled before and after damage so each burning threshold fires only on the
        // hit that crosses it. Going from 0.6 to 0.2 crosses both 0.5 and 0.25 and plays burning
        // twice.
        float percent = getHealthPercent();
        life -= damage;
        if (percent > 0.25f) {
            float newPercent = getHealthPercent();
            applyBurnFromValue(newPercent, 0.25f);
            if (percent > 0.5f) applyBurnFromValue(newPercent, 0.5f);
        }

        Game.getGameGUI().getDamageList().add(damage, getCenterPosition().x, getCenterPosition().y, NumberList.TYPE.NORMAL);
        // Structures at 0 life count as destroyed, because life is an int and the test is below 1.
        if (life < 1) {
            // Only the hit that takes life below 1 counts. Later hits, such as those landing
            // online before the destruction packet, neither destroy it again nor pay again.
            if (percent <= 0) return;
            // Online, only the host destroys and broadcasts; a non-host client waits for the
            // packet. The gold below is still credited on every client whose team landed the hit.
            if (Game.isOnline && Game.isHost()) {
                Client.getInstance().sendStructurePacket(this, StructurePacket.Action.DESTROYED_SOLD);
                die();
            }
            else if (!Game.isOnline) die();

            if (killer.getTeam() == Game.player.team) {
                // Reward is half the cost divided by the team power, tripled for the local
                // player's own last hit. For example, cost 10000 with power 2 gives 2500, or 7500
                // for the player.
                int gold = getCost() / 2 / team.getPower();
                if (killer == Game.player) {
                    Game.getSoundManager().playLastHit();
                    gold = gold * 3;
                    if (Save.getInstance().enableVibration) Gdx.input.vibrate(50);
                    Game.getGameGUI().getDamageList().add(gold, killer.getCenterPosition().x, killer.getCenterPosition().y, NumberList.TYPE.GOLD);
                }
                else {
                    Game.getGameGUI().getDamageList().add(gold, getCenterPosition().x, getCenterPosition().y, NumberList.TYPE.GOLD);
                }
                Game.player.gold += gold;
            }
        }
        else if (repairButton != null && repairButton.getActions().size == 0) {
            repairButton.setDisabled(false);
            repairButton.setVisible(true);
            repairButton.setColor(Color.WHITE);
        }

    }

    /**
     * The caller must already know the old percent was above threshold. Only the "at or
     * below" side is checked here.
     */
    private void applyBurnFromValue(float newPercent, float threshold){
        // Burning effects are skipped on LOW graphics.
        if (Save.getInstance().graphics != Save.Graphics.LOW && newPercent <= threshold)
            Game.particleManager.playBurning(this);
    }

    public void onBuild(boolean loaded) {
        // A fresh build runs the rise animation with a building emitter; LOW graphics skip
        // straight to fully built.
        if (!loaded) {
            if (Save.getInstance().graphics == Save.Graphics.LOW) initializationTime = baseInitialisationTime;
            else {
                initializationTime = 0;
                emitter = Game.particleManager.playBuilding(this);
            }

            // Set here as well as in setPosition, because the building may not have been moved
            // since it was placed.
            centerPosition.set(sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + sprite.getHeight() / 2f);
            Game.entityHandler.add(this);
            for (com.renvirex.starrows.entity.Character c : Game.entityHandler.characterList) {
                // Characters of this base standing inside the new hitbox are pushed to 7 units
                // below its bottom edge. Defenders there remember which structure blocked them.
                if (c.currentBase == this.team && c.getHitbox().overlaps(getHitbox())) {
                    c.getPosition().y = getHitbox().y - 6f - 1f;
                    c.refreshHitboxFromPosition();
                    if (c instanceof Defender) ((Defender) c).hasBeenObstructed = this;
                }
            }
            // Built already frozen if any enemy hero has the BLIZZARD active skill.
            if (Hero.getAllEnemyActiveSkills(team).contains(HeroBean.ActiveSkill.BLIZZARD, true)) setFrozen(true);
        }
        else {
            // A loaded structure appears fully built and restores its burning effects: one at or
            // below 50% health and a second at or below 25%.
            initializationTime = baseInitialisationTime;
            if (getHealthPercent() <= 0.5f) {
                Game.particleManager.playBurning(this);
                applyBurnFromValue(getHealthPercent(), 0.25f);
            }
        }
    }

    public static void loadImage(TextureAtlas atlas) {
        shadow = atlas.findRegion(DEFAULT_PATH + "shadow");
    }

    protected static String getCorrectPath() {
        String res;
        // Snowy maps use the snow art folder; createSprite falls back to the default folder when a
        // region is missing there.
        if (Game.map != null && Game.map.getWeather() == MapBean.Weather.SNOWY) {
            res = "graphics/structures-snow/";
        }
        else {
            res = DEFAULT_PATH;
        }

        return res;
    }

    protected static Sprite createSprite(TextureAtlas atlas, String name) {
        Sprite res = atlas.createSprite(getCorrectPath() + name);
        if (res == null) res = atlas.createSprite(DEFAULT_PATH + name);
        return res;
    }

    public int getCostForPlayer() {
        // The discount depends on the local player's hero, not on this structure's team; with
        // STEAM_SALES, cost 10000 becomes 7500.
        if (Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.STEAM_SALES) {
            return (int) (getCost() * 0.75f);
        }
        return getCost();
    }

    /**
     * Use only when hard resetting
     */
    public void rebuildAI() {
        // Revives the structure at full life. Online, only the host rebuilds it, by sending a
        // creation packet; offline, it runs a fresh onBuild. A non-host client only resets these
        // two fields.
        alive = true;
        life = maxLife;
        if (Game.isOnline && Game.isHost()) {
            Client.getInstance().sendStructureCreationPacket(this, getCenterPosition());
        }
        else if (!Game.isOnline) onBuild(false);
    }

    @Override
    public String toString() {
        return name + " " + life + "/" + maxLife + " " + centerPosition;
    }

    public void repair(boolean askedByServer) {
        // Offline, or when the server asks, life is restored at once; otherwise the client only
        // sends a repair request.
        if (!Game.isOnline || askedByServer) {
            life = maxLife;
        }
        else {
            Client.getInstance().sendRepair(this);
        }
    }

    public void repairByPlayer() {
        if (repairButton == null) return;
        if (repairButton.isDisabled()) return;

        // The button is disabled and gets a 60 step countdown, one step per second, paused in
        // construction and pause modes.
        repair(false);
        repairButton.setDisabled(true);
        repairButton.setColor(BUTTON_DISABLED);
        repairButton.addAction(Actions.forever(Actions.delay(1f, new DelayAction() {
            int countdown = 60;

            @Override
            public boolean delegate(float delta) {

                if (!Game.isConstructionMode() && !Game.isPauseMode()) {
                    countdown -= 1;

                    repairButton.clearChildren();
                    repairButton.add(Integer.toString(countdown));

                    if (countdown == 0) {
                        repairButton.clearActions();
                        repairButton.clearChildren();
                        repairButton.setColor(Color.WHITE);
                        repairButton.add(new Image(Game.getGameGUI().getRepairIcon()));
                        repairButton.setDisabled(false);
                        // The button is re-enabled after the cooldown but shown only if the
                        // structure is still damaged.
                        repairButton.setVisible(life < maxLife);
                    }
                }
                return super.delegate(delta);
            }
        })));
    }

    public void setFrozen(boolean frozen) {
        // The tint replaces any other sprite color; unfreezing resets it to white.
        if (frozen) {
            sprite.setColor(Color.CYAN);
        }
        else {
            sprite.setColor(Color.WHITE);
        }
    }

    public boolean isBuyable() {
        return true;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public float getHealthPercent() {
        return life / (float) maxLife;
    }

    public void setLife(int life) {
        this.life = life;
    }
}
