/*
 * Builds the main menu on the stage and table inherited from AbstractMenu. It has a centred column
 * of buttons, rebuilt by generateMenu, and fixed bottom buttons for options, website and exit.
 * When Save reports a version change, the constructor builds a changelog dialog once and clears
 * the flag. It shows that dialog only after every bottom button is on the stage, so the dialog is
 * added last. Each show() rebuilds the column, so the resume button follows whether a save file
 * exists, and then disposes the static Client.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

public class MainMenu extends AbstractMenu {

    private MainState mainState;
    /**
     * Set only while a changelog dialog has been built and its Ok button not yet clicked; the
     * constructor checks it at the end to decide whether to show the dialog.
     */
    private Dialog dialog;
    private TextureRegion wifiRegion ;

    public MainMenu(final MainState mainState) {
        this.mainState = mainState;
        wifiRegion = Ressources.INSTANCE.wifiRegion;

        createMenuFooter();

        if (Save.getInstance().versionChange) {
            Label changesLabel = new Label(Gdx.files.internal("last_changelog.txt").readString(), skin);
            changesLabel.setWrap(true);
            ScrollPane changelog = new ScrollPane(changesLabel);
            dialog = new Dialog("Last update changelog", skin);
            // Sized from the stage, so the dialog is as wide as the stage minus 10 pixels and
            // leaves 300 pixels of its height uncovered.
            dialog.setBounds(10, 10, stage.getWidth() - 10, stage.getHeight() - 300);
            dialog.setMovable(false);
            dialog.getContentTable().add(changelog).width(stage.getWidth() - 100).height(stage.getHeight() - 300);

            Button validate = new Button(skin);
            validate.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Only drops the reference; closing is left to the dialog, which handles
                    // buttons registered through setObject below.
                    dialog = null;
                }
            });
            validate.add("Ok");
            // Registering the button with a null result object makes it one of the dialog's own
            // buttons, so a click goes through the dialog's result-and-hide handling.
            dialog.setObject(validate, null);
            dialog.getButtonTable().add(validate).width(Global.width / 2).height(Global.height / 13);
            // Cleared as soon as the dialog is built, so the changelog is prepared at most once
            // for this version change.
            Save.getInstance().versionChange = false;
        }

        // Also run from show(); generateMenu clears the table first, so the second call does not
        // stack duplicate rows.
        generateMenu();

        //Options
        final Button options = new Button(skin, "bottom-right");
        options.padBottom(11);
        // The bottom buttons tile the width, overhanging both edges and dipping 10 pixels below
        // the screen. With a width of 480, Exit spans -10 to 150, Website 150 to 330 and Options
        // 330 to 500, and padBottom(11) keeps each label above the hidden strip.
        options.setPosition(Global.width - Global.width / 3 + 10, -10);
        options.setSize(Global.width / 3 + 10, Global.height / 13 + 10);
        options.add("Options");
        options.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();

                mainState.setScreen(MainState.STATE.OPTIONS);
            }
        });
        stage.addActor(options);

        final Button website = new Button(skin, "bottom-right");
        website.add("Website");
        website.padBottom(11);
        website.setPosition(Global.width / 3 - 10, -10);
        website.setSize(Global.width / 3 + 20, Global.height / 13 + 10);
        website.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI("https://game.example");
            }
        });
        stage.addActor(website);
        // Exit is built on every backend except WebGL, where the left slot stays empty.
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            Button back = new Button(skin, "bottom-left");
            back.add("Exit");
            back.padBottom(11);
            back.setSize(Global.width / 3, Global.height / 13 + 10);
            back.setPosition(-10, -10);
            back.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    // Persists Save before the application quits.
                    Save.getInstance().save();
                    Gdx.app.exit();
                }
            });
            stage.addActor(back);
        }

        // Shown last, so the dialog is the final actor added to the stage and draws above the
        // bottom buttons.
        if (dialog != null) {
            dialog.show(stage);
        }
    }

    /**
     * Rebuilds the centred column: the header, New Game, Resume last game (only when the local
     * save file exists), Online, and then an expanding spacer. Each button is half the screen
     * width and a thirteenth of its height, for example 240 by 60 on a 480 by 780 screen.
     */
    private void generateMenu() {
        table.clear();

        createMenuHeader(skin, logoRegion);

        Button start = new Button(skin);
        start.add("New Game");
        start.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();

                Save.getInstance().save();
                mainState.setScreen(MainState.STATE.MAP_SELECTION);
            }
        });
        table.add(start).size(Global.width / 2, Global.height / 13).spaceBottom(60);
        table.row();

        // Checked on every rebuild, so the resume button appears once a save file has been written
        // locally.
        if (Gdx.files.local(Const.SAVE_FILE).exists()) {
            Button load = new Button(skin);
            load.add("Resume last game");
            load.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    // Menu music is stopped only on this path, before Save loads the stored game
                    // and the loading game state is entered.
                    Game.getSoundManager().stopAllMenuMusics();
                    Game.getSoundManager().playButtonSound();

                    Save.getInstance().load();
                    mainState.setScreen(MainState.STATE.INGAME_LOAD);
                }
            });
            table.add(load).size(Global.width / 2, Global.height / 13).spaceBottom(60);
            table.row();
        }

        final Button multiplayer = new Button(skin);
        multiplayer.add(new Image(wifiRegion));
        // When actionResolver.isRecent() is false, the button is disabled and tinted red, so it
        // stays visible but a click does not fire its listener.
        multiplayer.setDisabled(!MainState.actionResolver.isRecent());
        if (!MainState.actionResolver.isRecent()) {
            multiplayer.setColor(Color.RED);
        }
        multiplayer.add(" Online");
        multiplayer.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();

                Save.getInstance().save();
                mainState.setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU);
            }
        });
        table.add(multiplayer).size(Global.width / 2, Global.height / 13).spaceBottom(60);
        table.row();

        // An empty cell that expands and aligns to the top takes up the leftover space, keeping
        // the buttons packed under the header.
        table.add().spaceBottom(30).expand().top();
    }

    @Override public void show() {
        super.show();
        generateMenu();
        // Runs on every show after the rebuild, so returning here from any screen disposes the
        // static Client.
        Client.dispose();
    }

    /**
     * Shifts each background soldier image outward by 100 or 200 pixels, the plain ones left and
     * the mirrored ones right, then queues a moveBy of the same amount back. Each image ends where
     * it started, for example backgroundSoldierImage goes from x to x - 200 and back over 0.9 s.
     */
    public void firstLaunch() {
        backgroundSoldierImageUp.setX(backgroundSoldierImageUp.getX() - 100);
        backgroundSoldierImage.setX(backgroundSoldierImage.getX() - 200);
        backgroundSoldierImageMirrorUpFar.setX(backgroundSoldierImageMirrorUpFar.getX() + 100);
        backgroundSoldierImageMirrorUp.setX(backgroundSoldierImageMirrorUp.getX() + 100);
        backgroundSoldierImageMirror.setX(backgroundSoldierImageMirror.getX() + 200);
        backgroundSoldierImageUpFar.setX(backgroundSoldierImageUpFar.getX() - 100);

        backgroundSoldierImageUpFar.addAction(Actions.moveBy(100, 0, .3f));
        backgroundSoldierImageUp.addAction(Actions.moveBy(100, 0, .55f));
        backgroundSoldierImage.addAction(Actions.moveBy(200, 0, .9f));
        backgroundSoldierImageMirrorUpFar.addAction(Actions.moveBy(-100, 0, .3f));
        backgroundSoldierImageMirrorUp.addAction(Actions.moveBy(-100, 0, .5f));
        backgroundSoldierImageMirror.addAction(Actions.moveBy(-200, 0, .9f));
    }

    public Stage getStage() {
        return stage;
    }
}
