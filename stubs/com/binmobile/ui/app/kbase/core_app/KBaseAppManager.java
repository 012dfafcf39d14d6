// Stand-in for the com.binmobile kbase library: the app-wide manager. Nothing in the app reads
// from it, so it keeps nothing.
package com.binmobile.ui.app.kbase.core_app;

import android.content.Context;

public class KBaseAppManager {

    public KBaseAppManager(Context appContext) {
    }
}
