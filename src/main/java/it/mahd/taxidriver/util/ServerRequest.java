package it.mahd.taxidriver.util;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Synchronous form POST that answers JSON. Call it off the main thread.
 */
public class ServerRequest {

    /**
     * Posts params as a form to url and returns the JSON object of the reply, or null on any
     * failure (no connection, HTTP status other than 2xx, a body that is not a JSON object).
     */
    public JSONObject getJSON(String url, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair param : params) {
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            return new JSONObject(GetDistanceandTimeAsyncTask.getStringFromInputStream(connection.getInputStream()));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
