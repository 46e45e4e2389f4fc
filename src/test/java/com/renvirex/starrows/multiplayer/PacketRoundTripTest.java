/*
 * Each test registers a fresh KryoNet client with SharedNetwork.register and uses that client's
 * Kryo to write a packet into a buffer and read it back. It then checks which fields survive the
 * trip: the chase packet with and without positions, a room list with one team slot and a
 * password, and an empty room list. The endpoint is disposed after each test.
 */
package com.renvirex.starrows.multiplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.multiplayer.packets.ChaseEntityPacket;
import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;

/**
 * Packets written and read back by the Kryo of a KryoNet endpoint registered by SharedNetwork,
 * the way two peers exchange them.
 */
class PacketRoundTripTest {

    private com.esotericsoftware.kryonet.Client endPoint;
    private Kryo kryo;

    @BeforeEach
    void register() {
        // A new endpoint for each test, so no registration or state carries over between tests.
        endPoint = new com.esotericsoftware.kryonet.Client();
        SharedNetwork.register(endPoint);
        kryo = endPoint.getKryo();
    }

    @AfterEach
    void close() throws IOException {
        endPoint.dispose();
    }

    /**
     * writeClassAndObject stores the class with the object, so readClassAndObject needs no type.
     * Both calls use the same Kryo, so class ids match. The buffer is fixed at 2048 bytes, so a
     * larger packet fails on write.
     */
    private Object roundTrip(Object packet) {
        Output output = new Output(2048);
        kryo.writeClassAndObject(output, packet);
        return kryo.readClassAndObject(new Input(output.toBytes()));
    }

    @Test
    void chaseEntityPacketKeepsItsFields() {
        // 30.5f checks that fractional coordinates are kept, not just whole numbers.
        ChaseEntityPacket sent = new ChaseEntityPacket(true, 4, 9, new Vector2(10, 20), new Vector2(30.5f, 40));

        ChaseEntityPacket read = (ChaseEntityPacket) roundTrip(sent);

        assertTrue(read.targetIsCharacter);
        assertEquals(4, read.ownerIndex);
        assertEquals(9, read.targetIndex);
        assertEquals(new Vector2(10, 20), read.ownerPosition);
        assertEquals(new Vector2(30.5f, 40), read.targetPosition);
    }

    @Test
    void chaseEntityPacketWithoutPositions() {
        // Null positions must come back as null, not as zero vectors.
        ChaseEntityPacket read = (ChaseEntityPacket) roundTrip(new ChaseEntityPacket(false, 1, 2, null, null));

        assertNull(read.ownerPosition);
        assertNull(read.targetPosition);
    }

    @Test
    void fullRoomPacketKeepsItsRooms() {
        TeamPacket teamPacket = new TeamPacket();
        teamPacket.id = 1;
        teamPacket.type = Team.TYPE.OPEN;
        teamPacket.factionId = 2;
        // Only "*" is given as the password, and hasPassword must still report true after the
        // trip.
        Room room = new Room("Room", "host", "*", (short) 3, 4, new TeamPacket[]{teamPacket});
        room.s_uuid = "uuid";
        room.nbConnections = 2;

        FullRoomPacket read = (FullRoomPacket) roundTrip(new FullRoomPacket(new Room[]{room}, 7));

        assertEquals(7, read.nbPlayers);
        assertEquals(1, read.rooms.length);
        Room r = read.rooms[0];
        assertEquals("Room", r.title);
        assertEquals("host", r.hostname);
        assertEquals("uuid", r.s_uuid);
        assertTrue(r.hasPassword());
        assertEquals(3, r.mapBeanId);
        assertEquals(2, r.nbConnections);
        assertEquals(4, r.maxConnections);
        assertEquals(Team.TYPE.OPEN, r.teamPackets[0].type);
        assertEquals(2, r.teamPackets[0].factionId);
        // The connections list comes back empty rather than null.
        assertEquals(0, r.s_connections.size());
    }

    @Test
    void emptyLobbySendsAnEmptyRoomArray() {
        // A zero-length room array must read back as an array of length 0.
        FullRoomPacket read = (FullRoomPacket) roundTrip(new FullRoomPacket(new Room[0], 1));

        assertEquals(0, read.rooms.length);
    }
}
