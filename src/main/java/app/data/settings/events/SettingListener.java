package app.data.settings.events;

/** Told when a setting changes. */
public interface SettingListener<S, V> {
    void onChanged (S settings, String key, V oldValue, V newValue);
}
