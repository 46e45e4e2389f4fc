/*
 * Builds the multiplayer room lobby screen: a table of team slots, a chat send bar above a
 * scrolling chat log, and Back, Ready, Start and Hero Selection buttons pinned to the bottom of
 * the stage. The widgets sit in static fields so that static methods, callable from network code,
 * can update them, and most of those methods wrap their changes in Gdx.app.postRunnable so they
 * run on the render thread. refreshTeamList rebuilds the slot table from the MainState teams and
 * the Client's current room, and for the host it also decides whether Start is enabled. The
 * constructor must run before any static updater, because the static widget fields are null until
 * it does.
 */
package com.renvirex.starrows.gui.menu.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Server;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Utils;

public class MultiplayerRoomLobby extends AbstractMenu {
	/**
	 * Set by toggleHost and read by refreshTeamList, which only updates the Start button when this
	 * is true.
	 */
	public static boolean isHost = false;

	private static Table playerListTable;
	private static ScrollPane scrollPaneChat;
	private static Label chat;
	private static CheckBox ready;
	private static Button confirm;

	@Override
	protected void generateLogo() {
		Image logo = new Image(logoRegion);
		// The logo is drawn at half its natural width and height.
		table.add(logo).size(logo.getWidth() / 2, logo.getHeight() / 2);
	}

	public MultiplayerRoomLobby(final MainState mainState) {
		playerListTable = new Table(skin);
		table.add(playerListTable).width(Global.width - 40).row();
		table.row().spaceTop(35);

		Table messageTable = createChatSendBarTable(skin);
		table.add(messageTable).width(Global.width - 40).row();
		chat = new Label("", skin);
		chat.setWrap(true);
		scrollPaneChat = new ScrollPane(chat);
		table.add(scrollPaneChat).width(stage.getWidth() / 1.25f).height(Global.height / 2.4f).row();

		// An empty expanding cell takes the spare height, pushing the rows above it toward the top
		// of the screen.
		table.add().expand(); // filler

		// Back and the three buttons below are placed at absolute positions on the stage rather
		// than in the table, so the table layout does not move them.
		Button back = new Button(skin);
		back.add("Back");
		back.setSize(Global.width / 3, Global.height / 13);
		back.setPosition(0, 0);
		back.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The client connection is disposed before the screen switches back to the main
				// menu.
				Client.dispose();
				mainState.setScreen(MainState.STATE.MENU);
			}
		});
		stage.addActor(back);

		ready = new CheckBox("Ready", skin);
		// Ready shares the spot above Hero Selection with Start (three pixels higher), and
		// toggleHost shows only one of the two.
		ready.setPosition(Global.width / 2, Global.height / 13 + 3);
		ready.setSize(Global.width / 2, Global.height / 13);
		ready.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Client.getInstance().sendReady(ready.isChecked());
			}
		});
		stage.addActor(ready);

		confirm = new Button(skin);
		confirm.add("Start the game");
		confirm.setSize(Global.width / 2, Global.height / 13);
		confirm.setPosition(Global.width / 2, Global.height / 13);
		confirm.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.getSoundManager().playButtonSound();
				Server.getInstance().sendGameStart();
			}
		});
		// Start begins disabled and red; only refreshTeamList, on the host, can enable it.
		confirm.setDisabled(true);
		confirm.setColor(Color.RED);
		stage.addActor(confirm);
		
		Button hero = new Button(skin);
		Label heroLabel = new Label("Hero Selection", skin);
		hero.add(heroLabel);
		hero.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.getSoundManager().playButtonSound();
				mainState.setScreen(MainState.STATE.HERO_SELECTION_ONLINE);
			}
		});
		hero.setSize(Global.width / 2, Global.height / 13);
		hero.setPosition(Global.width / 2, 0);
		stage.addActor(hero);

		createMenuFooter();
	}

	/**
	 * Enter or Return in the field and a click on Send both send the text, untrimmed, only if it
	 * is not blank after trimming, and then clear the field even when nothing was sent. Enter also
	 * hides the on-screen keyboard.
	 */
	public static Table createChatSendBarTable(Skin skin) {
		Table messageTable = new Table(skin);
		messageTable.add("Message:");
		final TextField messageField = new TextField("", skin);
		messageField.setMaxLength(500);
		messageField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char key) {
				if (key == '\n' || key == '\r') {
					textField.getOnscreenKeyboard().show(false);
					if (!textField.getText().trim().equals("")) {
						Client.getInstance().sendChatMessage(messageField.getText());
					}
					textField.setText("");
				}
			}
		});
		TextButton sendBtn = new TextButton("Send", skin);
		sendBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (!messageField.getText().trim().equals("")) {
					Client.getInstance().sendChatMessage(messageField.getText());
				}
				messageField.setText("");
			}
		});
		messageTable.add(messageField).prefWidth(500);
		messageTable.add(sendBtn);
		return messageTable;
	}

	/**
	 * A host sees Start and not Ready; any other player sees Ready and not Start.
	 */
	public void toggleHost(boolean isHost) {
		MultiplayerRoomLobby.isHost = isHost;
		ready.setVisible(!isHost);
		confirm.setVisible(isHost);
	}

	/**
	 * Every entry ends with a blank line. When the log holds more than two characters, its last
	 * two (the previous entry's closing "\n\n") are cut before the new entry is added, so
	 * "\nA\n\n" plus B becomes "\nA\n<date> - B\n\n". Adjacent entries are then split by one
	 * newline and the log always ends with "\n\n".
	 */
	public static void addLine(final String line) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (chat.getText().length() > 2) {
					chat.setText(
							chat.getText().subSequence(0, chat.getText().length() - 2) + "\n" + Utils.getDate() + " - " + line + "\n\n");
				} else {
					chat.setText(chat.getText() + "\n" + Utils.getDate() + " - " + line + "\n\n");
				}
				// Scrolls the log down so that the newest entry is in view.
				scrollPaneChat.setScrollPercentY(100);
			}
		});

	}

	/**
	 * Posts the switch to the multiplayer error screen to the render thread.
	 */
	public static void connectionError() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				MainState.getInstance().setScreen(MainState.STATE.MULTIPLAYER_MAIN_MENU_ERROR);
			}
		});
	}

	public static void clearChat() {
		chat.setText("");
	}

	private static Label centeredLabel(String text) {
		Label res = new Label(text, Ressources.INSTANCE.skin);
		res.setAlignment(Align.center);
		return res;
	}

	/**
	 * Each rebuild writes a five-column header (18% of the screen width each), then one row per
	 * team, followed by the spectator line.
	 */
	public static void refreshTeamList() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				playerListTable.clear();
				playerListTable.add(centeredLabel("Player")).width(Global.width * 0.18f);
				playerListTable.add(centeredLabel("Hero")).width(Global.width * 0.18f);
				playerListTable.add(centeredLabel("Team")).width(Global.width * 0.18f);
				playerListTable.add(centeredLabel("Pos.")).width(Global.width * 0.18f);
				playerListTable.add(centeredLabel("Status")).width(Global.width * 0.18f);
				playerListTable.row();

				for (Team team : MainState.getInstance().getTeams()) {
					// A null result means no player holds this team's slot, so the team's type
					// picks the first cell instead.
					PlayerInRoomBean pirb = Client.getInstance().currentRoom.getTeamPlayer(team.id);

					if (pirb != null) {
						playerListTable.add(new Label(pirb.name, Ressources.INSTANCE.skin));
					} else {

						switch (team.getType()) {
						case AI:
							Label ai = new Label("AI", Ressources.INSTANCE.skin);
							ai.setColor(Color.YELLOW);
							playerListTable.add(ai);
							break;
						case OPEN:
							TextButton joinTeam = new TextButton("Open Slot", Ressources.INSTANCE.skin);
							joinTeam.addListener(new ChangeListener() {
								@Override
								public void changed(ChangeEvent event, Actor actor) {
									// The button only asks the server for the slot; the table
									// changes when a later refresh sees the new room state.
									Client.getInstance().sendLobbyJoinTeamPacket(team.id);
								}
							});
							playerListTable.add(joinTeam);
							break;
						case CLOSED:
							playerListTable.add(new Label("Closed", Ressources.INSTANCE.skin));
							break;
						}
					}

					String commanderString;

					// Unoccupied Open and Closed slots show "-", while AI slots and occupied slots
					// show the commander role.
					if ((team.getType() == Team.TYPE.OPEN || team.getType() == Team.TYPE.CLOSED) && pirb == null) {
						commanderString = "-";
					} else {
						commanderString = String.valueOf(team.commanderBean.getRole());
					}

					playerListTable.add(new Label(commanderString, Ressources.INSTANCE.skin));
					// The alliance goes under the "Team" header and the team id under "Pos.".
					playerListTable.add(new Label(String.valueOf(team.alliance), Ressources.INSTANCE.skin));
					playerListTable.add(new Label(String.valueOf(team.id), Ressources.INSTANCE.skin));

					// The status cell is added only for occupied slots, so other rows have four
					// cells.
					if (pirb != null) {

						if (pirb.isReady) {
							Label label = new Label("Ready", Ressources.INSTANCE.skin);
							label.setColor(Color.GREEN);
							playerListTable.add(label);
						} else {
							Label label = new Label("Not ready", Ressources.INSTANCE.skin);
							label.setColor(Color.RED);
							playerListTable.add(label);
						}

					}

					playerListTable.row();
				}

				Array<PlayerInRoomBean> spectators = getSpectators();
				if (spectators.size > 0) {
					// Players who have no team yet are listed on one line spanning four columns.
					playerListTable.add(new Label("Need to join: " + spectators.toString(", "), Ressources.INSTANCE.skin)).colspan(4);
				}

				if (isHost) {
					// Start is enabled only with at least two players, all ready, and nobody
					// without a team. For example, two ready players give a white, enabled button,
					// but three ready players with one at team -1 leave it red and disabled.
					boolean everyoneIsReady = Client.getInstance().currentRoom.playersInRoom.size() > 1;
					for (PlayerInRoomBean pirb : Client.getInstance().currentRoom.playersInRoom) {
						if (!pirb.isReady) {
							everyoneIsReady = false;
							break;
						}
					}
					everyoneIsReady &= spectators.size == 0;
					confirm.setDisabled(!everyoneIsReady);

					if (everyoneIsReady) {
						confirm.setColor(Color.WHITE);
					} else {
						confirm.setColor(Color.RED);
					}
				}
			}
		});
	}

	/**
	 * A teamId of -1 marks a player in the room who has not joined a team.
	 */
	private static Array<PlayerInRoomBean> getSpectators() {
		Array<PlayerInRoomBean> res = new Array<PlayerInRoomBean>();
		for (PlayerInRoomBean pirb : Client.getInstance().currentRoom.playersInRoom) {
			if (pirb.teamId == -1) {
				res.add(pirb);
			}
		}
		return res;
	}

	@Override
	public void show() {
		super.show();
		// If the box was checked, unchecking it fires its change listener, which sends a not-ready
		// state to the server.
		ready.setChecked(false);
		refreshTeamList();
	}
}
