/*
 * Checks incoming game packets and forwards those that pass to the server through a KryoNet
 * client, with the same tests the Server listener uses before it broadcasts. Position,
 * structure-creation and skill packets are checked on the libGDX render thread through
 * postRunnable, because those tests read live game entities. Destination and structure packets are
 * forwarded whenever a game is running, and chase and stop packets always. Any other object is
 * ignored.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.Gdx;
import com.renvirex.starrows.Construction;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.multiplayer.packets.ActiveSkillActivationPacket;
import com.renvirex.starrows.multiplayer.packets.ChaseEntityPacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacket;
import com.renvirex.starrows.multiplayer.packets.StopAutoMovePacket;
import com.renvirex.starrows.multiplayer.packets.StructureCreationPacket;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.structure.Structure;

class ServerHandler {

    /**
     * client must stay connected until posted runnables finish, since the sends for position,
     * creation and skill packets run later on the render thread.
     */
    static void handle(final com.esotericsoftware.kryonet.Client client, Object object) {
        if (object instanceof PositionDestinationPacket) {
            final PositionDestinationPacket pdp = (PositionDestinationPacket) object;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (Game.entityHandler != null) {
                        Hero h = Game.entityHandler.getHeroByID(pdp.id);
                        // Forwarded only when the hero id exists in the running game.
                        if (h != null) {
                            client.sendTCP(pdp);
                        }
                    }
                }
            });
        } else if (object instanceof DestinationPacket) {
            final DestinationPacket dp = (DestinationPacket) object;
            if (Game.entityHandler != null) {
                client.sendTCP(dp);
            }
        } else if (object instanceof StructurePacket) {
            final StructurePacket packet = (StructurePacket) object;
            if (Game.entityHandler != null) {
                client.sendTCP(packet);
            }
        } else if (object instanceof StructureCreationPacket) {
            final StructureCreationPacket packet = (StructureCreationPacket) object;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (Game.entityHandler != null) {
                        Structure s = packet.getStructure();
                        // A packet whose structure cannot be built is dropped silently.
                        if (s == null) {
                            return;
                        }
                        // The move comes before the placement test so canBuildHere judges the
                        // requested position; AI teams skip that test.
                        s.move(packet.position.x, packet.position.y);
                        if (Construction.canBuildHere(s) || s.team.isAi()) {
                            client.sendTCP(packet);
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
                        // A skill activation is forwarded only if the hero exists and its active
                        // skill is ready.
                        if (h != null && !h.isActiveskillOnCooldown()) {
                            client.sendTCP(packet);
                        }
                    }
                }
            });
        } else if (object instanceof ChaseEntityPacket) {
            final ChaseEntityPacket packet = (ChaseEntityPacket) object;
            // Chase and stop packets go out unconditionally, even before a game is running.
            client.sendTCP(packet);
        } else if (object instanceof StopAutoMovePacket) {
            final StopAutoMovePacket packet = (StopAutoMovePacket) object;
            client.sendTCP(packet);
        }
    }

}
