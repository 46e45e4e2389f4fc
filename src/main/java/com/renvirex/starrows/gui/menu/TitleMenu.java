/*
 * Shows one logo image centred on the stage. An image larger than the screen in either dimension
 * is shrunk in that dimension alone, so its aspect ratio can change.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.Global;

// Logo menu
public class TitleMenu extends AbstractMenu {

    public TitleMenu(final MainState mainState, Skin skin, final TextureRegion image) {
        final Image logo = new Image(image);

        if (logo.getWidth() > Global.width) {
            logo.setWidth(Gdx.graphics.getWidth());
        }
        if (logo.getHeight() > Global.height) {
            logo.setHeight(Gdx.graphics.getHeight());
        }

        // Centring uses the possibly reduced size; a 400 by 200 logo on an 800 by 600 stage is
        // placed at (200, 200).
        logo.setPosition(stage.getWidth() / 2 - logo.getWidth() / 2,
                stage.getHeight() / 2 - logo.getHeight() / 2);
        stage.addActor(logo);
    }
}
