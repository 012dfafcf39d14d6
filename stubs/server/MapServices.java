package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the map services the app calls at fixed addresses (util/Geocode.java,
 * util/GetDistanceandTimeAsyncTask.java, Util.getDistanceAndDuration): Google geocoding
 * (maps.google.com) and directions (maps.googleapis.com) over HTTPS on 127.0.0.1:443 with the
 * self-signed certificate in stubs/server/standin.p12, and the VietBanDo partner service
 * (developers.vietbando.com) and the geocode service (geocode.adsun.vn) over HTTP on 127.0.0.1:80.
 * Places are the "places" of stubs/server/seed.json: reverse geocoding answers the nearest one,
 * forward geocoding the one whose name the address holds, and directions a straight route.
 */
public class MapServices {

    public static final String KEYSTORE = "stubs/server/standin.p12";
    public static final String KEYSTORE_PASSWORD = "standin";
    /** Driving speed of the straight routes, m/s (30 km/h). */
    static final double SPEED = 30 / 3.6;
    /** Number of steps a route is split into. */
    static final int STEPS = 3;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonArray places;
    private final HttpServer http;
    private final HttpsServer https;

    public MapServices() throws Exception {
        this(80, 443);
    }

    /** Binds 127.0.0.1 on both ports (80 and 443 need root). */
    public MapServices(int httpPort, int httpsPort) throws Exception {
        places = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(AppServer.SEED)), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("places");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
    }

    public MapServices start() {
        http.start();
        https.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** Starts both servers on ports 80 and 443, or on the two ports given. */
    public static void main(String[] args) throws Exception {
        MapServices services = args.length > 1 ? new MapServices(Integer.parseInt(args[0]), Integer.parseInt(args[1])) : new MapServices();
        services.start();
        System.out.println("Map service stand-ins on 127.0.0.1 (http and https)");
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String body = new String(AppServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> params = AppServer.parseQuery(ex.getRequestURI().getRawQuery());
            String key = params.get("key");
            switch (ex.getRequestURI().getPath()) {
                case "/maps/api/geocode/json":
                    answer = key == null || key.isEmpty() ? denied() : googleGeocode(params.get("latlng"));
                    break;
                case "/maps/api/directions/json":
                    answer = key == null || key.isEmpty() ? denied() : directions(params.get("origin"), params.get("destination"));
                    break;
                case "/V2/service/PartnerPortalService.svc/rest/WhatHere":
                    answer = whatHere(ex.getRequestHeaders().getFirst("RegisterKey"), JsonParser.parseString(body).getAsJsonObject());
                    break;
                case "/V2/service/PartnerPortalService.svc/rest/GeoCoding":
                    answer = geoCoding(ex.getRequestHeaders().getFirst("RegisterKey"), JsonParser.parseString(body).getAsJsonObject());
                    break;
                case "/Geocode/GetAddress":
                    answer = addressService(params.get("lat"), params.get("lng"));
                    break;
                default:
                    status = 404;
                    answer = new JsonObject();
            }
        } catch (Exception e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            answer = error;
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** What Google answers without a key. */
    private static JsonObject denied() {
        JsonObject o = new JsonObject();
        o.add("results", new JsonArray());
        o.add("routes", new JsonArray());
        o.addProperty("status", "REQUEST_DENIED");
        o.addProperty("error_message", "You must use an API key to authenticate each request.");
        return o;
    }

    /**
     * Google reverse geocoding of "lat,lng": results from the street address down to the country,
     * each with the components of its level and above.
     */
    private JsonObject googleGeocode(String latlng) {
        String[] p = latlng.split(",");
        JsonObject place = nearest(places, Double.parseDouble(p[0]), Double.parseDouble(p[1]));
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        if (place != null) {
            String[][] levels = {
                    {"street_number", str(place, "number")},
                    {"route", str(place, "street")},
                    {"sublocality", str(place, "ward")},
                    {"administrative_area_level_2", str(place, "district")},
                    {"administrative_area_level_1", str(place, "province")},
                    {"country", "Việt Nam"}};
            for (int level = 0; level < levels.length; level++) {
                JsonArray components = new JsonArray();
                StringBuilder formatted = new StringBuilder();
                for (int k = level; k < levels.length; k++) {
                    if (levels[k][1].isEmpty()) {
                        continue;
                    }
                    JsonObject component = new JsonObject();
                    component.addProperty("long_name", levels[k][1]);
                    component.addProperty("short_name", levels[k][1]);
                    JsonArray types = new JsonArray();
                    types.add(levels[k][0]);
                    types.add("political");
                    component.add("types", types);
                    components.add(component);
                    formatted.append(formatted.length() == 0 ? "" : k == 1 && level == 0 ? " " : ", ").append(levels[k][1]);
                }
                JsonObject result = new JsonObject();
                result.add("address_components", components);
                result.addProperty("formatted_address", formatted.toString());
                JsonObject location = new JsonObject();
                location.addProperty("lat", place.get("lat").getAsDouble());
                location.addProperty("lng", place.get("lng").getAsDouble());
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                result.add("geometry", geometry);
                JsonArray types = new JsonArray();
                types.add(level == 0 ? "street_address" : levels[level][0]);
                result.add("types", types);
                results.add(result);
            }
        }
        o.add("results", results);
        o.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return o;
    }

    /**
     * Google directions from "lat,lng" to "lat,lng": the straight line split into STEPS steps, the
     * distance by haversine and the duration at SPEED, with an encoded overview polyline.
     */
    private JsonObject directions(String origin, String destination) {
        String[] a = origin.split(",");
        String[] b = destination.split(",");
        double lat1 = Double.parseDouble(a[0]), lng1 = Double.parseDouble(a[1]);
        double lat2 = Double.parseDouble(b[0]), lng2 = Double.parseDouble(b[1]);
        long total = Math.round(haversine(lat1, lng1, lat2, lng2));
        JsonArray steps = new JsonArray();
        StringBuilder polyline = new StringBuilder();
        long[] last = {0, 0};
        long doneMetres = 0, doneSeconds = 0;
        encode(polyline, last, lat1, lng1);
        for (int i = 1; i <= STEPS; i++) {
            long metres = Math.round(total * i / (double) STEPS) - doneMetres;
            long seconds = Math.round(total * i / (double) STEPS / SPEED) - doneSeconds;
            doneMetres += metres;
            doneSeconds += seconds;
            double fromLat = lat1 + (lat2 - lat1) * (i - 1) / STEPS, fromLng = lng1 + (lng2 - lng1) * (i - 1) / STEPS;
            double toLat = lat1 + (lat2 - lat1) * i / STEPS, toLng = lng1 + (lng2 - lng1) * i / STEPS;
            StringBuilder stepLine = new StringBuilder();
            long[] stepLast = {0, 0};
            encode(stepLine, stepLast, fromLat, fromLng);
            encode(stepLine, stepLast, toLat, toLng);
            encode(polyline, last, toLat, toLng);
            JsonObject step = new JsonObject();
            step.add("distance", valueText(metres, metres >= 1000 ? String.format(Locale.US, "%.1f km", metres / 1000.0) : metres + " m"));
            step.add("duration", valueText(seconds, Math.max(1, Math.round(seconds / 60.0)) + " mins"));
            step.add("start_location", latLng(fromLat, fromLng));
            step.add("end_location", latLng(toLat, toLng));
            step.addProperty("html_instructions", "Đi thẳng " + metres + " m");
            JsonObject line = new JsonObject();
            line.addProperty("points", stepLine.toString());
            step.add("polyline", line);
            step.addProperty("travel_mode", "DRIVING");
            steps.add(step);
        }
        JsonObject leg = new JsonObject();
        leg.add("distance", valueText(total, String.format(Locale.US, "%.1f km", total / 1000.0)));
        leg.add("duration", valueText(doneSeconds, Math.max(1, Math.round(doneSeconds / 60.0)) + " mins"));
        leg.add("start_location", latLng(lat1, lng1));
        leg.add("end_location", latLng(lat2, lng2));
        leg.addProperty("start_address", name(nearest(places, lat1, lng1)));
        leg.addProperty("end_address", name(nearest(places, lat2, lng2)));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", polyline.toString());
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        route.addProperty("summary", "Đường thẳng");
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject o = new JsonObject();
        o.add("routes", routes);
        o.addProperty("status", "OK");
        return o;
    }

    /** VietBanDo WhatHere: {Latitude, Longitude} → SingleVietBandoPOI of the nearest place. */
    private JsonObject whatHere(String registerKey, JsonObject point) {
        JsonObject place = registerKey == null || registerKey.isEmpty() ? null
                : nearest(places, point.get("Latitude").getAsDouble(), point.get("Longitude").getAsDouble());
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", place != null);
        if (place != null) {
            JsonObject value = new JsonObject();
            value.addProperty("Number", str(place, "number"));
            value.addProperty("Street", str(place, "street"));
            value.addProperty("Ward", str(place, "ward"));
            value.addProperty("District", str(place, "district"));
            value.addProperty("Province", str(place, "province"));
            o.add("Value", value);
        }
        return o;
    }

    /** VietBanDo GeoCoding: {Address} → GeoCodingReponse with the place whose name the address holds. */
    private JsonObject geoCoding(String registerKey, JsonObject request) {
        JsonObject found = null;
        if (registerKey != null && !registerKey.isEmpty()) {
            String address = plain(str(request, "Address"));
            for (JsonElement e : places) {
                if (address.contains(plain(str(e.getAsJsonObject(), "name")))) {
                    found = e.getAsJsonObject();
                    break;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", found != null);
        if (found != null) {
            JsonObject result = new JsonObject();
            result.addProperty("Latitude", found.get("lat").getAsDouble());
            result.addProperty("Longitude", found.get("lng").getAsDouble());
            JsonObject value = new JsonObject();
            value.add("Result", result);
            o.add("Value", value);
        }
        return o;
    }

    /** The geocode service (Geocode.getAddressAdsun): GetAddress?lat=&lng= → {status, address} of the nearest place. */
    private JsonObject addressService(String lat, String lng) {
        JsonObject place = nearest(places, Double.parseDouble(lat), Double.parseDouble(lng));
        JsonObject o = new JsonObject();
        o.addProperty("status", place == null ? 0 : 1);
        o.addProperty("address", place == null ? null : fullAddress(place));
        return o;
    }

    // ---------------------------------------------------------------- shared with AppServer

    /** The place of the list nearest to a point, or null for an empty list. */
    static JsonObject nearest(JsonArray places, double lat, double lng) {
        JsonObject best = null;
        double bestMetres = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject place = e.getAsJsonObject();
            double metres = haversine(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (metres < bestMetres) {
                best = place;
                bestMetres = metres;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- helpers

    /** "name, number street, ward, district, province" without the empty parts. */
    private static String fullAddress(JsonObject place) {
        StringBuilder s = new StringBuilder(str(place, "name"));
        String street = (str(place, "number") + " " + str(place, "street")).trim();
        for (String part : new String[]{street, str(place, "ward"), str(place, "district"), str(place, "province")}) {
            if (!part.isEmpty()) {
                s.append(", ").append(part);
            }
        }
        return s.toString();
    }

    private static String name(JsonObject place) {
        return place == null ? "" : fullAddress(place);
    }

    /** Lower case without Vietnamese marks, for matching names. */
    private static String plain(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT).replace('đ', 'd'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** Appends a point to an encoded polyline (5 decimals, deltas from last). */
    private static void encode(StringBuilder out, long[] last, double lat, double lng) {
        long[] now = {Math.round(lat * 1e5), Math.round(lng * 1e5)};
        for (int k = 0; k < 2; k++) {
            long v = now[k] - last[k];
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                out.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            out.append((char) (v + 63));
            last[k] = now[k];
        }
    }
}
