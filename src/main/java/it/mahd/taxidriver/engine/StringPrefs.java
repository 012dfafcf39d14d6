package it.mahd.taxidriver.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A String preference. The constructor only stores its arguments, so the field can be built before
 * the Application has a base context; SharedPreferences is reached on each getValue/setValue.
 * getValue never returns null.
 */
public class StringPrefs {
    /**
     * The engine prefs live in their own file, apart from the default preferences, which hold
     * other data under some of the same keys.
     */
    static final String PREFS_FILE = "engine_prefs";
    private final Context context;
    private final String key;
    private final String defValue;

    public StringPrefs(Context context, String key, String defValue) {
        this.context = context;
        this.key = key;
        this.defValue = defValue;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public String getValue() {
        String value = prefs(context).getString(key, defValue);
        return value != null ? value : "";
    }

    public void setValue(String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
