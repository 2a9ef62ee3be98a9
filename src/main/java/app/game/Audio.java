/*
 * Plays sound effects and the looping music, following the saved settings. The music is taken from
 * the already loaded asset manager, and a listener on the music key starts or stops it whenever
 * that setting changes; effects are looked up by path on each play call.
 */
package app.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import app.data.settings.GameSettings;
import app.data.settings.events.SettingListener;

/** Plays the sound effects while sound is on, and loops the music while music is on. */
public class Audio {
    public static final String MUSIC = "data/sounds/music.wav";

    public enum SoundEffect {
        Bomb, Break, Win, Fail, Swap, ItemClick, ItemMatch, Button;

        public String path () {
            // E.g. ItemClick gives data/sounds/itemclick.wav; App queues these same paths, so each
            // constant needs its file.
            return "data/sounds/" + name().toLowerCase() + ".wav";
        }
    }

    private final AssetManager assets;
    private final GameSettings settings;
    private final Music music;

    public Audio (AssetManager assets, GameSettings settings) {
        this.assets = assets;
        this.settings = settings;
        music = assets.get(MUSIC, Music.class);
        music.setLooping(true);
        settings.addListener(GameSettings.MUSIC, new SettingListener<GameSettings, Boolean>() {
            @Override
            public void onChanged (GameSettings settings, String key, Boolean oldValue, Boolean newValue) {
                playMusic();
            }
        });
        playMusic();
    }

    public void play (SoundEffect effect) {
        if (settings.isSoundOn()) {
            assets.get(effect.path(), Sound.class).play();
        }
    }

    private void playMusic () {
        if (settings.isMusicOn()) {
            music.play();
        } else {
            // Stop rather than pause, so turning music back on starts it from the beginning.
            music.stop();
        }
    }
}
