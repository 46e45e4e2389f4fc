/*
 * Contract for playing a libGDX Sound at a volume, with an onDestroy hook.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.audio.Sound;

public interface SoundPlayer {
    public void play(Sound sound, float volume);

    public void onDestroy();
}
