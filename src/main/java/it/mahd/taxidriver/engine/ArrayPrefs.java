package it.mahd.taxidriver.engine;

import android.content.Context;

/**
 * A preference kept as text (its default is a String), stored like {@link StringPrefs}: nothing
 * is read until getValue.
 */
public class ArrayPrefs {
    private final Context context;
    private final String key;
    private final String defValue;

    public ArrayPrefs(Context context, String key, String defValue) {
        this.context = context;
        this.key = key;
        this.defValue = defValue;
    }

    public String getValue() {
        return StringPrefs.prefs(context).getString(key, defValue);
    }

    public void setValue(String value) {
        StringPrefs.prefs(context).edit().putString(key, value).apply();
    }
}
