/*
 * Stand-in for the map services the app calls at fixed addresses (util/Geocode.java,
 * util/GetDistanceandTimeAsyncTask.java, Util.getDistanceAndDuration): Google geocoding
 * (maps.google.com) and directions (maps.googleapis.com) over HTTPS on 127.0.0.1:443 with the
 * self-signed certificate in stubs/server/standin.p12, and the VietBanDo partner service
 * (developers.vietbando.com) and the geocode service (geocode.adsun.vn) over HTTP on 127.0.0.1:80.
 * Places are the "places" of stubs/server/seed.json: reverse geocoding answers the nearest one,
 * forward geocoding the one whose name the address holds, and directions a straight route.
 */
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
 * Loads the seed places once, then serves plain HTTP and TLS on the loopback address through one
 * handler that routes by request path. That handler builds each JSON answer from the nearest seed
 * place or from one whose name appears in the address, and turns any exception into a 400 answer
 * with an error field. Call start after construction; stop shuts both servers down without
 * waiting.
 */
public class MapServices {

    public static final String KEYSTORE = "stubs/server/standin.p12";
    public static final String KEYSTORE_PASSWORD = "standin";
    /** Driving speed of the straight routes, m/s (30 km/h). */
    static final double SPEED = 30 / 3.6;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonArray places;
    private final HttpServer http;
    private final HttpsServer https;

    /** Binds 127.0.0.1 on ports 80 and 443 (they need root). */
    public MapServices() throws Exception {
        places = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(AppServer.SEED)), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("places");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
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

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String body = new String(AppServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> params = AppServer.parseQuery(ex.getRequestURI().getRawQuery());
            String key = params.get("key");
            switch (ex.getRequestURI().getPath()) {
                case "/maps/api/geocode/json":
                    // Any non-empty key is accepted here, whereas Google checks the key and
                    // answers REQUEST_DENIED for an invalid one as well as a missing one.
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
        o.addProperty("status", "REQUEST_DENIED");
        return o;
    }

    /**
     * Google reverse geocoding of "lat,lng": results from the street address down to the country,
     * each with the components of its level and above.
     */
    private JsonObject googleGeocode(String latlng) {
        String[] p = latlng.split(",");
        // The answer always comes from the nearest seed place, however far away it is, rather than
        // from the point itself. The results carry no geometry, place_id or per-result types,
        // which Google's geocoding results include.
        JsonObject place = nearest(places, Double.parseDouble(p[0]), Double.parseDouble(p[1]));
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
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
                JsonArray types = new JsonArray();
                types.add(levels[k][0]);
                component.add("types", types);
                components.add(component);
                formatted.append(formatted.length() == 0 ? "" : k == 1 && level == 0 ? " " : ", ").append(levels[k][1]);
            }
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", formatted.toString());
            results.add(result);
        }
        o.add("results", results);
        o.addProperty("status", "OK");
        return o;
    }

    /**
     * Google directions from "lat,lng" to "lat,lng": the straight line as one step, the distance by
     * haversine and the duration at SPEED, with an encoded overview polyline.
     */
    private JsonObject directions(String origin, String destination) {
        String[] a = origin.split(",");
        String[] b = destination.split(",");
        double lat1 = Double.parseDouble(a[0]), lng1 = Double.parseDouble(a[1]);
        double lat2 = Double.parseDouble(b[0]), lng2 = Double.parseDouble(b[1]);
        long metres = Math.round(haversine(lat1, lng1, lat2, lng2));
        JsonObject step = new JsonObject();
        // Distance and duration hold only "value", without the "text" that Google's directions
        // also return. The route is one straight step, not a path along roads as Google gives.
        step.add("distance", value(metres));
        step.add("duration", value(Math.round(metres / SPEED)));
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        StringBuilder polyline = new StringBuilder();
        long[] last = {0, 0};
        encode(polyline, last, lat1, lng1);
        encode(polyline, last, lat2, lng2);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", polyline.toString());
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", overview);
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
        o.addProperty("status", 1);
        o.addProperty("address", fullAddress(place));
        return o;
    }

    // ---------------------------------------------------------------- shared with AppServer

    /** The place of the list nearest to a point. */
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

    /** Lower case without Vietnamese marks, for matching names. */
    private static String plain(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT).replace('đ', 'd'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject value(long value) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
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
