/*
 * An entity that only stores an origin and a destination vector. Every overridden method is empty
 * or returns null, so update, damage and every draw call do nothing, and code that asks it for a
 * position, team or hitbox receives null.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.projectile.ProjectileFactory;

public class Thunder extends Entity {

    public Vector2 origin;
    public Vector2 destination;

    /**
     * Keeps the given vectors by reference, so later changes the caller makes to them show through
     * these fields.
     */
    public Thunder(Vector2 origin, Vector2 destination) {
        this.origin = origin;
        this.destination = destination;
    }

    @Override
    public Vector2 getPosition() {
        return null;
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public Team getTeam() {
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

    @Override
    public Rectangle getHitboxTarget() {
        return null;
    }

    @Override
    public void receiveDamage(com.renvirex.starrows.entity.Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {

    }

    @Override
    public void draw(SpriteBatch batch, boolean isHidden) {

    }

    @Override
    public void drawWaterReflection(SpriteBatch batch) {

    }

    @Override
    public void draw(SpriteBatch batch) {

    }

    @Override
    public void drawDebug(ShapeRenderer debugRenderer) {

    }
}
