/*
 * Builds the whole game once, in create: it queues every asset, blocks until all are loaded, then
 * builds the skin, audio, fade, level list and first screen in that order. Each step reads what an
 * earlier one made: the skin needs the loaded atlas, Audio the loaded music and the settings, the
 * fade the skin. Other code reaches all of this through the static instance.
 */
package app.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import app.data.settings.GameSettings;
import app.game.Audio;
import app.game.Audio.SoundEffect;
import app.game.marathon.LevelSelectScreen;
import pikachu.obj.LevelConfig;

/** The game: loads the assets once, keeps the settings and the levels, and starts on the level select. */
public class App extends Game {
    public static App instance;

    public Skin skin;
    public AssetManager assets;
    public Audio sound;
    public Transition transition;
    public LevelSelectScreen levelSelect;
    private GameSettings settings;
    private Array<LevelConfig> levels;

    @Override
    @SuppressWarnings("unchecked")
    public void create () {
        // Set first, since the screens built below read App.instance as they are constructed;
        // before create runs it is null.
        instance = this;
        settings = new GameSettings(Gdx.app.getPreferences("app.settings"));
        assets = new AssetManager();
        assets.load("data/graphics/animal.atlas", TextureAtlas.class);
        assets.load("data/graphics/background.jpg", Texture.class);
        for (String effect : new String[] {"stars", "explode", "jelly", "bomb", "khoi"}) {
            assets.load("data/graphics/" + effect + ".p", ParticleEffect.class);
        }
        for (SoundEffect effect : SoundEffect.values()) {
            assets.load(effect.path(), Sound.class);
        }
        assets.load(Audio.MUSIC, Music.class);
        // Blocks until every queued asset is loaded, so the assets.get calls here and in Audio
        // find them.
        assets.finishLoading();

        skin = new Skin(assets.get("data/graphics/animal.atlas", TextureAtlas.class));
        BitmapFont font = new BitmapFont();
        font.getData().setScale(2);
        // Added before skin.load so styles in the JSON that name the font "default" can resolve
        // it.
        skin.add("default", font);
        skin.load(Gdx.files.internal("data/skin/skin.json"));
        sound = new Audio(assets, settings);
        transition = new Transition(skin);
        levels = new Json().fromJson(Array.class, LevelConfig.class, Gdx.files.internal("data/levels.json"));
        levelSelect = new LevelSelectScreen();
        setScreen(levelSelect);
    }

    public GameSettings settings () {
        return settings;
    }

    public LevelConfig getLevel (int index) {
        return levels.get(index);
    }

    public int levelCount () {
        return levels.size;
    }

    public void completeWorld (int world) {
        settings.setCompletedWorld(world);
    }

    /**
     * n is added to the saved count and written at once, e.g. 3 tickets plus 2 saves 5; ticket
     * listeners are told.
     */
    public void addTickets (int n) {
        settings.setTickets(settings.getTickets() + n);
    }
}
