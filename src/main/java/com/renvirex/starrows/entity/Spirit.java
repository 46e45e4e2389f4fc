/*
 * Spirit is the base for a floating sprite tied to a character. Building one stores the character,
 * its own position vector and the team, then builds the sprite and a bobbing FloatAction. Each
 * update bobs the sprite between 0 and floatMax by reversing at either end. When follow is set, it
 * also accelerates toward an offset point on the character while farther than about 31.6 units and
 * slows down once inside. While the character is dead, the spirit is moved to the king and not
 * drawn. Subclasses supply floatMax and duration, and spirits can neither be hit nor attacked.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.projectile.ProjectileFactory;

/**
 * An object bearing a spirit.
 * Spirit objects follow their linked character.
 */
public abstract class Spirit extends Entity {

    /**
     * Shared by every spirit. loadImage must run before any loadTransient builds a Sprite from it.
     */
    protected static TextureAtlas.AtlasRegion spiritImage;

    protected Character character;
    /**
     * Stored as passed, not copied, and update moves it in place, so the caller's vector moves
     * with the spirit.
     */
    protected Vector2 centerPosition;
    /**
     * Reused every frame to hold the target point.
     */
    private Vector2 heroCenter;
    protected Team team;
    protected transient Sprite sprite;
    protected transient FloatAction floatAction;
    /**
     * A per-frame step length along the unit direction in destination. Movement itself is not
     * multiplied by delta.
     */
    protected float speed;
    protected static final float MAX_SPEED = 2f;
    /**
     * Speed changes by 2 per second, so it reaches MAX_SPEED of 2 from rest after one second of
     * updates.
     */
    protected static final float ACCELERATION = 2f;
    protected Vector2 destination = new Vector2();
    protected boolean follow = true; //if false, will not follow the hero

    // determines the distance to the hero
    protected float offsetX = 0f;
    /**
     * Added to the character's centre to give the point the spirit heads for.
     */
    protected float offsetY = 0f;

    /**
     * Leaves character, position, team and sprite unset, so loadTransient must be called after
     * they are filled and before drawing.
     */
    protected Spirit(){
        heroCenter = new Vector2();
    }

    Spirit(Character character, Vector2 centerPosition, Team team){
        this();

        this.character = character;
        this.centerPosition = centerPosition;
        this.team = team;

        loadTransient();
    }

    protected abstract float floatMax();

    protected abstract float duration();

    public void loadTransient(){

        sprite = new Sprite(spiritImage);
        sprite.setPosition(centerPosition.x, centerPosition.y);

        // Tweens from 0 to floatMax() over duration() seconds with exp5 easing. The value is used
        // as a vertical lift.
        floatAction = new FloatAction(0,floatMax());
        floatAction.setDuration(duration());
        floatAction.setInterpolation(Interpolation.exp5);
    }

    @Override
    public void draw(SpriteBatch batch, boolean isHidden){

        if(!character.isAlive()){
            return;
        }

        // The sprite is lifted by the current float value, and drawWaterReflection below mirrors
        // it downward.
        sprite.setPosition(centerPosition.x, centerPosition.y + floatAction.getValue());
        sprite.draw(batch);
    }

    @Override
    public void drawWaterReflection(SpriteBatch batch) {

        if(!character.isAlive()){
            return;
        }

        sprite.setPosition(centerPosition.x, centerPosition.y - floatAction.getValue());
        sprite.draw(batch);
    }

    @Override
    public void draw(SpriteBatch batch) {
        draw(batch, false);
    }

    @Override
    public void drawDebug(ShapeRenderer debugRenderer) {
    }

    @Override
    public Vector2 getPosition() {
        return centerPosition;
    }

    @Override
    public void update(float delta) {

        //Reset the spirit if your hero is dead
        if(!character.isAlive()){
            // While the character is dead the spirit is parked at the king with no direction;
            // speed is left unchanged.
            centerPosition.x = team.kingPosition.x;
            centerPosition.y = team.kingPosition.y;
            destination.x = 0;
            destination.y = 0;
            return;
        }

        floatAction.act(delta);

        // At either end the action restarts with its direction flipped, which turns the one-way
        // tween into a continuous bob.
        if(floatAction.getValue() == floatAction.getEnd()){
            floatAction.restart();
            floatAction.setReverse(true);
        }
        else if(floatAction.getValue() == floatAction.getStart()){
            floatAction.restart();
            floatAction.setReverse(false);
        }

        if(follow) {
            // Target point = the offset plus the character's centre.
            heroCenter.set(offsetX, offsetY).add(character.centerPosition);

            //Set the destination for the spirit
            if (centerPosition.dst2(heroCenter) > 1000) {
                // sub mutates the scratch vector, which is reset next frame. destination holds a
                // unit direction, not a point.
                destination.set(heroCenter.sub(centerPosition).nor());

                if (speed < MAX_SPEED) {
                    // Example: delta 0.016 adds 0.032 per frame, and the cap of 2 is reached after
                    // about 63 frames.
                    speed += delta * ACCELERATION;

                    if (speed > MAX_SPEED) {
                        speed = MAX_SPEED;
                    }
                }
            } else if (speed > 0) {
                // Inside range the last direction is kept while speed decays, so the spirit glides
                // to a stop.
                speed -= delta * ACCELERATION;
                if (speed < 0) {
                    speed = 0;
                }
            }

            //Make the spirit move
            if (speed > 0) {
                // Copied so destination keeps unit length for the next frames.
                centerPosition.add(destination.cpy().scl(speed));
            }
        }
    }

    @Override
    public Team getTeam() {
        return team;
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
        // No hitbox. Together with the empty receiveDamage and canBeAttacked returning false,
        // spirits are never targeted.
        return null;
    }

    @Override
    public void receiveDamage(Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {}

    public static void loadImage(TextureAtlas atlas){
        spiritImage = atlas.findRegion("graphics/spirit");
    }

    @Override
    public boolean isAbove() {
        return true;
    }

    @Override
    public boolean canBeAttacked(Entity attacker){
        return false;
    }
}
