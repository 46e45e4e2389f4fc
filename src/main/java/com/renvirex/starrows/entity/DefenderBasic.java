/*
 * The plainest defender variant: it adds only a shared sprite sheet and animation to Defender's
 * movement and behaviour, both loaded once through loadImage.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.bow.Bow;
import com.renvirex.starrows.entity.team.Team;

public class DefenderBasic extends Defender {
	/**
	 * Static, so every instance shares one sheet and one animation; both stay null until loadImage
	 * is called with the atlas.
	 */
	private static TextureAtlas.AtlasRegion spritesheet;
	private static SpriteAnimation spriteAnimation;
	protected DefenderBasic() {}
	
	public DefenderBasic(Vector2 position, Stats stats, Bow bow, Team team, Vector2 destination, short id) {
		super(position, stats, bow, team, destination, id);
	}
	
	public static void loadImage(TextureAtlas atlas) {
		spritesheet = atlas.findRegion("graphics/spritesheets/defender1");
		spriteAnimation = new SpriteAnimation(spritesheet);
	}
	
	@Override
	protected SpriteAnimation generateSpriteAnimation() {
		return spriteAnimation;
	}
	
	@Override
	protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas) { return spritesheet; }
	
	
	
	
}
