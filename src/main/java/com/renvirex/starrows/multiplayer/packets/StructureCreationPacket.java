/*
 * Describes a structure to build by its simple class name, a position and its team's id, and
 * rebuilds it with reflection. getStructure puts the structure package back in front of the name,
 * finds a constructor that takes a Team, and calls it with the team looked up by id.
 */
package com.renvirex.starrows.multiplayer.packets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.structure.Structure;

public class StructureCreationPacket {

    private String className;
    public Vector2 position;
    private int teamId;

    public StructureCreationPacket() {
        // Thread that requested the creation
    }

    public StructureCreationPacket(Structure s, Vector2 position) {
        // Server thread executing the generation
        String name = s.getClass().getName();
        String[] nameParts = name.split("\\.");
        // Keeps only the last dot-separated segment, so a class named com.x.Foo is sent as Foo.
        this.className = nameParts[nameParts.length - 1];
        this.position = position;
        this.teamId = s.team.id;
    }

    public Structure getStructure() {
        try {
            Class structureClass = ClassReflection.forName("com.renvirex.starrows.structure." + className);
            Constructor constructorRefl = ClassReflection.getConstructor(structureClass, Team.class);
            return (Structure) constructorRefl.newInstance(Game.teams.getById(teamId));
        } catch (Exception e) {
            // Any reflection failure, such as an unknown name or a missing Team constructor, is
            // printed and yields null, so callers get null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }
}
