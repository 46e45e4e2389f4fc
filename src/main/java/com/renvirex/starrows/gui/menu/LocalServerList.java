/*
 * Looks for a server on the local network and offers to join it. Each show plays music and calls
 * generateTable, which clears the list and posts a runnable that asks Client for one server
 * address. A found address is listed with a Join button, which connects and moves to the client
 * player list. When the search adds nothing, a message explains that the devices must share a
 * network.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Utils;

import java.io.IOException;
import java.net.InetAddress;

public class LocalServerList extends AbstractMenu {
	boolean isHost;
	Table serverList;
	MainState mainState;

	public LocalServerList(final MainState mainState) {
		this.mainState = mainState;
		// Screens under 600 pixels tall get 5 pixels of spacing instead of 30.
		int space;
		if (Global.height < 600)
			space = 5;
		else
			space = 30;
		table.row().spaceTop(space);
		serverList = new Table(skin);
		table.add(serverList).row();
		table.row();
		table.add().expand();

		Button back = new Button(skin);
		back.add("Back");
		back.setSize(Global.width / 3, Global.height / 13);
		back.setPosition(0, 0);
		back.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mainState
						.setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_LOBBY);
			}
		});

		stage.addActor(back);
		createMenuFooter();

	}

	@Override
	public void show() {
		super.show();
		MainState.getSoundManager().playHeroSelectionMusic();
		generateTable();
	}

	public void toggleHost(boolean isHost) {
		this.isHost = isHost;
	}

	public void generateTable() {
		toggleLoading("Searching for servers");
		serverList.clear();
		// The search runs later, in a runnable posted to the application loop, so the changes to
		// serverList happen on the thread that draws the stage.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					final InetAddress adr = Client.getInstance()
							.discoverServer();
					toggleLoading(null);
					// A null address means no server answered, so nothing is added here.
					if (adr != null) {
						serverList.add(adr.toString()).row();

						Button join = new Button(skin);
						join.add("Join");
						join.addListener(new ChangeListener() {

							@Override
							public void changed(ChangeEvent event, Actor actor) {
								try {
									// On success the screen changes; on IOException an error
									// dialog is shown and the player stays on this screen.
									Client.getInstance().joinServer(adr);
									mainState
									.setScreen(MainState.STATE.MULTIPLAYER_LIST_CLIENT);
								} catch (IOException e) {
									Utils.createErrorDialog(
											LocalServerList.this, "Error",
											"Could not connect :"
													+ e.getMessage(), stage,
											skin);
									e.printStackTrace();
								}
							}
						});
						serverList.add(join);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs both after a null result and after an IOException, adding the message
					// only when the list is still empty.
					if (serverList.getChildren().size == 0) {
						Label err = new Label(
								"No servers were found.\n\nTo play this mode, you need to be connected on the same network with multiple devices (for example via the same WiFi router) ",
								skin);
						err.setWrap(true);
						serverList.add(err).width(Global.width - 30);
					}

				}
			}
		});
	}

}
