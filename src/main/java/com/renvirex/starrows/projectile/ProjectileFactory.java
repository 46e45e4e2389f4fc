/*
 * Creates projectiles by type from one object pool per concrete class and registers them with the
 * game's entity handler. projectile maps a TYPE to its pool, takes an instance and runs init on
 * it; addProjectileToEntityHandler decides whether this machine may spawn it, adds it, plays the
 * bow sound and, on the host, forwards the shot. Each projectile subclass returns itself to its
 * own pool in free, so instances are reused and must be fully reset in init.
 */
package com.renvirex.starrows.projectile;

import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.multiplayer.Client;

public class ProjectileFactory {

	/**
	 * Each constant selects one pool in projectile and is also what subclasses return from getType
	 * and pass as a damage type.
	 */
	public enum TYPE {
		BASIC,
		KING,
		MAGIC,
		MAGIC_BLUE,
		DARKNESS,
		GOLD,
		FROST,
		FROST2,
		FROST3,
		ARBA,
		SWORD_BOOK,
		SACRED,
		FIRE,
		GODRIK
	};

	/**
	 * Pool.obtain reuses a freed instance when one is available and otherwise calls newObject; the
	 * pools are package-visible so each subclass can free itself into its own.
	 */
	final static Pool<ProjectileBase> basicPool = new Pool<ProjectileBase>() {
		protected ProjectileBase newObject () {
			return new ProjectileBase();
		}
	};
	final static Pool<ProjectileKing> kingPool = new Pool<ProjectileKing>() {
		protected ProjectileKing newObject () {
			return new ProjectileKing();
		}
	};
	final static Pool<ProjectileMagic> magicPool = new Pool<ProjectileMagic>() {
		protected ProjectileMagic newObject () {
			return new ProjectileMagic();
		}
	};
	final static Pool<ProjectileMagicBlue> magicBluePool = new Pool<ProjectileMagicBlue>() {
		protected ProjectileMagicBlue newObject () {
			return new ProjectileMagicBlue();
		}
	};
	final static Pool<ProjectileDark> magicDarkPool = new Pool<ProjectileDark>() {
		protected ProjectileDark newObject () {
			return new ProjectileDark();
		}
	};
	final static Pool<ProjectileGold> goldPool = new Pool<ProjectileGold>() {
		protected ProjectileGold newObject () {
			return new ProjectileGold();
		}
	};
	final static Pool<ProjectileSacred> sacredPool = new Pool<ProjectileSacred>() {
		protected ProjectileSacred newObject () {
			return new ProjectileSacred();
		}
	};
	final static Pool<ProjectileFire> firePool = new Pool<ProjectileFire>() {
		protected ProjectileFire newObject () {
			return new ProjectileFire();
		}
	};
	final static Pool<ProjectileFrost> frostPool = new Pool<ProjectileFrost>() {
		protected ProjectileFrost newObject () {
			return new ProjectileFrost();
		}
	};
	final static Pool<ProjectileFrostAdvanced> frost2Pool = new Pool<ProjectileFrostAdvanced>() {
		protected ProjectileFrostAdvanced newObject () {
			return new ProjectileFrostAdvanced();
		}
	};
	final static Pool<ProjectileFrostUltimate> frost3Pool = new Pool<ProjectileFrostUltimate>() {
		protected ProjectileFrostUltimate newObject () {
			return new ProjectileFrostUltimate();
		}
	};
	final static Pool<ProjectileArba> arbaPool = new Pool<ProjectileArba>() {
		protected ProjectileArba newObject () {
			return new ProjectileArba();
		}
	};
	final static Pool<ProjectileGodrik> godrikPool = new Pool<ProjectileGodrik>() {
		protected ProjectileGodrik newObject () {
			return new ProjectileGodrik();
		}
	};
	final static Pool<ProjectileSword> swordPool = new Pool<ProjectileSword>() {
		protected ProjectileSword newObject () {
			return new ProjectileSword();
		}
	};

	/**
	 * Every constant has a case, and the returned projectile has already been initialised with
	 * owner and target, so it is ready to add to the entity handler.
	 */
	public static Projectile projectile(final TYPE type, final com.renvirex.starrows.entity.Character owner, final Entity target) {
		switch (type) {
		case BASIC:
			return initProjectile(basicPool.obtain(), owner, target);
		case KING:
			return initProjectile(kingPool.obtain(), owner, target);
		case MAGIC:
			return initProjectile(magicPool.obtain(), owner, target);
		case MAGIC_BLUE:
			return initProjectile(magicBluePool.obtain(), owner, target);
		case DARKNESS:
			return initProjectile(magicDarkPool.obtain(), owner, target);
		case GOLD:
			return initProjectile(goldPool.obtain(), owner, target);
		case FROST:
			return initProjectile(frostPool.obtain(), owner, target);
		case FROST2:
			return initProjectile(frost2Pool.obtain(), owner, target);
		case FROST3:
			return initProjectile(frost3Pool.obtain(), owner, target);
		case ARBA:
			return initProjectile(arbaPool.obtain(), owner, target);
		case SWORD_BOOK:
			return initProjectile(swordPool.obtain(), owner, target);
		case SACRED:
			return initProjectile(sacredPool.obtain(), owner, target);
		case FIRE:
			return initProjectile(firePool.obtain(), owner, target);
		case GODRIK:
        	return initProjectile(godrikPool.obtain(), owner, target);
		default:
			return null;
		}
	}

	public static void addProjectileToEntityHandler(final TYPE projectileType, final com.renvirex.starrows.entity.Character owner, final Entity target) {
		addProjectileToEntityHandler(projectileType, owner, target, false);
	}

	public static void addProjectileToEntityHandler(final TYPE projectileType, final com.renvirex.starrows.entity.Character owner, final Entity target, final boolean receiveFromServer) {
		// Spawning happens offline, on the host, or when the call carries receiveFromServer; an
		// online non-host client calling with false does nothing at all.
		if (!Game.isOnline || Game.isHost() || receiveFromServer) {
			final Projectile p = ProjectileFactory.projectile(projectileType, owner, target);

			Game.entityHandler.add(p);

			// The magic, blue magic, darkness and fire types play no bow sound here.
			if (projectileType != TYPE.MAGIC && projectileType != TYPE.MAGIC_BLUE && projectileType != TYPE.DARKNESS && projectileType != TYPE.FIRE) {
				owner.bow.playSound(p);
			}

			// The host also sends owner, target and type through the client connection.
			if (Game.isHost()) {
				Client.getInstance().sendProjectile(owner, target, projectileType);
			}
		}
	}

	/**
	 * Returns the projectile after init so each case in projectile stays a single return.
	 */
	private static Projectile initProjectile(final Projectile p, final com.renvirex.starrows.entity.Character owner, final Entity target) {
		p.init(owner, target);
		return p;
	}
}
