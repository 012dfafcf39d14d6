/*
 * Wraps one int key of the engine prefs file, reached through StringPrefs.prefs on each call.
 */
package it.mahd.taxidriver.engine;

import android.content.Context;

/**
 * An int preference, stored like {@link StringPrefs}: nothing is read until getValue.
 */
public class IntegerPrefs {
    private final Context context;
    private final String key;
    private final int defValue;

    public IntegerPrefs(Context context, String key, int defValue) {
        this.context = context;
        this.key = key;
        this.defValue = defValue;
    }

    /**
     * Returns defValue only while the key is absent; a value of another type stored under the key
     * makes getInt throw.
     */
    public int getValue() {
        return StringPrefs.prefs(context).getInt(key, defValue);
    }

    public void setValue(int value) {
        StringPrefs.prefs(context).edit().putInt(key, value).apply();
    }
}
