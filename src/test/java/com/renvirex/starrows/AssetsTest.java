/*
 * Loads the shipped assets through the game's own loaders and checks their shape. Ressources is
 * loaded once before every test, since hero sheets, bow sprites and skill icons are looked up in
 * its atlas. The map test sets Game.teams before building the Map and Game.entityHandler before
 * loading the AI builds. Sounds are decoded with the desktop backend's streams because the
 * headless audio does not read the files.
 */
package com.renvirex.starrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.backends.lwjgl3.audio.Wav;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.graphics.ParticleManager;
import com.renvirex.starrows.graphics.ParticleManagerMenu;
import com.renvirex.starrows.graphics.Shaders;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.sound.SoundManager;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.ObjectHandler;
import com.renvirex.starrows.utils.SoundPlayer;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The shipped resources load through the game's own code: Ressources, the hero and map lists, the
 * first map, the particle effects, the shaders, the fonts and the sounds.
 */
class AssetsTest extends HeadlessTest {

    @BeforeAll
    static void loadRessources() {
        // Runs after HeadlessTest.startGdx, since JUnit runs a superclass's @BeforeAll first, so
        // Gdx.files and the GL stub exist when the atlas is read.
        Ressources.INSTANCE.load();
    }

    @Test
    void everyHeroHasASplittableSheetABowAndASkillIcon() {
        BeansLists beans = BeansLists.getInstance();
        // Copied into a new Array so that adding the clone hero leaves the shared heroBeanList
        // unchanged.
        Array<HeroBean> heroes = new Array<>(beans.heroBeanList);
        heroes.add(beans.heroBeanEfraimClone);
        for (HeroBean hero : heroes) {
            TextureAtlas.AtlasRegion sheet = hero.getSpriteSheet();
            assertNotNull(sheet, hero.getName());
            // The sheet must divide evenly into 3 across and 4 down: 96x128 passes with 32x32
            // cells, while a width of 100 leaves a remainder of 1 and fails.
            assertEquals(0, sheet.getRegionWidth() % 3, hero.getName());
            assertEquals(0, sheet.getRegionHeight() % 4, hero.getName());
            assertNotNull(hero.createBowFromBean().bowSprite, hero.getName());
            assertNotNull(Ressources.INSTANCE.atlas.findRegion(
                    "ui/skills/" + hero.getActiveSkill().toString().toLowerCase(Locale.ENGLISH)), hero.getName());
        }
    }

    @Test
    void heroListEndsWithTheHiddenHeroAndHoldsEveryHeroTheScenesLookUp() {
        Array<HeroBean> heroes = BeansLists.getInstance().heroBeanList;
        // peek returns the last element, so DARKMESMER must stay at the end of the list.
        assertEquals(HeroBean.Hero.DARKMESMER, heroes.peek().getId());
        for (HeroBean.Hero id : new HeroBean.Hero[] {HeroBean.Hero.GODRIK, HeroBean.Hero.FROST,
                HeroBean.Hero.ARBALEST, HeroBean.Hero.REPLICANT, HeroBean.Hero.VALKYRIE, HeroBean.Hero.LANAYA1}) {
            assertNotNull(BeansLists.getInstance().findById(id), id.toString());
        }
    }

    @Test
    void benchmarkMapLoadsWithABaseAKingAndAnEntrancePerTeam() {
        MapBean bean = MapBean.getBenchmarkMap();
        assertEquals(2, bean.getPlayerMaps().length);
        assertNotNull(bean.getMapPreviewTexture());
        assertNotNull(bean.getMinimapTexture());
        Team team1 = new Team(1);
        Team team2 = new Team(2);
        // Set before the Map is built; the asserts below read the entrances, base and king
        // position the teams hold afterwards.
        Game.teams = new Teams(new Team[] {team1, team2});

        Game.map = new Map(bean, MapBean.Weather.NORMAL, new OrthographicCamera());

        assertEquals(1, team1.entrances.size);
        assertEquals(1, team2.entrances.size);
        assertTrue(team1.base.contains(team1.kingPosition));
        assertTrue(team2.base.contains(team2.kingPosition));
        // "next" leads from team 1's entrance to team 2's.
        Waypoint waypoint = team1.entrances.first();
        // Capped at the number of waypoints so a circular chain cannot loop forever; the walk
        // stops early on reaching team 2's entrance.
        for (int i = 0; i < Game.map.waypoints.size() && waypoint != team2.entrances.first(); i++) {
            waypoint = waypoint.getNextWaypoint();
        }
        // If the cap was reached first, waypoint is not team 2's entrance and this fails.
        assertEquals(team2.entrances.first(), waypoint);
        // The AI builds: three structures per team, all inside its base.
        Game.entityHandler = new ObjectHandler(Game.map);
        LinkedList<AIBean> builds = AIBean.loadBeans(bean);
        assertEquals(6, builds.size());
        for (AIBean build : builds) {
            Team team = Game.teams.get(build.team);
            // Rectangle.contains on a rectangle needs the whole hitbox inside the base, not just
            // an overlap.
            assertTrue(team.base.contains(build.structure.getHitbox()), build.structure.getClass().getSimpleName());
        }
    }

    @Test
    void particleEffectsShadersAndFontsLoad() {
        new ParticleManager();
        new ParticleManagerMenu();
        Shaders shaders = new Shaders();
        // The GL stub answers 1 to every compile and link status query, so this checks that the
        // shader sources load and the program is built, not that a real GPU would compile them.
        assertTrue(shaders.alphaShader.isCompiled());
        BitmapFont font = new BitmapFont(Gdx.files.internal("ui/fontBig.fnt"), false);
        // getGlyph returns null for a character the font lacks, so this checks that the .fnt
        // parsed with a P in it.
        assertNotNull(font.getData().getGlyph('P'));
        for (String weather : new String[] {"blizzard", "rain", "snow", "lava"}) {
            // Loading is the check: a missing .p file or a missing image in the images folder
            // throws.
            new ParticleEffect().load(Gdx.files.internal("graphics/particles/" + weather + ".p"),
                    Gdx.files.internal("graphics/particles"));
        }
    }

    /** Pooled effects are freed only once complete, so they must not be continuous. */
    @ParameterizedTest
    @ValueSource(strings = {"blood", "goldHit", "sacredHit", "circle_burst_activation"})
    void pooledEffectsComplete(String name) {
        ParticleEffect effect = new ParticleEffect();
        effect.load(Gdx.files.internal("graphics/particles/" + name + ".p"), Gdx.files.internal("graphics/particles"));
        effect.start();
        // At most 100 steps of 0.1 s gives each effect 10 s of simulated time; a continuous effect
        // never completes and the loop stops at the cap.
        for (int i = 0; i < 100 && !effect.isComplete(); i++) {
            effect.update(0.1f);
        }
        assertTrue(effect.isComplete());
    }

    @Test
    void soundsLoadAndDecode() throws IOException {
        // Its methods do nothing, so building the SoundManager plays no sound.
        new SoundManager(new SoundPlayer() {
            @Override
            public void play(Sound sound, float volume) {
            }

            @Override
            public void onDestroy() {
            }
        });
        // The headless audio never reads the files, so decode them as the desktop backend does.
        String[] wavs = {"arrow", "arrowHeavy", "arrowGodrik", "arrowSword", "fireBall", "gold", "levelUp",
                "ultraLevelUp", "build", "teleport", "buttonSound", "stealth", "explosion", "structureExplosion",
                "goldHit", "deathcs", "block", "circleBurst"};
        for (String wav : wavs) {
            Wav.WavInputStream input = new Wav.WavInputStream(Gdx.files.internal("sounds/effects/" + wav + ".wav"));
            // Each effect must be mono; the file name is the failure message.
            assertEquals(1, input.channels, wav);
            input.close();
        }
        String[] oggs = {"effects/structureAttack", "effects/activeSkill", "effects/rain", "effects/thunder",
                "effects/blizzard", "effects/allyKingDeath", "music/menu", "music/Blackmoor_Colossus_Loop_no_vocals",
                "music/victory", "music/defeat", "music/Gregoire_Lourme_-_The_Last_Stand", "music/finalBattle",
                "music/Gregoire_Lourme_-_Swords_of_Fire", "music/Gio_Micheletti_-_The_Great_Battle",
                "music/Heroic_Demise_No_Choir", "music/osn2u", "music/Gregoire_Lourme_-_Dragon_Fight",
                "music/bgost", "music/Brave_Soldiers"};
        for (String ogg : oggs) {
            OggInputStream input = new OggInputStream(Gdx.files.internal("sounds/" + ogg + ".ogg").read());
            assertEquals(44100, input.getSampleRate(), ogg);
            byte[] buffer = new byte[4096];
            // Reading to the end decodes the whole stream, not only the header the sample rate
            // came from.
            while (!input.atEnd()) {
                input.read(buffer);
            }
            // Stereo is allowed here, unlike the WAV effects; only zero channels fails.
            assertFalse(input.getChannels() == 0, ogg);
            input.close();
        }
    }
}
