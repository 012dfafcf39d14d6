/*
 * Wraps one boolean key of the engine prefs file, reached through StringPrefs.prefs on each call.
 */
package it.mahd.taxidriver.engine;

import android.content.Context;

/**
 * A boolean preference, stored like {@link StringPrefs}: nothing is read until getValue.
 */
public class BooleanPrefs {
    private final Context context;
    private final String key;
    private final boolean defValue;

    public BooleanPrefs(Context context, String key, boolean defValue) {
        this.context = context;
        this.key = key;
        this.defValue = defValue;
    }

    public boolean getValue() {
        return StringPrefs.prefs(context).getBoolean(key, defValue);
    }

    /**
     * apply() updates memory at once and the disk later, so a following getValue already sees the
     * new value.
     */
    public void setValue(boolean value) {
        StringPrefs.prefs(context).edit().putBoolean(key, value).apply();
    }
}
