/*
 * Starts a match with the first hero bean and no faction, and sets the sound volume to 50. It then
 * builds a SoundManager while Gdx.audio is a MockAudio whose sounds record the volume their loops
 * start at. The SoundPlayer passed in records the volume of each effect it plays. The test plays a
 * structure attack and a circle burst at the player's position and checks the first volume in each
 * record. The saved sound volume is restored after each test.
 */
package com.renvirex.starrows.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.HeadlessTest;
import com.renvirex.starrows.Matches;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.SoundPlayer;

/**
 * Volumes that reach playback in a running match: the effects the sound player plays and the loops
 * the sounds start.
 */
class SoundManagerTest extends HeadlessTest {

    /**
     * Volumes passed to the SoundPlayer, in the order of the play calls.
     */
    private final FloatArray played = new FloatArray();
    /**
     * Volumes at which loops started, in order.
     */
    private final FloatArray loops = new FloatArray();
    private SoundManager sounds;
    private int soundVolume;

    @BeforeEach
    void startGame() {
        Matches.start(BeansLists.getInstance().heroBeanList.get(0), null, (short) 5);
        // The player's volume is saved here and put back in restoreVolume.
        soundVolume = Save.getInstance().soundVolume;
        Save.getInstance().soundVolume = 50;
        // The headless sounds play nothing, so these record the volume a loop starts at.
        Audio audio = Gdx.audio;
        // Gdx.audio is swapped only while the SoundManager is built, so the sounds it creates
        // there are the recording ones. The finally block restores the real audio.
        Gdx.audio = new MockAudio() {
            @Override
            public Sound newSound(FileHandle fileHandle) {
                return new MockSound() {
                    @Override
                    public long loop(float volume) {
                        loops.add(volume);
                        return 0;
                    }
                };
            }
        };
        try {
            sounds = new SoundManager(new SoundPlayer() {
                @Override
                public void play(Sound sound, float volume) {
                    played.add(volume);
                }

                @Override
                public void onDestroy() {
                }
            });
        } finally {
            Gdx.audio = audio;
        }
    }

    @AfterEach
    void restoreVolume() {
        Save.getInstance().soundVolume = soundVolume;
    }

    @Test
    void effectsAtThePlayerFollowTheEffectVolume() {
        // A copy, so later moves of the player do not shift this point.
        Vector2 at = Game.player.getPosition().cpy();
        // A structure on the player, so in view: half volume at no distance, then half again.
        sounds.playStructureAttack(new Rectangle(at.x - 10, at.y - 10, 20, 20));
        sounds.playCircleBurst(at);

        // Both volumes are compared within 0.001.
        assertEquals(0.25f, played.first(), 0.001f);
        assertEquals(0.5f, loops.first(), 0.001f);
    }
}
