/*
 * Loads and holds the game's shared graphics: the main texture atlas, a set of fonts generated
 * with FreeType, a scene2d skin built on those fonts, icon regions and two standalone textures.
 * The single enum constant is a global holder, and its public fields stay null until load() runs,
 * so load() must be called once the graphics context exists and before anything reads them. load()
 * generates the fonts first because the skin JSON refers to them by name. It then passes the atlas
 * to each weapon, character, projectile, structure and GUI class so each can fetch its own
 * regions. resetScale() later switches three of the fonts between in-game and menu rendering.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.renvirex.starrows.entity.Attacker;
import com.renvirex.starrows.entity.DefenderAdvanced;
import com.renvirex.starrows.entity.DefenderBasic;
import com.renvirex.starrows.entity.DivineSoldier;
import com.renvirex.starrows.entity.Einherjar;
import com.renvirex.starrows.entity.GoldSoldier;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.KingEmperor;
import com.renvirex.starrows.entity.Lanaya;
import com.renvirex.starrows.entity.LegendaryDivineSoldier;
import com.renvirex.starrows.entity.Mage;
import com.renvirex.starrows.entity.MageChaos;
import com.renvirex.starrows.entity.SoldierBasic;
import com.renvirex.starrows.entity.SoldierBasic2;
import com.renvirex.starrows.entity.SoldierBasic3;
import com.renvirex.starrows.entity.Spirit;
import com.renvirex.starrows.entity.bow.Arbalest;
import com.renvirex.starrows.entity.bow.BasicBow;
import com.renvirex.starrows.entity.bow.BasicStaff;
import com.renvirex.starrows.entity.bow.BlueStaff;
import com.renvirex.starrows.entity.bow.DarkStaff;
import com.renvirex.starrows.entity.bow.DefenderBow;
import com.renvirex.starrows.entity.bow.FireBow;
import com.renvirex.starrows.entity.bow.GodrikBow;
import com.renvirex.starrows.entity.bow.GoldBow;
import com.renvirex.starrows.entity.bow.KingBow;
import com.renvirex.starrows.entity.bow.KingBowUltimate;
import com.renvirex.starrows.entity.bow.SacredBow;
import com.renvirex.starrows.entity.bow.SwordBook;
import com.renvirex.starrows.entity.dot.CircleBurst;
import com.renvirex.starrows.gui.GameGUI;
import com.renvirex.starrows.projectile.ProjectileArba;
import com.renvirex.starrows.projectile.ProjectileBase;
import com.renvirex.starrows.projectile.ProjectileDark;
import com.renvirex.starrows.projectile.ProjectileFire;
import com.renvirex.starrows.projectile.ProjectileFrost;
import com.renvirex.starrows.projectile.ProjectileFrostAdvanced;
import com.renvirex.starrows.projectile.ProjectileFrostUltimate;
import com.renvirex.starrows.projectile.ProjectileGodrik;
import com.renvirex.starrows.projectile.ProjectileGold;
import com.renvirex.starrows.projectile.ProjectileKing;
import com.renvirex.starrows.projectile.ProjectileMagic;
import com.renvirex.starrows.projectile.ProjectileMagicBlue;
import com.renvirex.starrows.projectile.ProjectileSacred;
import com.renvirex.starrows.projectile.ProjectileSword;
import com.renvirex.starrows.structure.Archery;
import com.renvirex.starrows.structure.BasicArchery;
import com.renvirex.starrows.structure.GoldArchery;
import com.renvirex.starrows.structure.HallOfDefenders;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.HealingFountain2;
import com.renvirex.starrows.structure.MageTree;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.StrategicMap;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.structure.Warehouse;
import com.renvirex.starrows.utils.Utils;

public enum Ressources {
	INSTANCE;

	/**
	 * Colour that resetScale applies to the three fonts it switches: white at 80% alpha.
	 */
	public static final Color WHITE_TRANSPARENT = new Color(1f, 1f, 1f, 0.8f);
	/**
	 * Main atlas that load() passes to every loadImage call, so the regions taken from it depend
	 * on it staying alive.
	 */
	public TextureAtlas atlas;
	public Skin skin;
	/**
	 * Fonts generated in load(); resetScale also rescales and recolours normalFont,
	 * normalFontBordered and bigFontDamage, but not normalFontMarkup or smallFont.
	 */
	public BitmapFont normalFont;
	public BitmapFont normalFontMarkup;
	public BitmapFont normalFontBordered;
	public BitmapFont bigFontDamage;
	public BitmapFont smallFont;

	public TextureRegion zoomRegion;
	public TextureRegion wifiRegion;
	public TextureRegion goldRegion;
	public TextureRegion clockRegion;
	public TextureRegion durationRegion;
	public TextureRegion healthRegion;
	public TextureRegion attackRegion;
	public TextureRegion speedRegion;
	public TextureRegion rangeRegion;
	public TextureRegion asRegion;
	public TextureRegion logo2;
	public TextureRegion libgdx;
	public TextureRegion whitePx;

	/**
	 * Loaded from their own image files rather than the atlas, so each is a separate Texture
	 * object.
	 */
	public Texture circleRange;
	public Texture clouds;

	/** Left padding added to select boxes in the loaded skin. */
	private static final float SELECT_PADDING_LEFT = 8;

	/**
	 * Order matters here: the fonts must exist before skin.load, and the skin must be loaded
	 * before padSelectBoxes reads its SelectBox style.
	 */
	public void load() {
		atlas = new TextureAtlas(Gdx.files.internal("packed/pack.atlas"));

		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("ui/fonts/Signika-Regular.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Base size of 18 multiplied by the ratio from Utils and rounded; a ratio of 1.5, for
		// example, gives 27.
		parameter.size = Math.round(18f * Utils.getTrueHeightRatioAbove(0.75f));
		parameter.minFilter = TextureFilter.Linear;
		parameter.magFilter = TextureFilter.Linear;
		// Mind the minimum and magnification filtering!
		normalFont = generator.generateFont(parameter);
		// Glyphs are rasterised at the computed size and then also drawn scaled by
		// Utils.getFontScale().
		normalFont.getData().setScale(Utils.getFontScale());
		normalFont.setUseIntegerPositions(false); // otherwise the game scroll/zoom will be true pixel-only.
		// font with color markup enabled
		normalFontMarkup = generator.generateFont(parameter);
		normalFontMarkup.getData().markupEnabled = true;
		normalFontMarkup.getData().setScale(Utils.getFontScale());
		normalFontMarkup.setUseIntegerPositions(false);
		// default bordered font
		parameter.borderColor = Color.DARK_GRAY;
		parameter.borderWidth = 2f;
		normalFontBordered = generator.generateFont(parameter);
		normalFontBordered.getData().setScale(Utils.getFontScale());
		normalFontBordered.setUseIntegerPositions(false);
		// default italic font
		parameter.borderWidth = 0f;
		// Kept only as a local; it stays reachable through the skin under the name default-italic.
		BitmapFont italicFont = generator.generateFont(parameter);
		italicFont.getData().setScale(Utils.getFontScale());
		italicFont.setUseIntegerPositions(false);
		// small font
		parameter.size = Math.round(14f * Utils.getTrueHeightRatioAbove(0.75f));
		smallFont = generator.generateFont(parameter);
		smallFont.getData().setScale(Utils.getFontScale());
		smallFont.setUseIntegerPositions(false);
		// big font
		parameter.size = Math.round(28f * Utils.getTrueHeightRatioAbove(0.75f));
		// Reachable only through the skin as font-big.
		BitmapFont bigFont = generator.generateFont(parameter);
		bigFont.getData().setScale(Utils.getFontScale());
		bigFont.setUseIntegerPositions(false);
		// big font damage
		parameter.size = Math.round(22f * Utils.getTrueHeightRatioAbove(0.75f));
		bigFontDamage = generator.generateFont(parameter);
		bigFontDamage.getData().setScale(Utils.getFontScale());
		bigFontDamage.setUseIntegerPositions(false);
		// Don't forget to dispose to avoid memory leaks!
		generator.dispose();

		// Gothic font for hero image
		generator = new FreeTypeFontGenerator(Gdx.files.internal("ui/fonts/BLKCHCRY.TTF"));
		// Still uses the linear filters and zero border width set earlier on parameter. Unlike the
		// other fonts, it is not given setUseIntegerPositions(false), so it keeps the libGDX
		// default.
		parameter.size = Math.round(36f * Utils.getTrueHeightRatioAbove(0.75f));
		BitmapFont heroFont = generator.generateFont(parameter);
		heroFont.getData().setScale(Utils.getFontScale());
		generator.dispose();

		// Skin
		skin = new Skin();
		// The UI atlas is separate from the main atlas and is held only by the skin.
		skin.addRegions(new TextureAtlas(Gdx.files.internal("ui/uiskin.atlas")));
		// The JSON styles name these fonts, so registering them under these exact keys lets
		// skin.load resolve them.
		skin.add("default-font", normalFont, BitmapFont.class); // add font before loading skin!
		skin.add("default-font-markup", normalFontMarkup, BitmapFont.class); // add markup font
		skin.add("default-italic", italicFont, BitmapFont.class); // add italic font
		skin.add("font-small", smallFont, BitmapFont.class);
		skin.add("font-hero", heroFont, BitmapFont.class);
		skin.add("font-bordered", normalFontBordered, BitmapFont.class);
		skin.add("font-big", bigFont, BitmapFont.class);
		skin.load(Gdx.files.internal("ui/uiskin.json"));
		// Must follow skin.load, because the SelectBox style it changes only exists after the JSON
		// has been read.
		padSelectBoxes();

		// Weapons sprites
		BasicBow.loadImage(atlas);
		GodrikBow.loadImage(atlas);
		BasicStaff.loadImage(atlas);
		DarkStaff.loadImage(atlas);
		BlueStaff.loadImage(atlas);
		GoldBow.loadImage(atlas);
		DefenderBow.loadImage(atlas);
		KingBow.loadImage(atlas);
		KingBowUltimate.loadImage(atlas);
		Arbalest.loadImage(atlas);
		SacredBow.loadImage(atlas);
		FireBow.loadImage(atlas);
		SwordBook.loadImage(atlas);

		// All characters
		com.renvirex.starrows.entity.Character.loadImage(atlas);
		Lanaya.loadImage(atlas);
		SoldierBasic.loadImage(atlas);
		SoldierBasic2.loadImage(atlas);
		SoldierBasic3.loadImage(atlas);
		Attacker.loadImage(atlas);
		Mage.loadImage(atlas);
		MageChaos.loadImage(atlas);
		LegendaryDivineSoldier.loadImage(atlas);
		King.loadImage(atlas);
		KingEmperor.loadImage(atlas);
		Einherjar.loadImage(atlas);
		GoldSoldier.loadImage(atlas);
		DivineSoldier.loadImage(atlas);
		DefenderAdvanced.loadImage(atlas);
		DefenderBasic.loadImage(atlas);
		Hero.loadImage(atlas);
		Spirit.loadImage(atlas);

		// Others
		CircleBurst.loadImage(atlas);

		// Projectiles
		ProjectileBase.loadImage(atlas);
		ProjectileKing.loadImage(atlas);
		ProjectileMagic.loadImage(atlas);
		ProjectileMagicBlue.loadImage(atlas);
		ProjectileGold.loadImage(atlas);
		ProjectileFrost.loadImage(atlas);
		ProjectileFrostAdvanced.loadImage(atlas);
		ProjectileFrostUltimate.loadImage(atlas);
		ProjectileArba.loadImage(atlas);
		ProjectileGodrik.loadImage(atlas);
		ProjectileSword.loadImage(atlas);
		ProjectileSacred.loadImage(atlas);
		ProjectileFire.loadImage(atlas);
		ProjectileDark.loadImage(atlas);

		// Structures
		Archery.loadImage(atlas);
		BasicArchery.loadImage(atlas);
		MageTree.loadImage(atlas);
		HealingFountain.loadImage(atlas);
		HealingFountain2.loadImage(atlas);
		Merchant.loadImage(atlas);
		HallOfDefenders.loadImage(atlas);
		GoldArchery.loadImage(atlas);
		StrategicMap.loadImage(atlas);
		Structure.loadImage(atlas);
		Warehouse.loadImage(atlas);

		// Design
		GameGUI.loadImage(atlas);
		// findRegion returns null for an absent name, so a missing entry shows up later as a null
		// field rather than failing here.
		zoomRegion = atlas.findRegion("ui/zoom");
		wifiRegion = atlas.findRegion("ui/wifi");
		goldRegion = atlas.findRegion("ui/gold");
		clockRegion = atlas.findRegion("ui/clock");
		durationRegion = atlas.findRegion("ui/duration");
		healthRegion = atlas.findRegion("ui/health");
		attackRegion = atlas.findRegion("ui/sword");
		speedRegion = atlas.findRegion("ui/speed");
		rangeRegion = atlas.findRegion("ui/range");
		asRegion = atlas.findRegion("ui/as");
		logo2 = atlas.findRegion("logo2");
		libgdx = atlas.findRegion("libgdx");
		whitePx = atlas.findRegion("white");
		// Textures loaded outside the atlas
		circleRange = new Texture(Gdx.files.internal("graphics/circle-range.png"));
		// Linear filtering keeps the circle smooth when it is drawn scaled.
		circleRange.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		clouds = new Texture(Gdx.files.internal("graphics/clouds.png"));
		// MirroredRepeat lets the texture be sampled beyond the 0–1 coordinate range, so it tiles
		// with each copy mirrored against the previous one.
		clouds.setWrap(TextureWrap.MirroredRepeat, TextureWrap.MirroredRepeat);
	}

	/**
	 * Adds a bit of padding to the left of select boxes, and aligns the list selection
	 * with the padded background.
	 */
	private void padSelectBoxes() {
		// Without a name, skin.get returns the style registered as default, and it throws if the
		// JSON defined none.
		SelectBox.SelectBoxStyle style = skin.get(SelectBox.SelectBoxStyle.class);
		Drawable background = style.background;

		if (background != null) {
			// Widens the left inset; a left width of 10, for example, becomes 18.
			background.setLeftWidth(background.getLeftWidth() + SELECT_PADDING_LEFT);
			
			// Guards against a style without a list style, in which case there is no selection
			// drawable to align.
			Drawable selection = style.listStyle == null ? null : style.listStyle.selection;
			if (selection != null) {
				// Gives the highlighted list row the same, already padded, left inset as the
				// closed box, so with the earlier example it also becomes 18 and the item text
				// lines up.
				selection.setLeftWidth((background.getLeftWidth()));
			}
		}
	}

	/**
	 * Reset the font scales to ingame/normal.
	 * 
	 * @param ingame	True will reset font scales to 1.0. False will reset to Utils value
	 *                  depending on the screen resolution.
	 */
	public void resetScale(boolean ingame) {
		// In game the scale is exactly 1; in menus it is the resolution-dependent factor that
		// load() first applied.
		if (ingame) {
			normalFont.getData().setScale(1f);
			normalFontBordered.getData().setScale(1f);
			bigFontDamage.getData().setScale(1f);
		} else {
			normalFont.getData().setScale(Utils.getFontScale());
			normalFontBordered.getData().setScale(Utils.getFontScale());
			bigFontDamage.getData().setScale(Utils.getFontScale());
		}
		// In game, fractional positions let text follow the scrolling and zooming camera smoothly.
		// In menus, text snaps to whole pixels, which differs from the false setting made in
		// load().
		normalFont.setUseIntegerPositions(!ingame);
		normalFontBordered.setUseIntegerPositions(!ingame);
		bigFontDamage.setUseIntegerPositions(!ingame);
		// Applied in both modes, overwriting any colour left on these fonts by earlier drawing.
		normalFont.setColor(WHITE_TRANSPARENT);
		normalFontBordered.setColor(WHITE_TRANSPARENT);
		bigFontDamage.setColor(WHITE_TRANSPARENT);
	}
}
