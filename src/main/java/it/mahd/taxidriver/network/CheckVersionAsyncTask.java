package it.mahd.taxidriver.network;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the app server for the latest version name (a plain-text body such as "2.5"). The
 * callback gets it, or null on failure, on the main thread.
 */
public class CheckVersionAsyncTask extends AsyncTask<Void, Void, String> {

    private final String url;
    private final ICheckVersionCallback callback;

    public CheckVersionAsyncTask(Context context, ICheckVersionCallback callback) {
        this.url = Url.getLatestVersion(context);
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = RequestServer.request(url, 1, null, null, null, RequestServer.DEFAULT_TIMEOUT);
        return result == null ? null : result.trim();
    }

    @Override
    protected void onPostExecute(String latestVersionName) {
        callback.onVersionCallback(latestVersionName);
    }

    public interface ICheckVersionCallback {
        void onVersionCallback(String latestVersionName);
    }
}
