/*
 * Keeps settings and progress in a Preferences store. Every setter goes through put: it reads the
 * current value as the old one, writes the new one, flushes at once and passes both values to the
 * listeners added for that key. Per-level keys join a prefix and the level index, so level 3's
 * stars live under "stars3"; a missing key reads as the getter's default.
 */
package app.data.settings;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import app.data.settings.events.SettingListener;

/** The player's settings and progress, kept in Preferences. Listeners added for a key are told of each change. */
public class GameSettings {
    public static final String SOUND = "sound";
    public static final String MUSIC = "music";
    public static final String CARD_SHADOW = "cardShadow";
    private static final String STARS = "stars";
    private static final String SCORE = "score";
    private static final String LOCKED = "locked";
    private static final String BEST = "best";
    private static final String WORLD = "world";
    private static final String TICKETS = "tickets";

    private final Preferences prefs;
    private final ObjectMap<String, Array<SettingListener>> listeners = new ObjectMap<String, Array<SettingListener>>();

    public GameSettings (Preferences prefs) {
        this.prefs = prefs;
    }

    public void addListener (String key, SettingListener<GameSettings, ?> listener) {
        if (!listeners.containsKey(key)) {
            listeners.put(key, new Array<SettingListener>());
        }
        listeners.get(key).add(listener);
    }

    @SuppressWarnings("unchecked")
    private void put (String key, Object oldValue, Object newValue) {
        if (newValue instanceof Boolean) {
            prefs.putBoolean(key, (Boolean)newValue);
        } else {
            prefs.putInteger(key, (Integer)newValue);
        }
        prefs.flush();
        // A key with no listeners gets an empty array, so the loop does nothing.
        Array<SettingListener> told = listeners.get(key, new Array<SettingListener>());
        for (int i = 0; i < told.size; i++) {
            told.get(i).onChanged(this, key, oldValue, newValue);
        }
    }

    public boolean isSoundOn () {
        return prefs.getBoolean(SOUND, true);
    }

    public void setSoundOn (boolean on) {
        put(SOUND, isSoundOn(), on);
    }

    public boolean isMusicOn () {
        return prefs.getBoolean(MUSIC, true);
    }

    public void setMusicOn (boolean on) {
        put(MUSIC, isMusicOn(), on);
    }

    public int getStars (int level) {
        return prefs.getInteger(STARS + level, 0);
    }

    public void setStars (int level, int stars) {
        put(STARS + level, getStars(level), stars);
    }

    public int getScore (int level) {
        return prefs.getInteger(SCORE + level, 0);
    }

    public void setScore (int level, int score) {
        put(SCORE + level, getScore(level), score);
    }

    /** The first level is never locked. */
    public boolean isLocked (int level) {
        // A saved value wins; a level never saved reads as locked when its index is above 0.
        return prefs.getBoolean(LOCKED + level, level > 0);
    }

    /**
     * The saved value is the locked argument itself, so false unlocks.
     */
    public void unlockLevel (int level, boolean locked) {
        put(LOCKED + level, isLocked(level), locked);
    }

    /** The marathon's best score. */
    public int getBest () {
        return prefs.getInteger(BEST, 0);
    }

    public void setBest (int best) {
        put(BEST, getBest(), best);
    }

    public void setCompletedWorld (int world) {
        // Before any world is saved, the old value passed to listeners is -1.
        put(WORLD, prefs.getInteger(WORLD, -1), world);
    }

    public int getTickets () {
        return prefs.getInteger(TICKETS, 0);
    }

    public void setTickets (int tickets) {
        put(TICKETS, getTickets(), tickets);
    }
}
