/*
 * Builds the options screen: a centred title, a table of setting controls and three buttons along
 * the bottom. Each control starts from the value held by Save.getInstance(). Its change listener
 * writes the player's new choice straight back into that object. Back and Benchmark call save()
 * before switching screens. The ingame flag, set through setIngame, decides whether Back returns
 * to the main menu or resumes a paused game. It also hides Credits and Benchmark while in game.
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
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

// Options menu
public class Options extends AbstractMenu {
    /**
     * Chooses Back's destination. False, the default, returns to the main menu and true resumes
     * the game; setIngame changes it.
     */
    private boolean ingame = false;

    /**
     * Credits and Benchmark are kept as fields so that setIngame can hide or show them after
     * construction.
     */
    private Button about;

    private Button benchmark;

    public Options(final MainState mainState) {
        // The title is built here because this class leaves createMenuHeader empty.
        Label titleLabel = new Label("Options", skin, "big");
        titleLabel.setAlignment(Align.center);
        titleLabel.setWidth(Global.width);
        titleLabel.setPosition(0, Global.height - Const.MENU_TITLE_PADDING);
        stage.addActor(titleLabel);

        int space;
        // Short screens get tighter rows: a height of 480 gives 5 pixels above each section, while
        // 720 gives 30.
        if (Global.height < 600) {
            space = 5;
        } else {
            space = 30;
        }
        table.row().spaceTop(space);
        Label graphLab = new Label("Graphics:", skin);
        table.add(graphLab);
        table.row();
        final SelectBox<String> graphics = new SelectBox<>(skin);
        graphics.setItems("Low", "High (recommended)", "Very High (slower)");
        graphics.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only this listener guards against a missing sound manager; the slider and button
                // listeners below call it directly.
                if (Game.getSoundManager() != null) {
                    Game.getSoundManager().playButtonSound();
                }
                // The item index maps to the enum: 0 is Low, 1 is High and 2 is Very High; any
                // other index leaves the setting as it was.
                switch (graphics.getSelectedIndex()) {
                    case 0:
                        Save.getInstance().graphics = Save.Graphics.LOW;
                        break;
                    case 1:
                        Save.getInstance().graphics = Save.Graphics.HIGH;
                        break;
                    case 2:
                        Save.getInstance().graphics = Save.Graphics.VERY_HIGH;
                        break;
                }
            }
        });

        // The stored level's ordinal is used as the item index, so the item order above must match
        // the declaration order of Save.Graphics. The listener is already attached, so under
        // libGDX's default programmatic change events this call runs it once and writes the same
        // level back.
        graphics.setSelectedIndex(Save.getInstance().graphics.ordinal());
        // Half the screen wide and a 23rd of it high; a 900 by 690 screen gives a 450 by 30 box.
        table.add(graphics).size(Global.width / 2, Global.height / 23)
                .spaceBottom(30);

        table.row();
        table.row().spaceTop(space);
        final Label musLab = new Label("Music volume: "
                + Save.getInstance().getMusicVolume() + "%", skin);
        table.add(musLab);
        table.row();
        // Ranges from 0 to 100 in steps of 10, matching the percent shown in the label.
        final Slider musicSlider = new Slider(0, 100, 10, false, skin);
        // The value is set before the listener is added, so loading it plays no sound and writes
        // nothing.
        musicSlider.setValue(Save.getInstance().getMusicVolume());
        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // The slider's float is truncated to an int. The label then reads the volume back
                // from Save rather than from the slider, so a slider at 70 shows "Music volume:
                // 70%" only if setMusicVolume kept 70.
                Save.getInstance().setMusicVolume(
                        (int) musicSlider.getValue());

                musLab.setText("Music volume: "
                        + Save.getInstance().getMusicVolume() + "%");
            }
        });
        table.add(musicSlider);

        table.row().spaceTop(space);
        final Label soundLab = new Label("Sound effects volume: "
                + Save.getInstance().soundVolume + "%", skin);
        table.add(soundLab);
        table.row();
        final Slider soundEffects = new Slider(0, 100, 10, false, skin);
        soundEffects.setValue(Save.getInstance().soundVolume);
        soundEffects.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // Unlike music, the effects volume is a plain field written directly, with no
                // setter between the slider and Save.
                Save.getInstance().soundVolume = (int) soundEffects.getValue();
                soundLab.setText("Sound effects volume: "
                        + Save.getInstance().soundVolume + "%");
            }
        });
        table.add(soundEffects);

        table.row();
        table.row().spaceTop(space);
        table.add(new Label("Enable Hero auto attack:", skin));
        table.row();

        final SelectBox<String> autoattack = new SelectBox<>(skin);
        autoattack.setItems("No", "Yes");
        autoattack.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // "No" at index 0 stores false and "Yes" at index 1 stores true.
                switch (autoattack.getSelectedIndex()) {
                    case 0:
                        Save.getInstance().enableAutoAttack = false;
                        break;
                    case 1:
                        Save.getInstance().enableAutoAttack = true;
                        break;
                }
            }
        });
        // The listener is attached first, so this call runs it once with the saved flag and stores
        // the same value again.
        autoattack.setSelectedIndex(Save.getInstance().enableAutoAttack ? 1 : 0);
        table.add(autoattack).size(Global.width / 2, Global.height / 23);

        table.row().spaceTop(space);
        table.add(new Label("Display FPS counter:", skin));
        table.row();

        final SelectBox<String> fps = new SelectBox<>(skin);
        fps.setItems("No", "Yes");
        fps.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                switch (fps.getSelectedIndex()) {
                    case 0:
                        Save.getInstance().showFPS = false;
                        break;
                    case 1:
                        Save.getInstance().showFPS = true;
                        break;
                }
            }
        });
        // The FPS box follows the same pattern: listener first, then the loaded flag selects "No"
        // or "Yes".
        fps.setSelectedIndex(Save.getInstance().showFPS ? 1 : 0);
        table.add(fps).size(Global.width / 2, Global.height / 23);

        // The vibration row exists only on Android; on other platforms enableVibration is neither
        // shown nor changed here.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            table.row().spaceTop(space);
            final Label vbrLab = new Label("Vibrations:", skin);
            table.add(vbrLab);
            table.row();
            final SelectBox<String> vibration = new SelectBox<>(skin);
            vibration.setItems("Enabled", "Disabled");
            // The order is reversed compared with the No/Yes boxes: index 0, "Enabled", means
            // true. The index is set before the listener is attached, so loading writes nothing.
            vibration.setSelectedIndex(Save.getInstance().enableVibration ? 0 : 1);
            vibration.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    switch (vibration.getSelectedIndex()) {
                        case 0:
                            Save.getInstance().enableVibration = true;
                            break;
                        case 1:
                            Save.getInstance().enableVibration = false;
                            break;
                    }
                }
            });
            table.add(vibration).size(Global.width / 2, Global.height / 23);
        }

        table.row().spaceTop(space);
        // Only the flag is stored here; the label tells the player that the new position applies
        // after a restart.
        final Label skillBtnLab = new Label("Skill button position:\n(Needs restart)", skin);
        skillBtnLab.setAlignment(Align.center);
        table.add(skillBtnLab);
        table.row();
        final SelectBox<String> skillBtnBottomRight = new SelectBox<>(skin);
        skillBtnBottomRight.setItems("Bottom Right", "Top Left");
        // "Bottom Right" at index 0 means true and "Top Left" at index 1 means false; the index is
        // set before the listener exists.
        skillBtnBottomRight.setSelectedIndex(
                Save.getInstance().skillBtnBottomRight ? 0 : 1);
        skillBtnBottomRight.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                switch (skillBtnBottomRight.getSelectedIndex()) {
                    case 0:
                        Save.getInstance().skillBtnBottomRight = true;
                        break;
                    case 1:
                        Save.getInstance().skillBtnBottomRight = false;
                        break;
                }
            }
        });
        table.add(skillBtnBottomRight).size(Global.width / 2, Global.height / 23);

        Button back = new Button(skin, "bottom-left");
        back.add("Back");
        back.padBottom(11);
        // The buttons share one strip at y -10, so their bottoms hang off the screen. On a
        // 900-wide screen Back covers -10 to 290, Benchmark 290 to 610 and Credits 610 to 920.
        // Each is height/13+10 tall, for example 63 on a 690-high screen.
        back.setSize(Global.width / 3, (Global.height) / 13 + 10);
        back.setPosition(-10, -10);
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // Every setting changed on this screen is saved before either branch switches
                // screens.
                Save.getInstance().save();
                if (!ingame) {
                    mainState.setScreen(MainState.STATE.MENU);
                } else {
                    mainState.setScreen(MainState.STATE.INGAME_RE);
                    // Pause mode is set before togglePause so that the GUI resumes from a paused
                    // state.
                    Game.setPauseMode(true);
                    Game.getGameGUI().togglePause();
                }
            }
        });
        stage.addActor(back);

        benchmark = new Button(skin, "bottom-right");
        benchmark.add("Benchmark test");
        benchmark.padBottom(11);
        benchmark.setPosition(Global.width / 3 - 10, -10);
        benchmark.setSize(Global.width / 3 + 20, (Global.height) / 13 + 10);
        benchmark.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Menu music is stopped through MainState's sound manager, while the click sound
                // goes through Game's. The settings are saved before the benchmark screen opens.
                MainState.getSoundManager().stopAllMenuMusics();
                Game.getSoundManager().playButtonSound();
                Save.getInstance().save();
                mainState.setScreen(MainState.STATE.BENCHMARK);
            }
        });
        stage.addActor(benchmark);

        about = new Button(skin, "bottom-right");
        about.setSize(Global.width / 3 + 10, (Global.height) / 13 + 10);
        about.setPosition(2 * Global.width / 3 + 10, -10);
        about.add("Credits");
        about.padBottom(11);
        about.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();
                // Credits switches screens without calling save(), so changes stay only in the
                // Save object until a later save.
                mainState.setScreen(MainState.STATE.ABOUT);
            }
        });
        stage.addActor(about);
        createMenuFooter();
    }

    @Override
    protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {

    }

    /**
     * Hides Credits and Benchmark while in game and shows them otherwise. It also records the flag
     * that Back reads on its next click.
     */
    public void setIngame(boolean ingame) {
        about.setVisible(!ingame);
        if (benchmark != null)
            benchmark.setVisible(!ingame);
        this.ingame = ingame;
    }
}
