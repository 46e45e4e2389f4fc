/*
 * Declares a menu whose constructor receives an atlas, the main state and a skin but adds no
 * actors, and whose header hook is empty.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renvirex.starrows.MainState;

public class PerksMainSelectionMenu extends AbstractMenu {
    public PerksMainSelectionMenu(TextureAtlas atlas, final MainState mainState,
                                  final Skin skin) {
    }

    @Override
    protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {

    }
}
