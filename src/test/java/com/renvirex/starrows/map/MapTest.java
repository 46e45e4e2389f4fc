package com.renvirex.starrows.map;

import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Save;

/**
 * The map of a running match: its layers as the game draws them.
 */
class MapTest extends HeadlessTest {

    @BeforeEach
    void startMatch() {
        Matches.start(BeansLists.getInstance().heroBeanList.get(1), Faction.BLUE, (short) 5);
    }

    @Test
    void theWaterLayerAtVeryHighGraphicsLeavesTheMapsBatchWithoutTheWaterShader() throws Exception {
        Save.Graphics graphics = Save.getInstance().graphics;
        Save.getInstance().graphics = Save.Graphics.VERY_HIGH;
        try {
            Game.map.draw(1, Game.camera);
        } finally {
            Save.getInstance().graphics = graphics;
        }

        Field renderer = Map.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        assertNotSame(MainState.getShaders().waterShader, ((OrthogonalTiledMapRenderer) renderer.get(Game.map)).getBatch().getShader());
    }
}
