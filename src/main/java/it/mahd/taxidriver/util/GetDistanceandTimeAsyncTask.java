/*
 * Estimates driving distance and travel time between two coordinates given as strings, falling
 * back step by step when a lookup fails. getDistance starts a Google Directions request on an
 * AsyncTask. A null result in onPostExecute moves typeDirections from WITHOUT_KEY to WITH_KEY and
 * retries with the configured key. A second failure produces a straight-line estimate tagged
 * CROWFLIGHT. Each result reaches the listener on the main thread, with its type set to the stage
 * that produced it.
 */
package it.mahd.taxidriver.util;

import android.app.Application;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import it.mahd.taxidriver.app.DDApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDistanceandTimeAsyncTask {
    /**
     * Stage codes copied into each DistanceModel's type, so a listener can tell a keyless route, a
     * keyed route and a straight-line estimate apart.
     */
    public static final int WITHOUT_KEY = 0;
    public static final int WITH_KEY = 1;
    public static final int CROWFLIGHT = 2;

    /**
     * Stage of the current attempt. It starts at WITHOUT_KEY, becomes WITH_KEY on the first
     * failure and is reset to WITHOUT_KEY after a route is delivered.
     */
    int typeDirections;

    /**
     * Kept as strings because they are pasted straight into the URL. They are parsed as doubles
     * only for the straight-line estimate, where a non-numeric value throws NumberFormatException.
     */
    String latFrom, lngFrom, latTo, lngTo;
    /**
     * Must be a DDApplication instance, since logging casts it to that type.
     */
    Application application;

    GetDistanceGoogle distanceGoogle;
    private IGetDistanceAsyncTask iGetDistanceAsyncTask;

    public interface IGetDistanceAsyncTask {
        /**
         * Called on the main thread from onPostExecute. The listener field is read only when the
         * task finishes, so it must be set before then or the result is dropped.
         */
        void onComplected(DistanceModel distance);
    }

    public GetDistanceandTimeAsyncTask(Application application, String latFrom,String lngFrom, String latTo,String lngTo) {
        this.latFrom = latFrom;
        this.lngFrom = lngFrom;
        this.latTo = latTo;
        this.lngTo = lngTo;
        this.application = application;

        typeDirections = WITHOUT_KEY;
    }

    public void setOnComplectedListener(IGetDistanceAsyncTask iGetDistanceAsyncTask) {
        this.iGetDistanceAsyncTask = iGetDistanceAsyncTask;
    }

    /**
     * Appends api to the directions URL and starts a new task; the keyed retry passes "&key=" plus
     * the key. Only the URL without api is logged.
     */
    public void getDistance(String api) {

        String link = "https://maps.googleapis.com/maps/api/directions/json?origin="
                + this.latFrom + "," + this.lngFrom + "&destination="
                + this.latTo + "," + this.lngTo
                + "&sensor=false&units=metric&mode=driving";
        String url = link + api;
        distanceGoogle = new GetDistanceGoogle();
        distanceGoogle.execute(url);
        Log.d("GetDistanceAsyncTask", "URL = " + link);
    }

    public void getDistanceVBD(String api) {
    }



    private class GetDistanceGoogle extends AsyncTask<String, String, DistanceModel> {
        /**
         * Sums the distance and duration values over every step of every leg of the first route.
         * Any exception, such as an empty routes array or a network error, returns null, which
         * onPostExecute treats as the signal to fall back.
         */
        @Override
        protected DistanceModel doInBackground(String... uri) {
            try {
                DistanceModel distance = new DistanceModel();
                URL url = new URL(uri[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String json = getStringFromInputStream(in);
                Log.d("GetDistanceAsyncTask", "Dang thuc hien lay khoang cach " + json);
                JSONObject root = new JSONObject(json);
                // lấy phần tử đầu tiên trong mảng routes
                JSONArray routes = root.getJSONArray("routes");
                // Tiep tuc phan tich
                JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
                float distanceOut = 0;
                float durationOut = 0;
                for (int i = 0; i < legs.length(); i++) {
                    JSONArray steps = ((JSONObject) legs.get(i)).getJSONArray("steps");
                    for (int j = 0; j < steps.length(); j++) {
                        distanceOut = distanceOut + (((JSONObject) steps.get(j))
                                .getJSONObject("distance").getInt("value"));
                        durationOut = durationOut + (((JSONObject) steps.get(j)).getJSONObject(
                                "duration").getInt("value"));
                    }
                }
                ((DDApplication) application).Logs.writeLog("GetDistanceAsyncTask",
                        "khoang cach  ", "thu dc " + distanceOut + ";;"
                                + durationOut);
                // Step values are meters and seconds, so time is converted to minutes. For
                // example, steps of 1200 m/90 s and 800 m/150 s give 2000 m and 240/60 = 4
                // minutes.
                distance.setDistance(Math.round(distanceOut));
                float thoigian = durationOut / 60;
                // A zero total duration is raised to one minute, so a found route never reports
                // zero time.
                if (thoigian <= 0) {
                    thoigian = 1;
                }
                distance.setTimeWait(Math.round(thoigian));
                Log.d("GetDistanceAsyncTask",
                        "khoang cach: " + distance.getDistance() + "fjf"
                                + "thoi gian: " + distance.getTimeWait());
                return distance;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * When no listener is set, this does nothing at all, including making no fallback attempt.
         */
        @Override
        protected void onPostExecute(DistanceModel result) {
            if (iGetDistanceAsyncTask != null) {
                if (result != null) {
                    result.setType(typeDirections);
                    iGetDistanceAsyncTask.onComplected(result);
                    // Reset after delivery, so the next getDistance on this object starts again
                    // without the key.
                    typeDirections = WITHOUT_KEY;
                    ((DDApplication) application).Logs.writeLog(
                            "GetDistanceAsyncTask", "khoangcach", "khoang cach : "
                            + result);
                } else {
                    if (typeDirections == WITHOUT_KEY) {
                    String apiKey = DDApplication.getInstance().getAppConfig().getMapAPIConfig().getApiKey();
                        // The stage is switched before calling getDistance, so the retry's result
                        // is tagged WITH_KEY and a second failure reaches the branch below.
                        typeDirections = WITH_KEY;
                        ((DDApplication) application).Logs.writeLog(
                                "GetDistanceAsyncTask", "khoangcach",
                                "chuyen sang tinh co key");
                        getDistance("&key=" + apiKey);
                    } else if (typeDirections == WITH_KEY) {

                        Location fromLocation = new Location("");
                        fromLocation.setLatitude(Double.valueOf(latFrom));
                        fromLocation.setLongitude(Double.valueOf(lngFrom));

                        Location toLocation = new Location("");
                        toLocation.setLatitude(Double.valueOf(latTo));
                        toLocation.setLongitude(Double.valueOf(lngTo));

                        // Location.distanceTo gives the straight-line distance in meters, and the
                        // time estimate allows one minute per 500 m.
                        float distance = fromLocation.distanceTo(toLocation);
                        //ước tính thời gian đi theo km/h từ A đến B thì mỗi 500m là đi hết 1 phút
                        float thoigian = distance / 500;
                        if (thoigian == 0) {
                            thoigian = 1;
                        }
                        // Short trips get two extra minutes. For example, 800 m gives 1.6 + 2 =
                        // 3.6, rounded to 4; 0 m becomes 1 and then 3; 3000 m gives 6 with nothing
                        // added.
                        if (thoigian <= 2) {
                            thoigian = thoigian + 2;
                        }

                        ((DDApplication) application).Logs.writeLog(
                                "GetDistanceAsyncTask", "khoangcach",
                                "chuyen sang tinh chim bay khaong cach la: "
                                        + String.valueOf(distance));

                        DistanceModel model = new DistanceModel();
                        model.buildData(Math.round(distance), Math.round(thoigian));
                        model.setType(CROWFLIGHT);
                        iGetDistanceAsyncTask.onComplected(model);
                    }
                }
            }
        }
    }
    /**
     * Reads the whole stream as UTF-8 in 4096-character chunks until read returns -1, then returns
     * the text as one string.
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        int BUFFER_SIZE = 1024 * 4;
        char[] buffer = new char[BUFFER_SIZE];

        InputStreamReader in = new InputStreamReader(is, "UTF8");
        StringWriter writer = new StringWriter();
        int n;
        while (-1 != (n = in.read(buffer))) {
            writer.write(buffer, 0, n);
        }
        return writer.toString();
    }
}
