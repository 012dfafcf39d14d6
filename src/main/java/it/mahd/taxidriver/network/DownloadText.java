package it.mahd.taxidriver.network;

import android.os.AsyncTask;

/**
 * Downloads the text at a URL with a GET; the callback gets the text, or null on failure, on the
 * main thread.
 */
public class DownloadText extends AsyncTask<String, Void, String> {

    private final ResultServerInterface resultServerInterface;

    public DownloadText(ResultServerInterface resultServerInterface) {
        this.resultServerInterface = resultServerInterface;
    }

    @Override
    protected String doInBackground(String... urls) {
        return RequestServer.request(urls[0], 1, null, null, null, RequestServer.DEFAULT_TIMEOUT);
    }

    @Override
    protected void onPostExecute(String jsonStr) {
        resultServerInterface.OnResultListener(jsonStr);
    }

    public interface ResultServerInterface {
        void OnResultListener(String jsonStr);
    }
}
