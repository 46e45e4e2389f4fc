/*
 * Stand-in for the game's lobby server, written for local play and tests. The real lobby server is
 * a separate program that is not part of this code; this one does what multiplayer.Client and the
 * online menus expect of it and nothing more.
 *
 * Start it with   mvn -q compile exec:java -Dexec.mainClass=lobby.LobbyServer
 * and start the game with -Dstarrows.lobby.host=127.0.0.1 (or the stand-in's address).
 */
package lobby;

import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.Connection;
import com.renvirex.starrows.multiplayer.ConnectionStatus;
import com.renvirex.starrows.multiplayer.Room;
import com.renvirex.starrows.multiplayer.SharedNetwork;
import com.renvirex.starrows.multiplayer.packets.*;
import com.renvirex.starrows.multiplayer.packets.menu.ChatMessagePacket;
import com.renvirex.starrows.multiplayer.packets.menu.ConnectionInformation;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.utils.Const;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * KryoNet server on SharedNetwork.TCP_PORT/UDP_PORT holding the lobby's rooms. A connection is a
 * player once its ConnectionInformation is accepted; it is in the lobby while its room is null.
 */
public class LobbyServer {

    /**
     * Packets of a running game. The host applies them and re-sends what it receives
     * (Client.redispatchIfHost), so those of a non-host go to the host only and those of the host
     * to every other member: each is applied once on every client.
     */
    private static final Set<Class<?>> IN_GAME = Set.of(PositionDestinationPacket.class, DestinationPacket.class,
            StructurePacket.class, StructureCreationPacket.class, UnitCreationPacket.class, ChaseEntityPacket.class,
            DamagePacket.class, DeathPacket.class, CharmPacket.class, TeamLevelUpPacket.class, HealPacket.class,
            SetHpCurPacket.class, PositionDestinationPacketAI.class, RepairPacket.class,
            ActiveSkillActivationPacket.class, HeroLevelUpPacket.class, HeroGoldPacket.class, RespawnPacket.class,
            TeleportPacket.class, CircleBurstPacket.class, StopAutoMovePacket.class, ProjectilePacket.class);

    /**
     * Rooms waiting for players, by s_uuid. A room leaves the list when its game starts.
     */
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Server server;

    public LobbyServer() {
        server = new Server() {
            @Override
            protected com.esotericsoftware.kryonet.Connection newConnection() {
                return new Connection();
            }
        };
        SharedNetwork.register(server);
        server.addListener(new Listener() {
            @Override
            public void received(com.esotericsoftware.kryonet.Connection c, Object object) {
                LobbyServer.this.received((Connection) c, object);
            }

            @Override
            public void disconnected(com.esotericsoftware.kryonet.Connection c) {
                LobbyServer.this.disconnected((Connection) c);
            }
        });
    }

    public void start() throws IOException {
        server.start();
        server.bind(SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws IOException {
        new LobbyServer().start();
        System.out.println("Lobby stand-in listening on TCP " + SharedNetwork.TCP_PORT + ", UDP " + SharedNetwork.UDP_PORT);
    }

    private synchronized void received(Connection c, Object object) {
        Room room = c.room;
        if (object instanceof ConnectionInformation) {
            handshake(c, (ConnectionInformation) object);
        } else if (c.playerName == null) {
            return; // nothing counts before the handshake
        } else if (object instanceof PingPacket) {
            c.sendTCP(roomList());
        } else if (object instanceof ChatMessagePacket) {
            chat(c, (ChatMessagePacket) object);
        } else if (object instanceof Room && room == null) {
            createRoom(c, (Room) object);
        } else if (object instanceof JoinRoomPacket) {
            JoinRoomPacket request = (JoinRoomPacket) object;
            if (request.joining) {
                join(c, request);
            } else if (room != null && room.s_uuid.equals(request.roomId)) {
                // the Back button of the map selection may name a room the sender has already left
                leave(c);
            }
        } else if (room == null) {
            return;
        } else if (!room.gameStarted) {
            PlayerInRoomBean player = room.getPlayerById(c.getID());
            if (object instanceof JoinTeamPacket) {
                joinTeam(room, player, ((JoinTeamPacket) object).teamId);
            } else if (object instanceof Short) {
                player.playerBeanIndex = (Short) object;
                sendToRoom(room, room);
            } else if (object instanceof Boolean && !c.isHost) {
                // the host is always ready
                player.isReady = (Boolean) object;
                sendToRoom(room, room);
            } else if (object instanceof StartTheGamePacket && c.isHost) {
                room.gameStarted = true;
                rooms.remove(room.s_uuid);
                room.s_connections.forEach(member -> member.loaded = false);
                // the host too switches to the game only when this packet comes back
                sendToRoom(room, object);
            }
        } else if (object instanceof LoadedPacket) {
            c.loaded = true;
            sendLoadStatus(room);
        } else if (IN_GAME.contains(object.getClass())) {
            for (Connection member : room.s_connections) {
                if (c.isHost ? member != c : member.isHost) {
                    member.sendTCP(object);
                }
            }
        }
    }

    private synchronized void disconnected(Connection c) {
        boolean inLobby = c.room == null;
        leave(c);
        if (inLobby && c.playerName != null) {
            sendLobbyChat(null);
        }
    }

    /**
     * Answers the ConnectionInformation every client sends on connecting. An accepted client gets
     * the room list at once: it is what ends the client's "Connecting to the lobby" wait.
     */
    private void handshake(Connection c, ConnectionInformation info) {
        ConnectionInformation reply = new ConnectionInformation();
        if (info.version < Const.VERSION) {
            reply.response = ConnectionInformation.RESPONSE.BAD_VERSION;
            c.sendTCP(reply);
            return;
        }
        c.playerName = info.playerName;
        reply.response = ConnectionInformation.RESPONSE.OK;
        c.sendTCP(reply);
        c.sendTCP(roomList());
        sendLobbyChat(null);
    }

    /**
     * The open rooms with only what the list shows and the join needs: a protected room carries
     * "*" as its password, so the client asks for one, and the real one stays here.
     */
    private FullRoomPacket roomList() {
        Room[] list = rooms.values().stream().map(room -> {
            Room entry = new Room(room.title, room.hostname, room.hasPassword() ? "*" : null, room.mapBeanId,
                    room.maxConnections, null);
            entry.s_uuid = room.s_uuid;
            entry.nbConnections = room.nbConnections;
            return entry;
        }).toArray(Room[]::new);
        return new FullRoomPacket(list, (int) players().count());
    }

    /**
     * The lobby chat goes to the players outside rooms with their names, which rebuild the "In
     * chat" list; a null message only refreshes that list.
     */
    private void sendLobbyChat(String message) {
        ChatMessagePacket packet = new ChatMessagePacket(message);
        packet.global = true;
        packet.playerList = players().filter(p -> p.room == null).map(p -> p.playerName).toArray(String[]::new);
        players().filter(p -> p.room == null).forEach(p -> p.sendTCP(packet));
    }

    /**
     * Clients never show their own line, so it goes back to the sender too. In game the client
     * adds the names itself and finds the speaker's hero with heroId.
     */
    private void chat(Connection c, ChatMessagePacket in) {
        if (c.room == null) {
            sendLobbyChat(c.playerName + ": " + in.message);
            return;
        }
        ChatMessagePacket out = new ChatMessagePacket(in.ingame ? in.message : c.playerName + ": " + in.message);
        out.ingame = in.ingame;
        out.heroId = c.getID();
        sendToRoom(c.room, out);
    }

    /**
     * The host takes slot 0, the player's slot of the map selection, and is always ready. The
     * room sent back is what takes the host to its room lobby.
     */
    private void createRoom(Connection c, Room room) {
        room.s_uuid = UUID.randomUUID().toString();
        room.gameStarted = false;
        room.playersInRoom = new ArrayList<>();
        room.playersInRoom.add(new PlayerInRoomBean(c.getID(), c.playerName, true, (short) 0, room.teamPackets[0].id));
        enter(c, room);
        c.isHost = true;
        rooms.put(room.s_uuid, room);
        c.sendTCP(room);
        sendLobbyChat(null);
    }

    /**
     * A joiner enters without a slot (team -1). Members get the room before the accepted join,
     * which switches the joiner to its room lobby and tells the others who came.
     */
    private void join(Connection c, JoinRoomPacket request) {
        Room room = rooms.get(request.roomId);
        if (room == null || !room.canConnect(request.password)) {
            JoinRoomPacket refusal = new JoinRoomPacket(request.roomId, false, null);
            refusal.playerName = c.playerName;
            // with its own password a room refuses only when it is full
            refusal.reason = room != null && room.canConnect(room.password) ? "wrong password." : null;
            c.sendTCP(refusal);
            // only a room list ends the client's "Connecting to the room" wait
            c.sendTCP(roomList());
            return;
        }
        enter(c, room);
        room.playersInRoom.add(new PlayerInRoomBean(c.getID(), c.playerName, false, (short) 0, -1));
        sendToRoom(room, room);
        JoinRoomPacket joined = new JoinRoomPacket(room.s_uuid, true, null);
        joined.playerName = c.playerName;
        sendToRoom(room, joined);
        sendLobbyChat(null);
    }

    private void enter(Connection c, Room room) {
        room.s_connections.add(c);
        room.updateNbConnections();
        c.room = room;
    }

    /**
     * When the host goes the room is gone and its members are told so. A player leaving a running
     * game keeps its hero, and the others stop waiting for it if they were.
     */
    private void leave(Connection c) {
        Room room = c.room;
        if (room == null) {
            return;
        }
        c.room = null;
        room.s_connections.remove(c);
        room.updateNbConnections();
        room.playersInRoom.remove(room.getPlayerById(c.getID()));
        if (c.isHost) {
            c.isHost = false;
            rooms.remove(room.s_uuid);
            room.s_connections.forEach(member -> member.room = null);
            sendToRoom(room, new DisconnectErrorPacket());
        } else {
            sendToRoom(room, new ConnectionStatus(c.playerName, false));
            if (room.gameStarted) {
                sendLoadStatus(room);
            } else {
                sendToRoom(room, room);
            }
        }
    }

    /**
     * Only a free open slot can be taken; the old one is freed.
     */
    private void joinTeam(Room room, PlayerInRoomBean player, int teamId) {
        for (TeamPacket team : room.teamPackets) {
            if (team.id == teamId && team.type == Team.TYPE.OPEN && room.getTeamPlayer(teamId) == null) {
                player.teamId = teamId;
                sendToRoom(room, room);
                return;
            }
        }
    }

    /**
     * Clients wait after loading until start is true, and show the text meanwhile.
     */
    private void sendLoadStatus(Room room) {
        long loaded = room.s_connections.stream().filter(member -> member.loaded).count();
        int total = room.s_connections.size();
        sendToRoom(room, loaded == total ? new LoadedServerPacket("", true)
                : new LoadedServerPacket("Waiting for players " + loaded + "/" + total, false));
    }

    private static void sendToRoom(Room room, Object object) {
        room.s_connections.forEach(member -> member.sendTCP(object));
    }

    private Stream<Connection> players() {
        return Arrays.stream(server.getConnections()).map(c -> (Connection) c).filter(c -> c.playerName != null);
    }
}
