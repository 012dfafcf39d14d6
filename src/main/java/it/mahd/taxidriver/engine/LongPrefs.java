package it.mahd.taxidriver.engine;

import android.content.Context;

/**
 * A long preference, stored like {@link StringPrefs}: nothing is read until getValue.
 */
public class LongPrefs {
    private final Context context;
    private final String key;
    private final long defValue;

    public LongPrefs(Context context, String key, long defValue) {
        this.context = context;
        this.key = key;
        this.defValue = defValue;
    }

    public long getValue() {
        return StringPrefs.prefs(context).getLong(key, defValue);
    }

    public void setValue(long value) {
        StringPrefs.prefs(context).edit().putLong(key, value).apply();
    }
}
