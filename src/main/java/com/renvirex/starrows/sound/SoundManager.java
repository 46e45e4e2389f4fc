/*
 * Loads every sound effect and music track once at construction, then plays effects through a
 * SoundPlayer scaled by the saved sound volume. For positioned effects the volume is also scaled
 * by a falloff from the player's position. Music falls into menu and hero-selection tracks, one
 * in-game track chosen from game state and map, and victory and defeat tracks. The looping rain,
 * circle burst and blizzard sounds are paused, resumed and stopped together with the in-game
 * music. loadIngameMusic has to run before playMainMusic, replaceMusic or playDefeat, which use
 * ingameMusic without a null check.
 */
package com.renvirex.starrows.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.SoundPlayer;

public class SoundManager {

    private final Sound arrow;
    private final Sound arrowHeavy;
    private final Sound arrowGodrik;
    private final Sound arrowSword;
    private final Sound build;
    private final Sound structureAttack;
    private final Sound fireball;
    private final Sound money;
    private final Sound levelup;
    private final Sound buttonSound;
    private final Sound activeSkill;
    private final Sound rain;
    private final Sound thunder;
    private final Sound teleport;
    private final Sound stealth;
    private final Sound explosion;
    private final Sound goldHit;
    private final Sound ultraLevelUp;
    private final Sound deathcs;
    private final Sound block;
    private final Sound structureExplosion;
    private final Sound circleBurst;
    private final Sound blizzard;
    private final Sound allyKingDeath;
    private Music victory;
    private Music defeat;
    private Music menu;
    private Music ingameMusic;
    private Music selectingHero;
    /**
     * Id of the blizzard loop instance; stopBlizzard uses it to fade and stop just that instance.
     */
    private long blizzardId;
    /**
     * One-shot effects go through this player, while build and the looping sounds call Sound
     * directly.
     */
    private SoundPlayer soundPlayer;

    public SoundManager(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
        arrow = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/arrow.wav"));
        arrowHeavy = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/arrowHeavy.wav"));
        arrowGodrik = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/arrowGodrik.wav"));
        arrowSword = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/arrowSword.wav"));
        fireball = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/fireBall.wav"));
        money = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/gold.wav"));
        levelup = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/levelUp.wav"));
        ultraLevelUp = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/ultraLevelUp.wav"));
        build = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/build.wav"));
        structureAttack = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/structureAttack.ogg"));
        activeSkill = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/activeSkill.ogg"));
        rain = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/rain.ogg"));
        thunder = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/thunder.ogg"));
        teleport = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/teleport.wav"));
        buttonSound = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/buttonSound.wav"));
        stealth = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/stealth.wav"));
        explosion = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/explosion.wav"));
        structureExplosion = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/structureExplosion.wav"));
        goldHit = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/goldHit.wav"));
        deathcs = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/deathcs.wav"));
        block = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/block.wav"));
        circleBurst = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/circleBurst.wav"));
        blizzard = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/blizzard.ogg"));
        allyKingDeath = Gdx.audio.newSound(Gdx.files.internal("sounds/effects/allyKingDeath.ogg"));

        // Menu and hero-selection tracks loop; victory and defeat are not set to loop, so they
        // play once.
        menu = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/menu.ogg"));
        menu.setLooping(true);

        selectingHero = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Blackmoor_Colossus_Loop_no_vocals.ogg"));
        selectingHero.setLooping(true);
        selectingHero.setVolume(getMusicVolume());

        victory = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/victory.ogg"));
        defeat = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/defeat.ogg"));
        // Applies the saved music volume to the menu, victory, defeat and hero-selection tracks;
        // ingameMusic is still null here and is skipped.
        refreshMusicVolume();
    }

    public void loadIngameMusic() {
        // Any earlier track is disposed before a new one is created, so repeated calls do not keep
        // old native audio alive.
        if (ingameMusic != null) {
            ingameMusic.dispose();
        }
        // The first matching branch wins, in order: the about-to-end flag, difficulty 10,
        // difficulty 11, snowy weather, the desert path, lava weather, the TheVillage path, and
        // otherwise the default track. So a snowy map at difficulty 10 gets the difficulty 10
        // track.
        if (Game.isAboutToEnd) {
            ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Gregoire_Lourme_-_The_Last_Stand.ogg"));
        } else if (Game.difficulty == 10) {
            ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/finalBattle.ogg"));
        } else if (Game.difficulty == 11) {
            ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Gregoire_Lourme_-_Swords_of_Fire.ogg"));
        } else if (Game.map.getWeather() == MapBean.Weather.SNOWY) {
            ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Gio_Micheletti_-_The_Great_Battle.ogg"));
        } else if (Game.map.mapBean.getPath().equals("desert")) {
            ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Heroic_Demise_No_Choir.ogg"));
        } else if (Game.map.getWeather() == MapBean.Weather.LAVA) {
            ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/osn2u.ogg"));
        } else if (Game.map.mapBean.getPath().equals("TheVillage")) {
            ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/Gregoire_Lourme_-_Dragon_Fight.ogg"));
        } else {
            ingameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music/bgost.ogg"));
        }

        // The track is only prepared here; playMainMusic starts it.
        ingameMusic.setLooping(true);
        ingameMusic.setVolume(getMusicVolume());
    }

    public void playInGameFinalMusic() {
        // Setting the flag also makes any later loadIngameMusic pick this same final track.
        Game.isAboutToEnd = true;
        replaceMusic("sounds/music/Gregoire_Lourme_-_The_Last_Stand.ogg");
    }

    public void replaceMusic(String musicFilePath) {
        // The current track is stopped and disposed, and the new one starts at once at the current
        // music volume.
        ingameMusic.stop();
        ingameMusic.dispose();
        ingameMusic = Gdx.audio.newMusic(Gdx.files.internal(musicFilePath));
        ingameMusic.setLooping(true);
        ingameMusic.setVolume(getMusicVolume());
        ingameMusic.play();
    }

    public void playLegendaryDivineArcherTheme() {
        replaceMusic("sounds/music/Brave_Soldiers.ogg");
    }

    public void playButtonSound() {
        // Button clicks play at two thirds of the effect volume.
        soundPlayer.play(buttonSound, getSoundVolume() / 1.5f);
    }

    public void playActiveSkill() {
        soundPlayer.play(activeSkill, getSoundVolume());
    }

    public void playThunder() {
        soundPlayer.play(thunder, getSoundVolume());
    }

    public void playExplosion() {
        soundPlayer.play(explosion, getSoundVolume());
    }

    public void playStructureExplosion(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(structureExplosion, vol * getSoundVolume());
    }

    public void playTeleport() {
        soundPlayer.play(teleport, getSoundVolume());
    }

    public void playArrow(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(arrow, vol * getSoundVolume());
    }

    public void playBlock(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(block, vol * getSoundVolume());
    }

    public void playGoldArrowHit(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(goldHit, vol * getSoundVolume());
    }

    public void playHeavyArrow(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(arrowHeavy, vol * getSoundVolume());
    }

    public void playSpecialGodrikArrow(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(arrowGodrik, vol * getSoundVolume());
    }

    public void playFireBall(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(fireball, vol * getSoundVolume());
    }

    public void playStealth(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(stealth, vol * getSoundVolume());
    }

    public void playSwordArrow(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(arrowSword, vol * getSoundVolume());
    }

    /**
     * Inverse-square falloff: 50000 times zoomLevel divided by squared distance, clamped to 1,
     * with results under 0.001 muted. At zoom 1, 500 units gives 250000 and a volume of 0.2, while
     * 100 units gives 5, clamped to 1. A zero distance goes straight to full volume.
     */
    private float computeVolume(Vector2 position) {
        float distanceSq = Game.player.getPosition().dst2(position);
        if (distanceSq == 0) {
            return 1;
        }
        float res = (1f / distanceSq) * 50000 * Game.zoomLevel;
        if (res < 0.001f) {
            res = 0f;
        } else if (res > 1) {
            res = 1f;
        }
        return res;
    }

    public void playLevelUp(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(levelup, vol * getSoundVolume());
    }

    public void playUltraLevelUp(Vector2 position) {
        float vol = computeVolume(position);
        soundPlayer.play(ultraLevelUp, vol * getSoundVolume());
    }

    public void playLastHit() {
        soundPlayer.play(money, getSoundVolume());
    }

    public void playDeathCS() {
        soundPlayer.play(deathcs, getSoundVolume());
    }

    /**
     * Any exception is swallowed so callers still go on to switch music afterwards; each call
     * stops every playing instance of the listed effects.
     */
    private void stopAllSounds() {
        try {
            arrow.stop();
            build.stop();
            structureAttack.stop();
            fireball.stop();
            money.stop();
            rain.stop();
            blizzard.stop();
            circleBurst.stop();
        } catch (Exception e) {
        }
    }

    public void playDefeat() {
        stopAllSounds();
        ingameMusic.stop();
        defeat.play();
    }

    public void playVictory() {
        stopAllSounds();
        if (ingameMusic != null) {
            ingameMusic.stop();
        }
        victory.play();
    }

    public void playStructureAttack(Rectangle position) {
        // Plays only when the structure rectangle overlaps the camera's visible area, which is the
        // viewport scaled by zoom and centred on the camera.
        if (position.overlaps(new Rectangle(Game.camera.position.x - Game.camera.viewportWidth * Game.camera.zoom / 2,
                Game.camera.position.y - Game.camera.viewportHeight * Game.camera.zoom / 2,
                Game.camera.viewportWidth * Game.camera.zoom,
                Game.camera.viewportHeight * Game.camera.zoom))) {
            // Linear falloff from the player to the rectangle centre, reaching 0 at 400 units,
            // then halved. At 100 units, 1 minus 0.25 is 0.75, halved to 0.375.
            float vol = 1 - Game.player.getPosition().dst(position.x + position.width / 2, position.y + position.height / 2) / 400f;
            if (vol > 1) {
                vol = 1;
            } else if (vol < 0) {
                vol = 0;
            }
            vol /= 2;
            soundPlayer.play(structureAttack, vol * getSoundVolume());
        }
    }

    public void playBuild() {
        // Played directly on the Sound at three quarters of the effect volume, not through the
        // sound player.
        build.play(0.75f * getSoundVolume());
    }

    public void playMainMusic() {
        selectingHero.stop();

        ingameMusic.play();
        // Rain loops only on thunder-weather maps, at a third of the effect volume. Circle burst
        // and blizzard resume the loops that pauseMainMusic paused.
        if (Game.map.getWeather() == MapBean.Weather.THUNDER) {
            rain.loop(getSoundVolume() / 3);
        }

        circleBurst.resume();
        blizzard.resume();
    }

    public long playCircleBurst(Vector2 position) {
        float vol = computeVolume(position);
        // Returns the loop instance id that stopCircleBurst needs. The volume is fixed at start
        // and does not follow later changes in distance.
        return circleBurst.loop(vol * getSoundVolume());
    }

    public void stopCircleBurst(long id) {
        circleBurst.stop(id);
    }

    public void stopMainMusic() {
        rain.stop();
        circleBurst.stop();
        ingameMusic.stop();
        blizzard.stop();
    }

    public void stopAllMenuMusics() {
        menu.stop();
        selectingHero.stop();
    }

    public void pauseMainMusic() {
        ingameMusic.pause();
        rain.pause();
        circleBurst.pause();
        blizzard.pause();
    }

    public void playMenuMusic() {
        rain.stop();
        // The isPlaying check keeps the menu track from restarting when it is already playing.
        if (!menu.isPlaying()) {
            menu.play();
        }
    }

    public void playHeroSelectionMusic() {
        menu.stop();
        if (!selectingHero.isPlaying()) {
            selectingHero.play();
        }
    }

    public void dispose() {
        arrow.dispose();
        arrowHeavy.dispose();
        arrowGodrik.dispose();
        arrowSword.dispose();
        victory.dispose();
        defeat.dispose();
        build.dispose();
        structureAttack.dispose();
        buttonSound.dispose();
        fireball.dispose();
        money.dispose();
        levelup.dispose();
        activeSkill.dispose();
        rain.dispose();
        thunder.dispose();
        teleport.dispose();
        stealth.dispose();
        explosion.dispose();
        structureExplosion.dispose();
        goldHit.dispose();
        ultraLevelUp.dispose();
        deathcs.dispose();
        block.dispose();
        circleBurst.dispose();
        blizzard.dispose();
        allyKingDeath.dispose();
        // ingameMusic exists only after loadIngameMusic, so it is null-checked here.
        if (ingameMusic != null) {
            ingameMusic.dispose();
        }
        if (selectingHero != null) {
            selectingHero.dispose();
        }
        menu.dispose();
    }

    public float getSoundVolume() {
        // Volumes are saved as 0 to 100 and divided by 100f into libGDX's 0 to 1 range, so 80
        // becomes 0.8.
        return Save.getInstance().soundVolume / 100f;
    }

    public float getMusicVolume() {
        return Save.getInstance().getMusicVolume() / 100f;
    }

    public void refreshMusicVolume() {
        if (ingameMusic != null) {
            ingameMusic.setVolume(getMusicVolume());
        }
        menu.setVolume(getMusicVolume());
        defeat.setVolume(getMusicVolume());
        victory.setVolume(getMusicVolume());
        selectingHero.setVolume(getMusicVolume());
    }

    public void playAllyKingDeath() {
        // Uses the music volume rather than the effect volume.
        soundPlayer.play(allyKingDeath, getMusicVolume());
    }

    public void playBlizzard() {
        blizzardId = blizzard.loop(getSoundVolume() / 2);
    }

    public void stopBlizzard() {
        // Fades instead of cutting: every 0.1 s the task lowers its own copy of the volume by
        // 0.02, starting from half the current effect volume. Once the value drops below zero it
        // stops the loop and cancels itself. At effect volume 1 the fade starts at 0.5 and lasts
        // roughly 25 ticks, about 2.5 seconds.
        Timer.schedule(new Timer.Task() {
            float volume = getSoundVolume() / 2;

            @Override
            public void run() {
                volume -= 0.02f;
                if (volume >= 0) {
                    blizzard.setVolume(blizzardId, volume);
                } else {
                    blizzard.stop(blizzardId);
                    cancel();
                }
            }
        }, 0.1f, 0.1f);
    }

}
