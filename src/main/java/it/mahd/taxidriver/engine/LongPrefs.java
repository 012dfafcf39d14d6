package it.mahd.taxidriver.engine;

import android.content.Context;

/**
 * A long preference. Nothing reads or writes it, so it has only its constructor.
 */
public class LongPrefs {

    public LongPrefs(Context context, String key, long defValue) {
    }
}
