/*
 * Checks three parts of the match HUD: the drawing of floating damage numbers, the layout of
 * passive buttons, and the release of fonts when a rebuilt HUD is disposed with its match. Each
 * test starts a new match and keeps the returned Game so it can be disposed.
 */
package com.renvirex.starrows.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.utils.BeansLists;

/**
 * The match's HUD: floating damage numbers, the passive buttons and the widgets rebuilt on a
 * desktop resize.
 */
class HudTest extends HeadlessTest {

    private Game game;

    @BeforeEach
    void startMatch() {
        game = Matches.start(BeansLists.getInstance().heroBeanList.get(0), null, (short) 5);
    }

    @Test
    void aBigHitIsDrawnOpaqueDuringItsExtraHalfSecond() {
        // A CRITICAL number of 100 is added at the player's position.
        Game.getGameGUI().getDamageList().add(100, Game.player.getPosition().x, Game.player.getPosition().y, NumberList.TYPE.CRITICAL);

        // A real SpriteBatch is opened and closed around the render. The assertion reads the
        // shared big damage font's alpha after rendering, where 1 means fully opaque.
        SpriteBatch batch = new SpriteBatch();
        batch.begin();
        Game.getGameGUI().getDamageList().render(batch);
        batch.end();
        batch.dispose();

        assertEquals(1f, Ressources.INSTANCE.bigFontDamage.getColor().a);
    }

    @Test
    void aPassiveAddedAfterARemovalGetsASlotOfItsOwn() {
        PassiveDisplayer displayer = new PassiveDisplayer();
        Passive first = passive("Thorns");
        Passive second = passive("Haste");
        Passive third = passive("Greed");

        // Adding two passives, removing the first and then adding a third is the order in which
        // the third must still not share the second's vertical position.
        displayer.addPassive(first);
        displayer.addPassive(second);
        displayer.removePassive(first);
        displayer.addPassive(third);

        assertNotEquals(displayer.buttons.get(second).getY(), displayer.buttons.get(third).getY());
    }

    @Test
    void theFontsOfARebuiltHudAreReleasedWithTheMatch() {
        BitmapFont before = pauseFont();
        // generateGUI rebuilds the widgets, so before and after come from the old and the new
        // pause label.
        Game.getGameGUI().generateGUI();
        BitmapFont after = pauseFont();

        game.dispose();

        // A texture handle of 0 after disposal shows that the font texture of both the old and the
        // rebuilt HUD was released.
        assertEquals(0, before.getRegion().getTexture().getTextureObjectHandle());
        assertEquals(0, after.getRegion().getTexture().getTextureObjectHandle());
    }

    private static BitmapFont pauseFont() {
        // All labels under the stage root are searched for the text "Pause"; if there is none, the
        // search fails with an AssertionError.
        for (Label label : Matches.find(Game.getGameGUI().stage.getRoot(), Label.class, new Array<Label>())) {
            if (label.getText().toString().equals("Pause")) {
                return label.getStyle().font;
            }
        }
        throw new AssertionError("no pause label");
    }

    private static Passive passive(String name) {
        // A minimal Passive that returns only a name and a description derived from it, enough for
        // the displayer to build a button.
        return new Passive() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getDescription() {
                return name + " description";
            }
        };
    }
}
