/*
 * Shows a one-page prompt asking whether to send anonymous usage data. It has a Yes/No select box
 * bound to Save.shareData, an Exit button that saves and quits, and a Next button that leads to
 * the main menu. setIngame toggles Next and, when present, the benchmark button, so the screen can
 * also serve in game. The inherited header is replaced by the title label placed near the top.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

public class OptionDataVeteran extends AbstractMenu {

    private Button next;
    private Button benchmark;

    private boolean ingame = false;

    public OptionDataVeteran(final MainState mainState) {
        // The title spans the full width with centred text, 50 pixels below the top edge.
        Label titleLabel = new Label("Usage Data", skin, "big");
        titleLabel.setAlignment(Align.center);
        titleLabel.setWidth(Global.width);
        titleLabel.setPosition(0, Global.height - 50);
        stage.addActor(titleLabel);

        Label text = new Label("Hi,\n\n This update adds a feature that allows you to send anonymous Starrows data. " +
                "Would you like to enable it? \n\n " +
                "Statistics such as most picked-up heroes, most hero wins, most structures bought or map pick rate will be sent.\n\n" +
                " You can always disable or enable this feature through the Option menu.", skin);
        text.setWrap(true);
        table.add(text).width(Global.width - 100);
        table.row().spaceTop(30);

        Label shareDataLabel = new Label("Send anonymous Starrows usage data :", skin);
        table.add(shareDataLabel);
        table.row().spaceTop(10);
        // Item order matters: index 0 is Yes, and the listener maps only index 0 to shareData =
        // true; No at index 1 gives false.
        final SelectBox<String> shareDataSelect = new SelectBox<String>(skin);
        shareDataSelect.setItems("Yes", "No");
        shareDataSelect.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();

                Save.getInstance().shareData = shareDataSelect.getSelectedIndex() == 0;
            }
        });
        // Starts the box on Yes; Save.shareData is written only through the listener above.
        shareDataSelect.setSelectedIndex(0);
        table.add(shareDataSelect).size(Global.width / 2, Global.height / 23).spaceBottom(30);
        table.row();

        Button back = new Button(skin, "bottom-left");
        back.add("Exit");
        // With a width of 480, Exit spans -10 to 160 and Next spans 250 to 500, both dipping 10
        // pixels below the screen.
        back.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
        back.setPosition(-10, -10);
        back.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                // Persists Save, including any shareData choice, before the application quits.
                Save.getInstance().save();
                Gdx.app.exit();
            }
        });
        stage.addActor(back);

        next = new Button(skin, "bottom-right");
        next.setSize(Global.width / 2 + 10, Global.height / 13 + 10);
        next.setPosition(Global.width / 2 + 10, -10);
        next.add("Next");
        next.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();

                mainState.setScreen(MainState.STATE.MENU);
            }
        });
        stage.addActor(next);

        createMenuFooter();
    }

    /**
     * Hides Next when ingame is true and shows it otherwise. A benchmark button, when set, is
     * shown only outside the game and only on desktop or WebGL.
     */
    public void setIngame(boolean ingame) {
        next.setVisible(!ingame);

        if (benchmark != null) {
            benchmark.setVisible(!ingame && (Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.WebGL));
        }

        this.ingame = ingame;
    }

    /**
     * Overrides the header hook with an empty body; this screen's heading is the Usage Data label
     * that the constructor places 50 pixels below the top.
     */
    @Override protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {
        // No header
    }
}
