// Stand-in for the com.binmobile util library: logging that forwards to android.util.Log.
package com.binmobile.util;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
