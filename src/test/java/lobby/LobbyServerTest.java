package lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryonet.Listener;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.multiplayer.MultiplayerServerList;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.multiplayer.Room;
import com.renvirex.starrows.multiplayer.SharedNetwork;
import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.menu.ConnectionInformation;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.utils.Save;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game's own Client against the stand-in on 127.0.0.1 and its real ports. The lobby screen is
 * replaced by a recorder of the room lists the Client hands it, the render thread by a queue that
 * is dropped after each test, and a second player by a bare KryoNet client.
 */
class LobbyServerTest extends HeadlessTest {

    private static final String HOST = "127.0.0.1";
    private static final BlockingQueue<FullRoomPacket> lists = new LinkedBlockingQueue<>();

    /**
     * Built without its constructor, so it needs no skin: it keeps what the Client's network
     * thread hands the lobby screen.
     */
    public static class ListRecorder extends MultiplayerServerList {
        public ListRecorder() {
            super(null);
        }

        @Override
        public void updateListe(FullRoomPacket fullRoomPacket, int ping) {
            lists.add(fullRoomPacket);
        }

        @Override
        public void addChatMessage(String responseMessage, String[] playersInChat) {
        }
    }

    private LobbyServer server;
    private Application app;
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private com.esotericsoftware.kryonet.Client other;
    private final BlockingQueue<Object> otherReceived = new LinkedBlockingQueue<>();

    @BeforeEach
    void start() throws Exception {
        lists.clear();
        Save.getInstance();
        app = Gdx.app;
        // runnables meant for menus that do not exist here are kept from the shared application
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("postRunnable")) {
                        return null;
                    }
                    try {
                        return method.invoke(app, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        MainState state = new MainState(null, null);
        state.multiplayerServerList = new ObjenesisStd().newInstance(ListRecorder.class);
        setMainState(state);
        server = new LobbyServer();
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        // The server goes first: a KryoNet client closed from this thread while its own thread
        // still answers a packet can deadlock, while one that sees the server leave closes itself.
        server.stop();
        for (int i = 0; i < 50 && Client.getInstance().client != null && Client.getInstance().client.isConnected(); i++) {
            Thread.sleep(20);
        }
        if (Client.getInstance().client != null) {
            Client.getInstance().client.stop();
        }
        if (other != null) {
            other.stop();
        }
        setMainState(null);
        Gdx.app = app;
    }

    private static void setMainState(MainState state) throws ReflectiveOperationException {
        Field instance = MainState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, state);
    }

    /**
     * The game's Client joins the lobby the way the lobby screen does and returns its first room
     * list; later packets go to received.
     */
    private FullRoomPacket joinLobby() throws Exception {
        Client.getInstance().joinServer(null, HOST);
        Client.getInstance().client.addListener(recorder(received));
        return next(lists);
    }

    /**
     * A second player on a bare KryoNet client, accepted in the lobby.
     */
    private void otherJoinsLobby(String name) throws Exception {
        other = new com.esotericsoftware.kryonet.Client();
        SharedNetwork.register(other);
        other.addListener(recorder(otherReceived));
        other.start();
        other.connect(5000, HOST, SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
        other.sendTCP(new ConnectionInformation(6.8f, name));
        assertEquals(ConnectionInformation.RESPONSE.OK, next(otherReceived, ConnectionInformation.class).response);
    }

    private static Listener recorder(BlockingQueue<Object> queue) {
        return new Listener() {
            @Override
            public void received(com.esotericsoftware.kryonet.Connection connection, Object object) {
                queue.add(object);
            }
        };
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T object = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull(object, "nothing received within 5 s");
        return object;
    }

    /**
     * The next object of that type, skipping the others (keep-alives, chat, room lists).
     */
    private static <T> T next(BlockingQueue<Object> queue, Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Object object; (object = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.isInstance(object)) {
                return type.cast(object);
            }
        }
        return fail("no " + type.getSimpleName() + " within 5 s");
    }

    /**
     * Two open slots, ids 0 and 1, as the map selection makes them for a two-player map.
     */
    private static Room room(String title, String hostName, String password) {
        TeamPacket[] teams = new TeamPacket[2];
        for (int i = 0; i < teams.length; i++) {
            teams[i] = new TeamPacket();
            teams[i].id = i;
            teams[i].alliance = i + 1;
            teams[i].type = Team.TYPE.OPEN;
        }
        return new Room(title, hostName, password, (short) 0, 2, teams);
    }

    @Test
    void handshakeFillsTheRoomList() throws Exception {
        otherJoinsLobby("Alice");
        other.sendTCP(room("Alice's room", "Alice", "secret"));
        next(otherReceived, Room.class);

        FullRoomPacket list = joinLobby();

        assertEquals(2, list.nbPlayers);
        assertEquals(1, list.rooms.length);
        Room entry = list.rooms[0];
        assertEquals("Alice's room", entry.title);
        assertEquals(1, entry.nbConnections);
        assertEquals(2, entry.maxConnections);
        assertNotNull(entry.s_uuid);
        // the list only tells that a password is needed
        assertTrue(entry.hasPassword());
        assertFalse(entry.password.equals("secret"));
    }

    @Test
    void hostingBringsTheRoomBack() throws Exception {
        assertEquals(0, joinLobby().rooms.length);

        Client.getInstance().sendNewHost(room("My room", Save.getInstance().name, ""));

        Room room = next(received, Room.class);
        assertNotNull(room.s_uuid);
        assertEquals(1, room.nbConnections);
        assertEquals(1, room.playersInRoom.size());
        PlayerInRoomBean host = room.playersInRoom.get(0);
        assertEquals(Client.getInstance().client.getID(), host.id);
        // the host holds the first slot and counts as ready, so it can start the game
        assertEquals(0, host.teamId);
        assertTrue(host.isReady);

        Client.getInstance().sendPing();
        Room entry = next(lists).rooms[0];
        assertEquals(room.s_uuid, entry.s_uuid);
        assertFalse(entry.hasPassword());
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        otherJoinsLobby("Alice");
        other.sendTCP(room("Alice's room", "Alice", "secret"));
        next(otherReceived, Room.class);
        Room entry = joinLobby().rooms[0];

        Client.getInstance().sendLobbyJoinRoomPacket(entry, true, "wrong");

        JoinRoomPacket refusal = next(received, JoinRoomPacket.class);
        assertFalse(refusal.joining);
        assertEquals("wrong password.", refusal.reason);
        // the room list that ends the client's wait comes with the refusal
        assertEquals(1, next(lists).rooms[0].nbConnections);

        Client.getInstance().sendLobbyJoinRoomPacket(entry, true, "secret");

        Room room = next(received, Room.class);
        assertEquals(2, room.playersInRoom.size());
        assertEquals(-1, room.playersInRoom.get(1).teamId);
        assertTrue(next(received, JoinRoomPacket.class).joining);
        JoinRoomPacket joined = next(otherReceived, JoinRoomPacket.class);
        assertTrue(joined.joining);
        assertEquals(Save.getInstance().name, joined.playerName);
    }

    @Test
    void fullRoomIsRefusedWithoutReason() throws Exception {
        otherJoinsLobby("Alice");
        Room full = room("Alice's room", "Alice", null);
        full.maxConnections = 1;
        other.sendTCP(full);
        next(otherReceived, Room.class);
        Room entry = joinLobby().rooms[0];

        Client.getInstance().sendLobbyJoinRoomPacket(entry, true, null);

        JoinRoomPacket refusal = next(received, JoinRoomPacket.class);
        assertFalse(refusal.joining);
        assertNull(refusal.reason);
    }
}
