/*
 * Fetches one image over HTTP on a background thread and decodes it into a Bitmap for the
 * listener. The URL comes from the first two execute arguments, so execute must be given at least
 * two strings. Any failure, from a bad URL to an undecodable body, reaches the listener as null.
 */
package it.mahd.taxidriver.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a driver's picture: execute(url, driverId) fetches url?id=driverId. The listener gets
 * the Bitmap, or null on failure, on the main thread.
 */
public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {

    private final DownloadImageListener listener;

    public DownLoadImage(Context context, DownloadImageListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        HttpURLConnection connection = null;
        try {
            // Only the id is URL-encoded and "?id=" is appended as is, so args[0] must be a valid
            // URL without a query string; for example, args {".../api/avatar", "A 1"} give
            // .../api/avatar?id=A+1.
            connection = (HttpURLConnection) new URL(args[0] + "?id=" + URLEncoder.encode(args[1], "UTF-8")).openConnection();
            connection.setConnectTimeout(RequestServer.DEFAULT_TIMEOUT);
            connection.setReadTimeout(RequestServer.DEFAULT_TIMEOUT);
            int code = connection.getResponseCode();
            // Any status outside 200..299 returns null without reading the body.
            if (code < 200 || code > 299) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // decodeStream returns null for bytes that are not a decodable image, and that null
            // reaches the listener the same way as a network failure.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onDownloadImageCompleted(bitmap);
    }

    public interface DownloadImageListener {
        void onDownloadImageCompleted(Bitmap b);
    }
}
