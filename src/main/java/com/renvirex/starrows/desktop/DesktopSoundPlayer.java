package com.renvirex.starrows.desktop;

import com.badlogic.gdx.audio.Sound;
import com.renvirex.starrows.utils.SoundPlayer;

/**
 * Desktop SoundPlayer: libGDX plays the sound itself and disposes it with the application.
 */
public class DesktopSoundPlayer implements SoundPlayer {

    @Override
    public void play(Sound sound, float volume) {
        sound.play(volume);
    }

    @Override
    public void onDestroy() {
        // Nothing of its own to release.
    }
}
