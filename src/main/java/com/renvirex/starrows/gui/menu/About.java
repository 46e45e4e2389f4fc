/*
 * Builds the credits screen on the shared menu base. The base constructor sets up the stage, the
 * background and a header whose logo this class draws at half size. A second table of credit
 * labels and logos sits in a scroll pane between the bottom button strip and that header. One
 * button plays a click sound and returns to the options screen.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.utils.Global;

public class About extends AbstractMenu {

    public About(final MainState mainState) {
        super();
        Image gamLogo = new Image(Ressources.INSTANCE.logo2);
        Image gdxLogo = new Image(Ressources.INSTANCE.libgdx);

        // Taking 20 off leaves a 10-pixel margin on each side, matching the scroll pane's x of 10;
        // every label column below uses this width so wrapped text stays centred.
        int width = Global.width - 20;
        // This local table hides the inherited header table; it holds only the scrolling credits,
        // while the inherited one keeps the logo and version.
        Table table = new Table(skin);

        table.row().spaceBottom(50.0f);
        Label centreArk = new Label("\n\nGame by Quillmark", skin, "big");
        centreArk.setAlignment(Align.center);
        table.add(centreArk).width(width);
        table.row();
        Label madeWithLibgdx = new Label("Made with", skin);
        madeWithLibgdx.setAlignment(Align.center);
        table.add(madeWithLibgdx).width(width);

        table.row().spaceTop(10f);
        table.add(gdxLogo).row();
        table.row().spaceTop(50f);

        String crd = "Graphics:\n\nClassic map tileset by Tarven & Morlix\nDesert map tileset by Orla Brenwick (AKA Plume)\nOriginal sprites from Charas-Project\nhttp://charas-project.net\n\n\nMusics:\n\nMain Menu \n \"To the Ends of the Earth\" \n by Jonas Velder \n\nClassic map theme \n by Ned Harrow \n\nSnowy map theme \n \"The Great Battle\" \n by Basile Marnay \n\nMap, Hero & Blessing selection screens \n \"Blackmoor Colossus\" (no vocals)\n by Owen Castell \n\nDesert map theme \n \"Heroic Demise\" (no choir) \n by Owen Castell \n\nVolcano map theme \n \"The Battle\" \n by Dario Fenwick \n\nThe Village map theme \n \"Dragon Fight\" \n by Lucien Vassot \n\nThe Final Battle (difficulty 10 theme) \n \"Posthumus Regnum\" \n by Basile Marnay \n\nThe True Final Battle (difficuly 11) theme \n \"Swords of Fire\" \n by Lucien Vassot \n\nThe Legendary Divine Archer theme \n \"Brave Soldiers\" \n by Igor Patsky \n\n\n\nChaos Mage Original Concept:\nRowan K.\nMiles T.\n\n\nBeta testers:\nBlueHeron\nRowan K.\nMiles T.\n\n\nSpecial thanks:\nTalvor\nGreenPearZ\nMira\nZeph\nAlonso\nEdmund\nVorpa\nGlitch\nV0xel\nBrindle\nTheo\nCaleb\nKestrel07\nCrimson Owl\nSilas\nRowan K.\nMiles T.\nSleepless Drifter\n... and YOU for playing!";
        Label creditLabel = new Label(crd, skin, "small");
        creditLabel.setAlignment(Align.center);
        creditLabel.setWrap(true);
        table.add(creditLabel).width(width);

        table.row().spaceTop(20f);
        table.add(gamLogo).row();

        table.row().spaceTop(20f);
        Label ogam = new Label("Made for #1GAM : \"One Game A Month\" \n (January 2013 Entry)", skin);
        ogam.setAlignment(Align.center);
        ogam.setWrap(true);
        table.add(ogam).width(width);


        ScrollPane sp = new ScrollPane(table);
        // The pane starts above the bottom button strip (height / 13) and ends below the half-size
        // logo plus 50 pixels; with a height of 800 and a 200-pixel logo region that is 800 - 61 -
        // 100 - 50 = 589, using integer division.
        sp.setSize(width, Global.height - Global.height / 13 - logoRegion.getRegionHeight() / 2 - 50);
        sp.setPosition(10, Global.height / 13);
        stage.addActor(sp);

        Button options = new Button(skin, "bottom-left");
        options.setSize(Gdx.graphics.getWidth() / 2, Global.height / 13);
        // Offsetting by -10 on both axes pushes the button's lower-left corner off screen, so only
        // its top and right edges show.
        options.setPosition(-10, -10);
        options.add("Back to options");
        options.padBottom(11);
        options.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                mainState.setScreen(MainState.STATE.OPTIONS);
            }
        });
        stage.addActor(options);

        // Base hook, empty in AbstractMenu.
        createMenuFooter();
    }

    /**
     * The base constructor calls this through createMenuHeader before this constructor's body
     * runs; unlike the base version it always halves the logo, which leaves more height for the
     * credits.
     */
    @Override
    protected void generateLogo() {
        Image logo = new Image(logoRegion);
        table.add(logo).size(logo.getWidth()/2, logo.getHeight() / 2);
    }

}
