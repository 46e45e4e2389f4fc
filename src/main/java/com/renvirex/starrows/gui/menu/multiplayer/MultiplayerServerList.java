/*
 * Builds the multiplayer lobby screen: a scrollable list of joinable rooms, a chat log beside the
 * list of players in chat, an info label, and Exit, Host, Join and Refresh buttons, all placed at
 * absolute positions computed from Global.width and Global.height. Showing the screen connects the
 * Client singleton to the lobby server. The network callbacks (updateListe, displayJoinError,
 * denyJoin, addChatMessage) hand their UI work to the render thread through Gdx.app.postRunnable,
 * because scene2d actors must be changed there. Hosting stores a room name and password in
 * HostInfo and moves to map selection. Joining sends a join packet and sets joining, which
 * denyJoin clears again.
 */
package com.renvirex.starrows.gui.menu.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.gui.menu.BlackBackgroundActor;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Room;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

import java.io.IOException;

public class MultiplayerServerList extends AbstractMenu {
	
	/**
	 *  Liste des rooms dispos pour rejoindre
	 */
	private List<Room> roomList;

	/**
	 * Names of the players currently in chat, rebuilt whenever addChatMessage receives a non-null
	 * player array.
	 */
	private VerticalGroup playerList;
	/**
	 *  Boutton de jointure de room
	 */
	private Button join;
	/**
	 * Accumulated chat log text; show() empties it and addChatMessage appends to it.
	 */
	private Label chat;
	/**
	 *  Est en train de rejoindre une room ?
	 */
	public boolean joining = false;
	/**
	 *  Ping du joueur
	 */
	public long ping;
	/**
	 *  Le nombre de joueurs connectés
	 */
	public int nbPlayersConnected;
	/**
	 *  Label d'informations
	 */
	public Label infos;

	/**
	 * Kept as a field so addChatMessage can relayout it and scroll it after appending a line.
	 */
	private final ScrollPane chatPane;

	/**
	 * Dimming overlay shared by the host and join windows; it is brought to the front before a
	 * window, so it lies between the menu and that window.
	 */
	private BlackBackgroundActor bba = new BlackBackgroundActor();
	private Label name;
	/**
	 *  Ecran de la liste des rooms multijoueur
	 *
	 * @param mainState l'état principal du jeu
	 */
	public MultiplayerServerList(final MainState mainState) {
		// Hidden and added first, so it starts below every other actor until a window raises it.
		bba.hide();
		stage.addActor(bba);
		int space = 30;
		// On screens shorter than 600 pixels, the top spacing shrinks from 30 to 5.
		if (Global.height < 600) {
			space = 5;
		}

		table.row().spaceTop(space);

		roomList = new List<Room>(skin, "markup");

		ScrollPane roomListScrollPane = new ScrollPane(roomList, Ressources.INSTANCE.skin);
		roomListScrollPane.setScrollingDisabled(true, false);
		roomListScrollPane.setFadeScrollBars(false);
		roomListScrollPane.setX(Global.width * 0.05f);
		// Starts two bar heights (Global.height / 13) above the bottom, just above the Refresh
		// button. For a height of 780: Join covers 0 to 60, Refresh covers 60 to 120, and the list
		// starts at 120.
		roomListScrollPane.setY(Global.height / 13 * 2);
		roomListScrollPane.setWidth(Global.width * 0.9f);
		roomListScrollPane.setHeight(Global.height * 0.35f);
		stage.addActor(roomListScrollPane);

		/*********PLAYER LIST**********/
		playerList = new VerticalGroup();
		playerList.left();
		// Players pane on the left quarter, above the middle; its scrollbars stay visible and it
		// scrolls only vertically.
		ScrollPane chatPlayersPane = new ScrollPane(playerList, Ressources.INSTANCE.skin);
		chatPlayersPane.setScrollingDisabled(true, false);
		chatPlayersPane.setFadeScrollBars(false);
		chatPlayersPane.setX(Global.width * 0.05f);
		chatPlayersPane.setY(Global.height * 0.5f + 20);
		chatPlayersPane.setWidth(Global.width * 0.25f);
		chatPlayersPane.setHeight(Global.height * 0.28f);
		stage.addActor(chatPlayersPane);

		Label playerListTitle = new Label("In chat:", skin);
		playerListTitle.setX(chatPlayersPane.getX());
		playerListTitle.setY(chatPlayersPane.getY() + chatPlayersPane.getHeight() + 3);
		stage.addActor(playerListTitle);
		/*********************************/
		/************CHAT*****************/

		chat = new Label("", skin, "default-markup");
		chat.setWrap(true);
		chat.setAlignment(Align.topLeft);
		chatPane = new ScrollPane(chat);
		chatPane.setScrollingDisabled(true, false);
		chatPane.setFadeScrollBars(false);
		// The chat fills the space from 10 px right of the players pane to 10 px short of the
		// right edge.
		chatPane.setX(chatPlayersPane.getX() + chatPlayersPane.getWidth() + 10);
		chatPane.setY(Global.height * 0.5f + 70);
		chatPane.setWidth(Global.width - chatPane.getX() - 10);
		chatPane.setHeight(Global.height * 0.25f);

		stage.addActor(chatPane);

		// The send bar is built by MultiplayerRoomLobby and sits 25 px below the chat pane, at the
		// same width.
		Table chatBarTable = MultiplayerRoomLobby.createChatSendBarTable(skin);

		chatBarTable.setPosition(chatPane.getX(), chatPane.getY() - 25);
		chatBarTable.setWidth(chatPane.getWidth());

		stage.addActor(chatBarTable);

		/*****************************/

		infos = new Label(getLabelInfo(), Ressources.INSTANCE.skin);
		infos.setWrap(true);
		infos.setWidth(Global.width);
		infos.setY(Global.height - 100);
		infos.setAlignment(Align.center);
		stage.addActor(infos);

		// An empty expanding row takes up the table's remaining space; every widget here is
		// positioned absolutely on the stage instead.
		table.row();
		table.add().expand();

		/**
		 * Bouton de retour
		 */
		Button back = new Button(skin, "bottom-left");
		back.add("Exit");
		back.padBottom(11);
		back.setSize(Global.width / 3, Global.height / 13 + 10);
		// The negative offset pushes the button's outer edges off screen; Host and Join use the
		// same -10 Y.
		back.setPosition(-10, -10);

		back.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The client connection is disposed before leaving, then the menu music replaces
				// the lobby music.
				Client.dispose();
				mainState.setScreen(MainState.STATE.MENU);
				MainState.getSoundManager().stopAllMenuMusics();
				MainState.getSoundManager().playMenuMusic();
			}
		});

		stage.addActor(back);

		/**
		 * Bouton créer une partie
		 */

		final TextField hostName = new TextField("", skin);
		hostName.setMaxLength(60);

		final TextField passwordCode = new TextField("", skin);
		passwordCode.setPasswordCharacter('*');
		passwordCode.setPasswordMode(true);

		final TextField passwordJoinCode = new TextField("", skin);
		passwordJoinCode.setPasswordCharacter('*');
		passwordJoinCode.setPasswordMode(true);

		// WINDOW DE CREATION DE SALON ///////////////////////////////
		final Window hostOptions = new Window("Hosting options", skin);
		// Modal, so input goes only to this window while it is shown.
		hostOptions.setModal(true);
		hostOptions.setMovable(false);

		hostOptions.add().spaceBottom(15).row();

		hostOptions.add("Room's name:").row();
		hostOptions.add(hostName).row();
		hostOptions.add("Password:").spaceTop(15).row();
		hostOptions.add("(Leave blank to host a public game)", "small").row();
		hostOptions.add(passwordCode).row();

		Table buttonsTable = new Table();
		Button cancel = new TextButton("Cancel", skin);
		Button create = new TextButton("Create", skin);

		buttonsTable.add(cancel).height(50).width(cancel.getWidth() + 30);
		buttonsTable.add(create).height(50).width(create.getWidth() + 30)
				.spaceLeft(30);
		hostOptions.add(buttonsTable).space(25);

		hostOptions.setVisible(false);
		// pack() sizes the window to its content first; the height it yields centres the window
		// vertically, while the width is then overridden to 80% and shifted 10% for horizontal
		// centring.
		hostOptions.pack();

		hostOptions.setY((int) (Global.height / 2 - hostOptions.getHeight() / 2));
		hostOptions.setWidth((int) (Global.width * 0.8f));
		hostOptions.setX((int) (Global.width * 0.1f));

		cancel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Fields are not cleared; the Host button refills the room name each time it opens
				// the window.
				hostOptions.setVisible(false);
				bba.setVisible(false);
			}
		});

		create.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// HostInfo carries these values to the map selection screen; the window's label
				// says a blank password means a public game.
				HostInfo.getInstance().roomName = hostName.getText();
				HostInfo.getInstance().roomPassword = passwordCode.getText();

				mainState.setScreen(MainState.STATE.MULTIPLAYER_HOST_MAP_SELECTION);
				// Only the password is cleared after it is copied, so it is not shown again the
				// next time the window opens.
				passwordCode.setText("");
				hostOptions.setVisible(false);
				bba.setVisible(false);
			}
		});

		stage.addActor(hostOptions);
		///////////////////////////////////////////////////////////

		// WINDOW POUR JOIN //

		final Window joinOptions = new Window("Join", skin);
		joinOptions.setModal(true);
		joinOptions.setMovable(false);
				joinOptions.add("This game requires a password.").spaceBottom(15).row();
				joinOptions.add("Password:").spaceTop(15).row();
				joinOptions.add(passwordJoinCode).row();

		Table buttonsTableJoin = new Table();
		Button cancelJoin = new TextButton("Cancel", skin);
		Button confirmJoin = new TextButton("Join", skin);

		buttonsTableJoin.add(cancelJoin).height(50).width(cancelJoin.getWidth() + 30);
		buttonsTableJoin.add(confirmJoin).height(50).width(confirmJoin.getWidth() + 30)
				.spaceLeft(30);
		joinOptions.add(buttonsTableJoin).space(25);

		joinOptions.setVisible(false);
		joinOptions.pack();

		joinOptions.setY((int) (Global.height / 2 - joinOptions.getHeight() / 2));
		joinOptions.setWidth((int) (Global.width * 0.8f));
		joinOptions.setX((int) (Global.width * 0.1f));

		cancelJoin.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				joinOptions.setVisible(false);
				passwordJoinCode.setText("");
				bba.setVisible(false);
			}
		});

		confirmJoin.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// Joins the room selected in the list with the typed password, then clears the
				// field and shows the loading overlay.
				Client.getInstance().sendLobbyJoinRoomPacket(roomList.getSelected(), true, passwordJoinCode.getText());
				passwordJoinCode.setText("");
				toggleLoading("Connecting to the room");
				joining = true;
				joinOptions.setVisible(false);
				passwordJoinCode.setText("");
				bba.setVisible(false);
			}
		});

		stage.addActor(joinOptions);

		///////////////////

		Button host = new Button(skin);
		host.padBottom(11);
		host.add("Host");
		host.setSize(Global.width / 3 + 20, Global.height / 13 + 10);
		host.setPosition(Global.width / 3 - 10, -10);

		host.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Order matters: the overlay is raised first and the window last, so the window
				// ends up above the overlay.
				hostOptions.setVisible(true);
				bba.toFront();
				bba.show();
				hostOptions.toFront();
				// Resets the default name on every opening, discarding any earlier edit.
				hostName.setText(Save.getInstance().name + "'s room");
			}
		});

		stage.addActor(host);

		join = new Button(skin, "bottom-right");

		join.padBottom(11);
		join.add("Join");
		join.setSize(Global.width / 3, Global.height / 13 + 10);
		join.setPosition(Global.width / 1.5f + 10, -10);
		join.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Room r = roomList.getSelected();
				// No room selected (e.g. the list is still empty)
				if (r == null) {
					return;
				}

				// Rooms with a password open the password window; others are joined at once with a
				// null password.
				if (r.hasPassword()) {
					bba.toFront();
					bba.show();
					joinOptions.toFront();
					joinOptions.setVisible(true);
				} else {
					Client.getInstance()
							.sendLobbyJoinRoomPacket(roomList.getSelected(), true, null);

					toggleLoading("Connecting to the room");
					joining = true;
				}
			}
		});

		stage.addActor(join);

		Button refresh = new Button(skin);
		refresh.add("Refresh");
		refresh.setSize(Global.width / 3, Global.height / 13);
		// Placed directly on top of the Join button, which shares its X.
		refresh.setPosition(Global.width / 1.5f + 10, join.getY() + join.getHeight());
		refresh.padRight(11);

		refresh.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Refresh only sends a ping; the room list and info text change only when
				// updateListe is called with a new FullRoomPacket.
				Client.getInstance().sendPing();
			}
		});

		stage.addActor(refresh);

		// [CYAN]...[] is label markup that colours the player's name; show() rebuilds this text in
		// case the saved name changed.
		name = new Label("Connected as [CYAN]" + Save.getInstance().name + "[]", skin, "default-markup");
		name.setAlignment(Align.center);
		name.setX(0);
		name.setY(Global.height - Global.height / 13);
		name.setWidth(Global.width);
		name.setHeight(Global.height / 13);


		stage.addActor(name);

		createMenuFooter();
	}

	@Override
	public void show() {

		// The base show() runs before this screen resets its own state.
		super.show();

		chat.setText("");
		name.setText("Connected as [CYAN]"+Save.getInstance().name+"[]");
		
		// Stores a timestamp, not a latency, so getLabelInfo() drops it and shows no
		// latency line until updateListe() supplies a measured ping.
		ping = System.currentTimeMillis();

		infos.setText(getLabelInfo());
		MainState.getSoundManager().playHeroSelectionMusic();

		// The loading overlay covers the screen while joinServer connects to the host in the
		// starrows.lobby.host property or its default; an IOException produces an error dialog
		// with its message.
		toggleLoading("Connecting to the lobby");
		try {
			Client.getInstance().joinServer(null, System.getProperty("starrows.lobby.host", "lobby.example"));
		} catch (IOException e) {
			e.printStackTrace();
			Utils.createErrorDialog(this, "Error", "Could not connect :" + e.getMessage(), stage, skin);
		}
	}

	/**
	 * Left empty, so this screen draws no header or logo.
	 */
	@Override
	protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {

	}
	
	/**
	 * Receives the room list, the connected player count and a measured ping; all updates run
	 * later on the render thread, and toggleLoading(null) hides the overlay.
	 */
	public void updateListe(final FullRoomPacket fullRoomPacket, final int ping){
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				MultiplayerServerList.this.ping = ping;
				MultiplayerServerList.this.nbPlayersConnected = fullRoomPacket.nbPlayers;
				roomList.setItems(fullRoomPacket.rooms);
				// With zero rooms, Join is disabled; a later packet with rooms enables it again.
				join.setDisabled(roomList.getItems().size == 0);
				toggleLoading(null);
				infos.setText(getLabelInfo());
			}
		});
	}

	/**
	 * Shows the error on the render thread, then disposes the Client connection.
	 */
	public void displayJoinError(final String error) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Utils.createErrorDialog(MultiplayerServerList.this, "Error", error, stage, skin);
				Client.dispose();
			}
		});
	}
	
	/**
	 * Clears joining and shows the server's reason, or a generic message when the packet has none.
	 */
	public void denyJoin(final JoinRoomPacket joinRoomPacket) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				joining = false;
				if(joinRoomPacket.reason!=null){
					Utils.createErrorDialog(MultiplayerServerList.this, "Error", "Could not connect : "+joinRoomPacket.reason, stage, skin);
				} else {
					Utils.createErrorDialog(MultiplayerServerList.this, "Error", "Could not connect : the room is full or has been disbanded.", stage, skin);
				}
			}
		});
	}

	/**
	 * Obtenir le label d'informations
	 * @return le texte des rooms, joueurs connectés et latence
	 */
	public String getLabelInfo() {
		
		// ping still holds a timestamp rather than a latency
		if(ping > 1000000){
			ping = 0;
		}
		
		String rooms = null;
		// Example: 3 rooms, 1 player and a ping of 42 give "There are 3 available rooms.", "1
		// player connected" and "Latency: 42ms"; with 0 players the text is "0 player connected",
		// since the plural needs a count above 1.
		int nbRoom = roomList.getItems().size;
		if (nbRoom == 0) {
			rooms = "There is no available room.";
		} else if (nbRoom == 1) {
			rooms = "There is one available room.";
		} else {
			rooms = "There are " + nbRoom + " available rooms.";
		}

		String res = rooms + "\n" + nbPlayersConnected + " player"
				+ (nbPlayersConnected > 1 ? "s" : "") + " connected";
		if (ping > 0) {
			res += "\nLatency: " + ping + "ms";
		}
		return res;

	}

	/**
	 * Either argument may be null: a null or empty message adds no line, and a null player array
	 * leaves the list unchanged.
	 */
	public void addChatMessage(final String responseMessage, final String[] playersInChat) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if(responseMessage!=null && !responseMessage.isEmpty()) {
					// Each line is prefixed with Utils.getDate() and ends with a newline, so lines
					// stack in arrival order.
					MultiplayerServerList.this.chat.setText(chat.getText() + Utils.getDate() + " - " + responseMessage + "\n");

					// Layout runs first so the pane knows the new text height before it scrolls to
					// the end and shows the newest line.
					MultiplayerServerList.this.chatPane.layout();
					MultiplayerServerList.this.chatPane.setScrollPercentY(100);
				}
				if(playersInChat!=null){
					// The list is replaced entirely, not merged, so it always matches the latest
					// array sent.
					playerList.clear();
					for (String playerStr : playersInChat) {
						Label player = new Label("- " + playerStr, skin);
						player.setAlignment(Align.left);
						playerList.addActor(player);
					}
				}
			}
		});

	}
}
