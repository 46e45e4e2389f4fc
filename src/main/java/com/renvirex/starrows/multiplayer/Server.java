/*
 * Hosts a KryoNet game server that relays player actions to every connected client, and keeps
 * per-player lobby state in ServerConnection objects. createServer builds the server so each new
 * connection is a ServerConnection, registers the shared Kryo classes, binds the shared ports and
 * installs a listener. The listener updates lobby fields and rebroadcasts the player list, and it
 * forwards in-game packets to everyone, some only after checks that touch game state on the libGDX
 * render thread. The send methods are called by game logic to broadcast authoritative events such
 * as damage, deaths and respawns. createServer must run before any send method or getConnections,
 * since they all use the server field it sets.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryonet.Listener;
import com.renvirex.starrows.Construction;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.gui.menu.MultiplayerMainMenu;
import com.renvirex.starrows.multiplayer.packets.ActiveSkillActivationPacket;
import com.renvirex.starrows.multiplayer.packets.ChaseEntityPacket;
import com.renvirex.starrows.multiplayer.packets.DamagePacket;
import com.renvirex.starrows.multiplayer.packets.DeathPacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.HealPacket;
import com.renvirex.starrows.multiplayer.packets.HeroGoldPacket;
import com.renvirex.starrows.multiplayer.packets.MapInfo;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacketAI;
import com.renvirex.starrows.multiplayer.packets.RespawnPacket;
import com.renvirex.starrows.multiplayer.packets.SetHpCurPacket;
import com.renvirex.starrows.multiplayer.packets.StopAutoMovePacket;
import com.renvirex.starrows.multiplayer.packets.StructureCreationPacket;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.multiplayer.packets.menu.ServerInfo;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;

import java.io.IOException;

public class Server {

    /**
     * Set by createServer and null until then; every send method and getConnections dereferences
     * it.
     */
    com.esotericsoftware.kryonet.Server server;

    private static Server instance;
    private Server() {}

    public static Client getInstance() {
        return Client.getInstance();
    }

    boolean isCreated = false;
    /**
     * True between a successful createServer and dispose.
     */
    public boolean exists() {
        return isCreated;
    }

    public void createServer() throws IOException {
        // Overriding newConnection makes KryoNet create a ServerConnection for every client, which
        // is why the listener and getConnections can cast each connection without checking.
        server = new com.esotericsoftware.kryonet.Server() {
            protected com.esotericsoftware.kryonet.Connection newConnection() {
                // By providing our own connection implementation, we can store per
                // connection state without a connection ID to state look up.
                ServerConnection connection = new ServerConnection();
                return connection;
            }
        };

        // Registration must happen before any traffic, and in the same order as on the client,
        // because Kryo gives class IDs in registration order.
        SharedNetwork.register(server);

        // Create an KryoNet server.
        server.start();
        // If a port is already taken this throws IOException out of createServer before the
        // listener is added or isCreated is set.
        server.bind(SharedNetwork.TCP_PORT, SharedNetwork.UDP_PORT);

        // Add a listener for receiving and sending data.
        server.addListener(new Listener() {
            public void connected(com.esotericsoftware.kryonet.Connection c) {
                ServerConnection connection = (ServerConnection) c;
                // Each client gets the host's name and the map info as soon as it connects, before
                // it sends anything.
                connection.sendTCP(new ServerInfo(MultiplayerMainMenu.name.getText()));
                connection.sendTCP(new MapInfo());
            }

            public void received(com.esotericsoftware.kryonet.Connection c, Object object) {
                ServerConnection connection = (ServerConnection) c;
                if (object instanceof PlayerInRoomBean) {
                    final PlayerInRoomBean pirb = (PlayerInRoomBean) object;
                    // A full lobby bean from a client sets all three per-connection fields at
                    // once; the id and the last field of the incoming bean are not stored.
                    connection.playerName = pirb.name;
                    connection.heroBeanIndex = pirb.playerBeanIndex;
                    connection.isReady = pirb.isReady;
                    // toArray yields a PlayerInRoomBean[] because the list is built with its
                    // element class, and that array type is registered with Kryo.
                    server.sendToAllTCP(getPlayerInRoomBeanList().toArray());
                    server.sendToAllExceptTCP(c.getID(), new ConnectionStatus(connection.playerName, true));
                } else if (object instanceof Short) {
                    short id = (short) object;
                    // A Short is a hero choice, accepted only as a valid index: with 5 heroes, 0
                    // to 4 are applied and broadcast, and 5 or -1 are dropped without a reply.
                    if (id > -1 && id < BeansLists.getInstance().heroBeanList.size) {
                        connection.heroBeanIndex = id;
                        server.sendToAllTCP(getPlayerInRoomBeanList().toArray());
                    }
                } else if (object instanceof Boolean) {
                    // A bare Boolean is the player's ready toggle.
                    boolean ready = (boolean) object;
                    connection.isReady = ready;
                    server.sendToAllTCP(getPlayerInRoomBeanList().toArray());
                } else if (object instanceof PositionDestinationPacket) {
                    final PositionDestinationPacket pdp = (PositionDestinationPacket) object;
                    // KryoNet calls listeners on its own network thread, so the hero lookup is
                    // posted to the libGDX render thread, where game entities are updated.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (Game.entityHandler != null) {
                                Hero h = Game.entityHandler.getHeroByID(pdp.id);
                                if (h != null) {
                                    // Relayed only when the hero id exists in the running game;
                                    // unknown ids are dropped.
                                    server.sendToAllTCP(pdp);
                                }
                            }
                        }
                    });
                } else if (object instanceof DestinationPacket) {
                    final DestinationPacket dp = (DestinationPacket) object;
                    // These two packet types are relayed once a game is running, with no further
                    // checks, and the check runs on the network thread.
                    if (Game.entityHandler != null) {
                        server.sendToAllTCP(dp);
                    }
                } else if (object instanceof StructurePacket) {
                    final StructurePacket packet = (StructurePacket) object;
                    if (Game.entityHandler != null) {
                        server.sendToAllTCP(packet);
                    }
                } else if (object instanceof StructureCreationPacket) {
                    final StructureCreationPacket packet = (StructureCreationPacket) object;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (Game.entityHandler != null) {
                                Structure s = packet.getStructure();
                                // getStructure can return null, and then the request is dropped.
                                if (s == null) {
                                    return;
                                }
                                // The structure is moved to the requested spot before the
                                // placement test, because canBuildHere checks the structure where
                                // it stands.
                                s.move(packet.position.x, packet.position.y);
                                // Structures of AI teams are relayed even where the placement test
                                // fails.
                                if (Construction.canBuildHere(s) || s.team.isAi()) {
                                    server.sendToAllTCP(packet);
                                }
                            }
                        }
                    });
                } else if (object instanceof ActiveSkillActivationPacket) {
                    final ActiveSkillActivationPacket packet = (ActiveSkillActivationPacket) object;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (Game.entityHandler != null) {
                                Hero h = SharedNetwork.getHeroFromID(packet.heroID);
                                // Activation is relayed only for an existing hero whose active
                                // skill is off cooldown, so clients do not replay a rejected cast.
                                if (h != null && !h.isActiveskillOnCooldown()) {
                                    server.sendToAllTCP(packet);
                                }
                            }
                        }
                    });
                } else if (object instanceof ChaseEntityPacket) {
                    final ChaseEntityPacket packet = (ChaseEntityPacket) object;
                    // Chase, stop and gold packets are broadcast unchanged; any other object type
                    // is ignored.
                    server.sendToAllTCP(packet);
                } else if (object instanceof StopAutoMovePacket) {
                    final StopAutoMovePacket packet = (StopAutoMovePacket) object;
                    server.sendToAllTCP(packet);
                } else if (object instanceof HeroGoldPacket) {
                    server.sendToAllTCP(object);
                }
            }

            public void disconnected(com.esotericsoftware.kryonet.Connection c) {
                ServerConnection connection = (ServerConnection) c;
                // The updated player list goes to all remaining clients, and the others get a
                // ConnectionStatus with false for the leaving player.
                server.sendToAllTCP(getPlayerInRoomBeanList().toArray());
                server.sendToAllExceptTCP(c.getID(), new ConnectionStatus(connection.playerName, false));

                super.disconnected(connection);
            }
        });

        isCreated = true;
        // The hosting process then joins its own server through the Client singleton.
        Client.getInstance().joinServer(null);
    }

    public void sendDestinationAI(com.renvirex.starrows.entity.Character character, Vector2 position, Vector2 destination) {
        server.sendToAllTCP(new PositionDestinationPacketAI(character.id, position, destination));
    }

    public void sendChasePacket(Entity owner, Entity chased) {
        // A character target is sent by its id, any other target by its index in the structure
        // list; the flag tells receivers which lookup to use.
        boolean targetIsCharacter = chased instanceof com.renvirex.starrows.entity.Character;
        int chasedId = 0;
        if (targetIsCharacter) {
            chasedId = ((com.renvirex.starrows.entity.Character) chased).id;
        } else {
            // Non-character targets must be Structures or the cast throws; getIDfromStructure
            // gives -1 when the structure is not in the list or no game is running.
            chasedId = SharedNetwork.getIDfromStructure((Structure) chased);
        }
        // owner must be a Character, since its id is read through a cast.
        server.sendToAllTCP(new ChaseEntityPacket(targetIsCharacter, ((com.renvirex.starrows.entity.Character) owner).id, chasedId,
                owner.getPosition(), chased.getPosition()));
    }

    public void sendActiveSkillActivation(Hero h) {
        server.sendToAllTCP(new ActiveSkillActivationPacket(h.id));
    }

    public void sendRespawnPacket(Hero h, float x, float y) {
        server.sendToAllTCP(new RespawnPacket(h.id, x, y));
    }

    public void sendHeal(com.renvirex.starrows.entity.Character owner, int value) {
        server.sendToAllTCP(new HealPacket(owner.id, value));
    }

    public void sendSetHpCur(com.renvirex.starrows.entity.Character owner, int value) {
        server.sendToAllTCP(new SetHpCurPacket(owner.id, value));
    }
    public void sendDeathPacket(com.renvirex.starrows.entity.Character owner, com.renvirex.starrows.entity.Character killer) {
        server.sendToAllTCP(new DeathPacket(owner.id, killer.id));
    }

    public void sendDamage(com.renvirex.starrows.entity.Character owner, Entity chased, int value, float angle, ProjectileFactory.TYPE projectileType) {
        // Targets are encoded as in sendChasePacket: a character id or a structure index, with a
        // flag saying which.
        boolean targetIsCharacter = chased instanceof com.renvirex.starrows.entity.Character;
        int chasedId = 0;
        if (targetIsCharacter) {
            chasedId = ((com.renvirex.starrows.entity.Character) chased).id;
        } else {
            chasedId = SharedNetwork.getIDfromStructure((Structure) chased);
        }
        server.sendToAllTCP(new DamagePacket(targetIsCharacter, owner.id, chasedId, value, angle, projectileType));
    }

    public void sendGameStart() {
    }

    public void sendStructurePacket(Structure s, StructurePacket.Action action) {
        server.sendToAllTCP(new StructurePacket(SharedNetwork.getIDfromStructure(s), action));
    }

    public Array<ServerConnection> getConnections() {
        // A new list each call, so callers can iterate it while KryoNet adds or drops connections.
        Array<ServerConnection> res = new Array<>();
        for (com.esotericsoftware.kryonet.Connection c : server.getConnections()) {
            res.add((ServerConnection) c);
        }
        return res;
    }


    public Array<PlayerInRoomBean> getPlayerInRoomBeanList() {
        Array<PlayerInRoomBean> res = new Array<>(PlayerInRoomBean.class);
        for (ServerConnection c : getConnections()) {
            // Connection IDs from KryoNet serve as player ids in the lobby list.
            res.add(new PlayerInRoomBean(c.getID(), c.playerName, c.isReady, c.heroBeanIndex, 1));
        }
        return res;
    }

    public static void dispose() {
        if (instance != null && instance.isCreated) {
            // isCreated is cleared first so exists() reports false, then connections are closed
            // and the update thread is stopped.
            instance.isCreated = false;
            instance.server.close();
            instance.server.stop();
        }
    }

}
