/*
 * Network settings shared by both ends: the TCP and UDP ports, the Kryo class registration, and
 * the translation between game objects and the numeric IDs packets carry. register must be called
 * on the server and on every client before connecting, because both ends must give the same
 * classes the same Kryo IDs. The ID helpers read the running game's entity lists through
 * Game.entityHandler: structures and characters by list position, heroes by their id field.
 * teamsToPackets flattens team settings into packets for sending.
 */
package com.renvirex.starrows.multiplayer;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.packets.ActiveSkillActivationPacket;
import com.renvirex.starrows.multiplayer.packets.CharmPacket;
import com.renvirex.starrows.multiplayer.packets.ChaseEntityPacket;
import com.renvirex.starrows.multiplayer.packets.CircleBurstPacket;
import com.renvirex.starrows.multiplayer.packets.DamagePacket;
import com.renvirex.starrows.multiplayer.packets.DeathPacket;
import com.renvirex.starrows.multiplayer.packets.DestinationPacket;
import com.renvirex.starrows.multiplayer.packets.DisconnectErrorPacket;
import com.renvirex.starrows.multiplayer.packets.HealPacket;
import com.renvirex.starrows.multiplayer.packets.HeroGoldPacket;
import com.renvirex.starrows.multiplayer.packets.HeroLevelUpPacket;
import com.renvirex.starrows.multiplayer.packets.JoinTeamPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedPacket;
import com.renvirex.starrows.multiplayer.packets.LoadedServerPacket;
import com.renvirex.starrows.multiplayer.packets.MapInfo;
import com.renvirex.starrows.multiplayer.packets.PingPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacket;
import com.renvirex.starrows.multiplayer.packets.PositionDestinationPacketAI;
import com.renvirex.starrows.multiplayer.packets.ProjectilePacket;
import com.renvirex.starrows.multiplayer.packets.RepairPacket;
import com.renvirex.starrows.multiplayer.packets.RespawnPacket;
import com.renvirex.starrows.multiplayer.packets.SetHpCurPacket;
import com.renvirex.starrows.multiplayer.packets.StartTheGamePacket;
import com.renvirex.starrows.multiplayer.packets.StopAutoMovePacket;
import com.renvirex.starrows.multiplayer.packets.StructureCreationPacket;
import com.renvirex.starrows.multiplayer.packets.StructurePacket;
import com.renvirex.starrows.multiplayer.packets.TeamLevelUpPacket;
import com.renvirex.starrows.multiplayer.packets.TeamPacket;
import com.renvirex.starrows.multiplayer.packets.TeleportPacket;
import com.renvirex.starrows.multiplayer.packets.UnitCreationPacket;
import com.renvirex.starrows.multiplayer.packets.menu.ChatMessagePacket;
import com.renvirex.starrows.multiplayer.packets.menu.ConnectionInformation;
import com.renvirex.starrows.multiplayer.packets.menu.FullRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.JoinRoomPacket;
import com.renvirex.starrows.multiplayer.packets.menu.PlayerInRoomBean;
import com.renvirex.starrows.multiplayer.packets.menu.ServerInfo;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.BeansLists;

import java.util.ArrayList;

public class SharedNetwork {

    /**
     * Server binds and clients connect on these; both ends must use the same values.
     */
    public static final int TCP_PORT = 54555;
    public static final int UDP_PORT = 54777;

    public static void register (EndPoint endPoint) {
        // Kryo numbers classes in call order, so this list must be identical on both ends; adding
        // a class at the end keeps the earlier IDs, and inserting one in the middle shifts every
        // later ID.
        Kryo kryo = endPoint.getKryo();

        kryo.register(ServerInfo.class);
        // Besides packet classes, the list covers field types, enums and array types that are
        // sent, such as Vector2, the nested enums and the PlayerInRoomBean[] sent for the lobby
        // list.
        kryo.register(String[].class);
        kryo.register(PlayerInRoomBean.class);
        kryo.register(PlayerInRoomBean[].class);
        kryo.register(MapInfo.class);
        kryo.register(ConnectionStatus.class);
        kryo.register(StartTheGamePacket.class);
        kryo.register(PositionDestinationPacket.class);
        kryo.register(DestinationPacket.class);
        kryo.register(Vector2.class);
        kryo.register(StructurePacket.class);
        kryo.register(StructurePacket.Action.class);
        kryo.register(StructureCreationPacket.class);
        kryo.register(ChaseEntityPacket.class);
        kryo.register(PositionDestinationPacketAI.class);
        kryo.register(DamagePacket.class);
        kryo.register(ActiveSkillActivationPacket.class);
        kryo.register(StopAutoMovePacket.class);
        kryo.register(HealPacket.class);
        kryo.register(SetHpCurPacket.class);
        kryo.register(RespawnPacket.class);
        kryo.register(DeathPacket.class);
        kryo.register(Faction.class);
        kryo.register(Team.class);
        kryo.register(Teams.class);
        kryo.register(FullRoomPacket.class);
        kryo.register(Room.class);
        kryo.register(Room[].class);
        kryo.register(JoinRoomPacket.class);
        kryo.register(ArrayList.class);
        kryo.register(Team.TYPE.class);
        kryo.register(TeamPacket.class);
        kryo.register(TeamPacket[].class);
        kryo.register(JoinTeamPacket.class);
        kryo.register(PingPacket.class);
        kryo.register(ProjectileFactory.TYPE.class);
        kryo.register(ProjectilePacket.class);
        kryo.register(CharmPacket.class);
        kryo.register(DisconnectErrorPacket.class);
        kryo.register(ChatMessagePacket.class);
        kryo.register(ConnectionInformation.class);
        kryo.register(ConnectionInformation.RESPONSE.class);
        kryo.register(LoadedPacket.class);
        kryo.register(LoadedServerPacket.class);
        kryo.register(TeleportPacket.class);
        kryo.register(UnitCreationPacket.class);
        kryo.register(UnitCreationPacket.CharacterType.class);
        kryo.register(CircleBurstPacket.class);
        kryo.register(TeamLevelUpPacket.class);
        kryo.register(HeroLevelUpPacket.class);
        kryo.register(HeroGoldPacket.class);
        kryo.register(HeroBean.Hero.class);
        kryo.register(RepairPacket.class);
    }

    public static int getIDfromStructure(Structure s) {
        if (Game.entityHandler != null) {
            // The ID is the structure's position in structureList, found by identity. Example: the
            // third structure gives 2. Removing an earlier structure shifts later IDs, so both
            // ends must keep the list in the same order.
            return Game.entityHandler.structureList.indexOf(s, true);
        }
        // -1 also comes back from indexOf when the structure is not in the list.
        return -1;
    }

    public static Structure getStructureFromID(int id) {
        // Bounds-checked inverse of getIDfromStructure: out-of-range IDs, including -1, and a
        // missing game give null.
        if (Game.entityHandler != null && id >= 0 &&  id < Game.entityHandler.structureList.size) {
            return  Game.entityHandler.structureList.get(id);
        }
        return null;
    }

    public static com.renvirex.starrows.entity.Character getCharacterFromID(int id) {
        // id is a position in characterList, not a search on the id field, and there is no range
        // or null check: the game must be running and id in range, or libGDX Array.get throws.
        return  Game.entityHandler.characterList.get(id);
    }

    public static Hero getHeroFromID(int id) {
        if (Game.entityHandler != null && Game.entityHandler.heroList != null) {
            // Linear search on the hero's id field, skipping null slots; null when no hero matches
            // or no game is running.
            for (int i = 0; i < Game.entityHandler.heroList.size; i++) {
                Hero h = Game.entityHandler.heroList.get(i);
                if (h != null && h.id == id) {
                    return h;
                }
            }
        }
        return null;
    }

    public static TeamPacket[] teamsToPackets(Array<Team> teams) {
        TeamPacket[] res = new TeamPacket[teams.size];
        for (int i = 0; i< teams.size; i++) {
            res[i] = new TeamPacket();
            Team team = teams.get(i);
            res[i].alliance = team.alliance;
            res[i].id = team.id;
            res[i].type = team.getType();
            // A team without a faction is sent as faction ordinal 0.
            res[i].factionId = team.faction != null ? team.faction.ordinal() : 0;
            // The commander becomes its index in heroBeanList, matched by identity. Example: the
            // bean at position 2 gives 2, and a bean not in the list gives -1.
            res[i].commanderId = BeansLists.getInstance().heroBeanList.indexOf(team.commanderBean, true);
            res[i].AILevel = team.AILevel;
        }
        return res;
    }

}
