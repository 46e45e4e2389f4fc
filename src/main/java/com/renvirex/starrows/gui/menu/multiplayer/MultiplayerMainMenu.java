/*
 * Builds the online entry screen: a player-name field, two notices, and Back and Connect buttons
 * along the bottom. Each edit to the name field is written into the Save object and saved
 * immediately. createMenuHeader adds the "Online" title and a version label that pulses between
 * two colours. Back leads to the main menu and Connect leads to the lobby state.
 */
package com.renvirex.starrows.gui.menu.multiplayer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

public class MultiplayerMainMenu extends AbstractMenu {
    public MultiplayerMainMenu(final MainState mainState) {
        table.row();
        final Button back = new Button(skin, "bottom-left");
        back.add("Back");
        back.padBottom(11);
        back.setSize(Global.width / 3, (Global.height) / 13 + 10);
        // Back spans -10 to width/3-10, hanging 10 pixels off the bottom-left corner. It returns
        // to the main menu without a sound or a save.
        back.setPosition(-10, -10);
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mainState.setScreen(MainState.STATE.MENU);
            }
        });
        stage.addActor(back);
        final Button confirm = new Button(skin, "bottom-right");
        confirm.add("Connect");
        confirm.padBottom(11);
        // Connect starts at the screen's horizontal middle and is width/2+10 wide, so on a
        // 900-wide screen it covers 450 to 910.
        confirm.setSize(Global.width / 2 + 10, (Global.height) / 13 + 10);
        confirm.setPosition(Global.width / 2, -10);
        confirm.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // This listener reaches MainState through getInstance() rather than the mainState
                // passed to the constructor.
                MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_LOBBY);
            }
        });
        stage.addActor(confirm);

        final Table nameTable = new Table(skin);
        nameTable.add("Player name:");
        final TextField name = new TextField(Save.getInstance().name, skin);
        // Player names are capped at 60 characters.
        name.setMaxLength(60);
        name.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // This runs on every edit, so each keystroke updates the name and writes the save;
                // typing "abc" saves three times.
                Save.getInstance().name = name.getText();
                Save.getInstance().save();
            }
        });
        nameTable.row();
        nameTable.add(name);
        nameTable.setY(Global.height - Global.height / 13);

        table.row();
        // The name table sits in an expanding cell of the shared table, so it can take spare
        // space.
        table.add(nameTable).expand();
        table.row();
        Label label = new Label(
                "Please note that multiplayer mode requires an Internet connection and might be unstable.",
                skin);
        label.setWrap(true);
        label.setAlignment(Align.center);
        // Giving the wrapped label the full screen width makes it break the notice into lines at
        // the screen edge.
        table.add(label).width(Global.width);
        table.row().expand();
        table.row();
        Label label2 = new Label(
                "Gaming experience may change during online play.",
                skin);
        label2.setWrap(true);
        label2.setAlignment(Align.center);
        table.add(label2).spaceTop(20).width(Global.width);
        table.row().expand();

        // Two empty expanding rows take up the space left below the notices.
        table.add().expand().row();
        table.add().expand().row();
        createMenuFooter();
    }

    @Override
    protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {
        Label titleLabel = new Label("Online", skin, "big");
        titleLabel.setAlignment(Align.center);
        titleLabel.setWidth(Global.width);
        titleLabel.setPosition(0, Global.height - Const.MENU_TITLE_PADDING);
        stage.addActor(titleLabel);
        // The trailing empty string adds nothing to the text.
        String subText = "Version " + Const.ROUNDED_VERSION + "";
        Label version = new Label(subText, skin);
        version.setAlignment(Align.center);
        // The colour moves from LOGO_COLOR to white and back, two seconds each way, repeating
        // forever.
        version.addAction(Actions.forever(Actions.sequence(Actions.color(LOGO_COLOR, 2),
                Actions.color(Color.WHITE, 2))));
        // The version label goes into the shared table, top-aligned with 50 pixels of padding
        // above it. Its place among the constructor's rows depends on when this hook is called.
        table.add(version).padTop(50).expand().top();
        table.row();
    }
}
