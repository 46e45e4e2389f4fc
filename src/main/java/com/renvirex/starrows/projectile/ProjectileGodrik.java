/*
 * Arrow that, when its owning hero fires it with the steel active skill in use, turns an impact
 * into a self-sacrificing shockwave and moves the owner onto the target. init records and consumes
 * the skill, and onHit adds the extra effects only when the base hit reports success.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.projectile.ProjectileFactory.TYPE;

public class ProjectileGodrik extends Projectile {

	private static Sprite spriteLoaded;
	
	public boolean isKing;
	
	@Override
	public void init(final com.renvirex.starrows.entity.Character owner, final Entity target) {
		super.init(owner, target);
		isKing = false;
		
		if (owner.bow.projectile != null && owner instanceof Hero) {
			Hero h = (Hero) owner;
			
			if (h.isUsingActiveSkill() && h.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.STEEL ) {
				isKing = true;
				h.unloadActiveSkill();
			}
		}
	}

	@Override
	public void loadTransient() {
		float x = sprite.getX();
        float y = sprite.getY();
        sprite.set(ProjectileGodrik.spriteLoaded);
        sprite.setPosition(x, y);
	}

	@Override
	protected boolean onHit(Vector2 aim) {
		boolean res = super.onHit(aim);
		if (res && isKing ) {
			// take heavy health damage and deal shockwave upon impact
			int sacrifice = owner.stats.hpCur / 2;

			// The owner loses half its current health, rounded down by integer division: 75
			// current health costs 37.
			owner.stats.receiveDamage(owner, sacrifice, 0, TYPE.GODRIK);

			initMultipleTargetsArray();
	       	
	       	for (com.renvirex.starrows.entity.Character c : Game.findCloseCharacters(120, target.getPosition())) {
	       		// Enemies of the owner found within 120 of the target are kept only if their
	       		// center lies within 100 units of the arrow, a squared distance below 10000.
	       		if (c != owner && c.getCenterPosition().dst2(position) < 10000 && !c.team.isOnTheSameAllianceAs(owner.team)) {
	       			characters.add(c);
	       		}
	       	}
	       	
	       	for (com.renvirex.starrows.entity.Character c : characters ) {
	       		if (c != owner && c.getCenterPosition().dst2(position) < 10000 && !c.team.isOnTheSameAllianceAs(owner.team)) {
	       			// Weakened is set to 6 at team upgrade level 0, 11 at level 1 and 17 above
	       			// that.
	       			switch (owner.team.upgradeLevel) {
	       			case 0:
	       				c.stats.weakened = 6;
	       				break;
	       			case 1:
	       				c.stats.weakened = 11;
	       				break;
	       			default:
	       				c.stats.weakened = 17;
	       				break;
	       			}
	       		}
	       		// Every listed character takes a tenth of the sacrifice, truncated: 37 gives 3.
	       		c.receiveDamage(owner, (int) (sacrifice * 0.1f), 0, TYPE.GODRIK);
	       	}

	       	owner.getPosition().set(target.getPosition());
	    	// The position was changed directly, so the hitbox has to be rebuilt from it.
	    	owner.refreshHitboxFromPosition();
	    	
			Game.toggleBlinkCamera();
			Game.particleManager.playGodrikExplosion(target.getCenterPosition().x, target.getCenterPosition().y);
		}
		return res;
	}


	public static void loadImage(final TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite("graphics/arrow");
	}

	@Override
	protected Sprite baseSprite() {
		return spriteLoaded;
	}

	@Override
	public void free() {
		ProjectileFactory.godrikPool.free(this);
	}

	@Override
	protected TYPE getType() {
		return TYPE.GODRIK;
	}

}
