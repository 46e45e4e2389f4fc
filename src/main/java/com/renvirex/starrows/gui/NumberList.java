/*
 * Shows floating numbers for damage, heals and gold that rise and fade over the game view. add
 * takes a pooled Damage entry and initialises it. render draws into the given batch and also
 * advances each entry by the frame time, picks a big or normal font for it, and returns it to the
 * pool once its display time is over. Rendering therefore both animates and expires the entries.
 */
package com.renvirex.starrows.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.utils.Utils;

import java.util.Iterator;

public class NumberList {

	public enum TYPE { NORMAL, GOLD, HEAL, CRITICAL }
	private Array<Damage> damageList;
	private boolean sort;
	private GlyphLayout layout;

	private static final Pool<Damage> damagePool = new Pool<Damage>() {
		protected Damage newObject() {
			// Damage is an inner class, so each new instance is bound to the game GUI's damageList
			// as its enclosing NumberList.
			return Game.getGameGUI().damageList.new Damage();
		}
	};

	NumberList() {
		damageList = new Array<Damage>();
		sort = false;
		layout = new GlyphLayout();
	}

	public void add(int value, float x, float y, TYPE type) {
		Damage d = damagePool.obtain();
		d.init(x, y, value, type);
		damageList.add(d);
	}

	public void render(SpriteBatch batch) {

		// Draw every damage text
		BitmapFont font;
		for (Iterator<Damage> it = damageList.iterator(); it.hasNext();) {
			Damage damage = it.next();

			// The frame time is read here rather than passed in, so entries only age while render
			// is being called.
			damage.update(Gdx.graphics.getDeltaTime());

			if (damage.isBig()) {
				font = Ressources.INSTANCE.bigFontDamage;
			}
			else {
				font = Ressources.INSTANCE.normalFontBordered;
			}

			// Draw the number text		
			font.setColor(damage.color);
			layout.setText(font, damage.renderedString);
			// Half the text width, scaled by Game.zoomLevel, is subtracted to centre the number on
			// its x in absolute coordinates before conversion to screen space.
			font.draw(batch, damage.renderedString, Utils.absoluteToScreenX( damage.position.x + 12 - layout.width/2f * Game.zoomLevel ),
					Utils.absoluteToScreenY(damage.position.y + damage.y + damage.yOffset) );

			// Remove the text if it has been displayed long enough
			if (damage.displayedTime > Damage.DISPLAY_TIME) {
				damagePool.free(damage);		// Free it
				it.remove();
			}
		}
	}

	private class Damage implements Pool.Poolable, Comparable<Damage> {

		public static final float DISPLAY_TIME = 2;
		public static final float SPEED = 25;
		private Vector2 position;
		private float y;
		private int value;
		private float displayedTime;
		private Color color;
		private TYPE type;
		private String renderedString;
		private float yOffset;

		public Damage() {
			position = new Vector2();
		}

		public void init(float x, float y, int value, TYPE type) {
			position.x = x;
			position.y = y;
			this.y = 0;
			this.displayedTime = 0;
			this.value = value;
			this.type = type;

			// Color
			if ( color == null ) color = new Color();
			if (value > 0) {
				switch (type) {
				case NORMAL:
					color.set(Color.WHITE);
					break;
				case HEAL:
					color.set(Color.GREEN);
					break;
				case GOLD:
					color.set(Color.YELLOW);
					break;
				case CRITICAL:
					color.set(Color.WHITE);
					break;
				default:
					break;
				}
			} else {
				// Zero or negative values are light grey whatever their type.
				color.set(Color.LIGHT_GRAY);
			}

			// If value is high enough and it's a critical or normal, then let it stay a bit on the screen
			if (value > 50 && (type == TYPE.CRITICAL || type == TYPE.NORMAL)) {
				displayedTime = -0.5f;
			}

			yOffset = 10.0f;

			// Rendered string
			if (value <= 0 && this.type != TYPE.GOLD) {
				renderedString = "Blocked!";
			}
			else {
				String renderedString = Integer.toString(value);
				if (this.type == TYPE.GOLD) {
					renderedString += " g";
					yOffset = 0;
				}
				else if (this.type == TYPE.HEAL) {
					renderedString = "+" + renderedString;
				}

				this.renderedString = renderedString;
			}
		}

		public void update(float delta) {
			// Increase y of the move speed relatively to delta
			y += SPEED * delta;
			// Update displayed time
			displayedTime += delta;
			// Update alpha; a negative start time stays fully opaque until it reaches 0
			color.a = Interpolation.fade.apply(1, 0, Math.max(0, displayedTime) / DISPLAY_TIME);
		}

		@Override
		public void reset() {
			
		}

		public boolean isBig() {
			// && binds tighter than ||, so every critical is big, while a normal one is big only
			// from 70 upward.
			return (type == TYPE.CRITICAL || value >= 70 && type == TYPE.NORMAL);
		}

		@Override
		public int compareTo(Damage d) {
			// Big entries order after small ones; every other pair compares equal.
			if (isBig() && !d.isBig()) return 1;
			else if (d.isBig() && !isBig()) return -1;
			else return 0;
		}
	}

}
