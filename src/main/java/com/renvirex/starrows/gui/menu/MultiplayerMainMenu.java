/*
 * Builds the local multiplayer entry screen: a label for the connected network, a name field, Host
 * and Join buttons, and a Back button. The name field is static, and Join and Back copy its text
 * into Save and save it. Each show() plays the hero-selection music and fills the network label
 * from actionResolver, opening an error dialog when no network name comes back. Back restores menu
 * music, returns to the main menu and disposes Server and Client.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public class MultiplayerMainMenu extends AbstractMenu {

    /**
     * Static and reassigned by every constructor call, so it holds the field of the most recently
     * built screen.
     */
    public static TextField name;

    /**
     * Filled in by show() rather than the constructor, so it reflects the network at the moment
     * the screen appears.
     */
    private Label wifiName = new Label("", skin);

    public MultiplayerMainMenu(final MainState mainState) {
        int space;
        // Screens under 600 pixels tall get 5-pixel gaps instead of 30.
        if (Global.height < 600)
            space = 5;
        else
            space = 30;

        table.row();
        table.add("Connected to");
        table.row();
        table.add(wifiName);
        table.row().spaceTop(space);

        // This local table shadows the static field, which is why the text field is reached as
        // MultiplayerMainMenu.name.
        Table name = new Table(skin);
        name.add("Name:");
        // Prefilled with the name stored in Save.
        MultiplayerMainMenu.name = new TextField(Save.getInstance().name, skin);
        name.add(MultiplayerMainMenu.name);
        table.add(name).spaceBottom(space).row();

        Table choice = new Table(skin);
        Button host = new Button(skin);
        host.add("Host");
        host.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
            }
        });

        Button join = new Button(skin);
        join.add("Join");
        join.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                Game.getSoundManager().playButtonSound();

                mainState.setScreen(MainState.STATE.LOCAL_SERVER_LIST_CLIENT);
                Save.getInstance().name = MultiplayerMainMenu.name.getText();
                Save.getInstance().save();
            }
        });

        // Both buttons are squares a quarter of the screen width wide, for example 120 by 120 on a
        // 480-wide screen.
        choice.add(host).size(Global.width / 4, Global.width / 4).spaceRight(space);
        choice.add(join).size(Global.width / 4, Global.width / 4);
        choice.pack();
        table.add(choice).center();
        table.row();

        // The expanding empty cell pushes the rows above toward the top.
        table.add().expand();

        Button back = new Button(skin, "bottom-left");
        back.add("Back");
        back.setSize(Global.width / 3, Global.height / 13 + 10);
        back.setPosition(-10, -10);
        back.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                MainState.getSoundManager().stopAllMenuMusics();
                MainState.getSoundManager().playMenuMusic();
                Save.getInstance().name = MultiplayerMainMenu.name.getText();
                Save.getInstance().save();
                mainState.setScreen(MainState.STATE.MENU);
                // Server and Client are disposed after the switch back to the menu screen.
                Server.dispose();
                Client.dispose();
            }
        });
        stage.addActor(back);

        createMenuFooter();
    }

    @Override public void show() {
        super.show();
        MainState.getSoundManager().playHeroSelectionMusic();

        String wifiName = MainState.actionResolver.getWifiName();
        // A null and an empty name are both treated as no network.
        if (wifiName == null || wifiName.equals("")) {
            wifiName = "No network detected";

            addError("No local network has been detected.\n" +
                    "To play this mode, you need to be connected on the same network with multiple devices (for example via the same WiFi router)");
        }
        // The local variable shadows the label field, so this. is needed to reach the label.
        this.wifiName.setText(wifiName);
    }

    public void addError(String error) {
        Utils.createErrorDialog(this, "Error", error, stage, skin);
    }
}
