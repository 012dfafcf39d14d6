/*
 * Runs one HTTP exchange through the static request method. The AsyncTask wrapper calls it from
 * doInBackground with the settings fixed at construction, while other classes in this package call
 * it directly from their own doInBackground. The result goes to the listener only if one is set by
 * the time the task finishes.
 */
package it.mahd.taxidriver.network;

import android.os.AsyncTask;

import com.binmobile.network.util.HttpParamsList;

import it.mahd.taxidriver.util.GetDistanceandTimeAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request on a background thread; execute(url) or executeOnExecutor(executor, url).
 * Method 0 sends a POST with a JSON body, method 1 a GET. For both, params go in the query string
 * and headers are request headers; either may be null. The callback gets the response body on
 * HTTP 2xx and null on any failure, on the main thread.
 */
public class RequestServer extends AsyncTask<String, Void, String> {

    /**
     * Milliseconds, applied separately to connecting and to reading, so a whole request can take
     * longer than this.
     */
    static final int DEFAULT_TIMEOUT = 30000;

    private final int method;
    private final HttpParamsList headers;
    private final String body;
    private final HttpParamsList params;
    private final int timeout;
    /**
     * Not final so that setOnResultListener can attach it after construction; it has to be set
     * before onPostExecute runs, or the result is lost.
     */
    private ResultServerInterface resultServerInterface;

    public RequestServer(int method, HttpParamsList headers, String body, HttpParamsList params) {
        this(method, headers, body, params, DEFAULT_TIMEOUT, null);
    }

    public RequestServer(int method, HttpParamsList headers, String body, HttpParamsList params, ResultServerInterface resultServerInterface) {
        this(method, headers, body, params, DEFAULT_TIMEOUT, resultServerInterface);
    }

    public RequestServer(int method, HttpParamsList headers, String body, HttpParamsList params, int timeout, ResultServerInterface resultServerInterface) {
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.params = params;
        this.timeout = timeout;
        this.resultServerInterface = resultServerInterface;
    }

    public void setOnResultListener(ResultServerInterface resultServerInterface) {
        this.resultServerInterface = resultServerInterface;
    }

    @Override
    protected String doInBackground(String... urls) {
        return request(urls[0], method, headers, body, params, timeout);
    }

    @Override
    protected void onPostExecute(String result) {
        // A task built without a listener still sends its request, and the response body is
        // discarded.
        if (resultServerInterface != null) {
            resultServerInterface.OnResultListener(result);
        }
    }

    /**
     * Sends the request and returns the response body on HTTP 2xx, else null.
     */
    static String request(String url, int method, HttpParamsList headers, String body, HttpParamsList params, int timeout) {
        HttpURLConnection connection = null;
        try {
            // A null or empty params list leaves the URL untouched.
            if (params != null && !params.getParams().isEmpty()) {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> param : params.getParams()) {
                    // Keys and values are form-encoded in UTF-8 and joined by '&': a=1 and b="x y"
                    // give a=1&b=x+y. A null key or value makes encode throw, and the whole call
                    // then returns null.
                    query.append(query.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Any method value other than 0 is sent as GET.
            connection.setRequestMethod(method == 0 ? "POST" : "GET");
            if (method == 0) {
                // Set before the caller's headers, so a Content-Type entry in headers replaces
                // this default.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.getParams()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A GET never writes a body even when one is given, and a POST with a null body is
            // sent with no body.
            if (method == 0 && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reading the status code sends the request. Since a non-2xx status and a network
            // failure both return null, callers cannot tell them apart.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            return GetDistanceandTimeAsyncTask.getStringFromInputStream(connection.getInputStream());
        } catch (Exception e) {
            // Malformed URLs, timeouts, I/O errors and encoding failures all end up here as null.
            return null;
        } finally {
            // Runs on every path, including both early returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ResultServerInterface {
        void OnResultListener(String result);
    }
}
