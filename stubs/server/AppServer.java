/*
 * Stand-in for the app's own server (every address of network.Url, plus the T90 addresses the
 * served app config points at): one demo driver and taxi from stubs/server/seed.json, kept in
 * memory. Answers are computed from the request and the stored data. It also stands for the car's
 * T90 box: while the car's taximeter is linked, the trip's fare is read off that meter. Java
 * methods let tests link the meter, put a booking, post a server message, and read the state, the
 * last request per path and the issued pay codes.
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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import taximeter.Taximeter;

public class AppServer {

    public static final int DEFAULT_PORT = 8090;
    public static final String SEED = "stubs/server/seed.json";
    /** Meter money is counted in steps of this many VND. */
    static final int BUOC_TIEN = 100;

    /** One request as received; header names are lower case. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }
    }

    /** A pay code issued for a trip: the transaction id and the 6-digit code the customer gets. */
    public static class Payment {
        public final int idCuoc;
        public final String idGiaoDich;
        public String code;
        public final double soTien;
        public final String sdt;
        public boolean paid;

        Payment(int idCuoc, String idGiaoDich, String code, double soTien, String sdt) {
            this.idCuoc = idCuoc;
            this.idGiaoDich = idGiaoDich;
            this.code = code;
            this.soTien = soTien;
            this.sdt = sdt;
        }
    }

    /**
     * The trip on board: where and when the meter started, how far it has run and how long it stood
     * still, the fares the linked meter had ended before it, and the price quoted for it.
     */
    static class Trip {
        int id;
        Date start = new Date();
        double startLat, startLng;
        String startAddr;
        double distance;
        long seen = start.getTime();
        long waited;
        long fares;
        double quote, quoteDistance;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final int port;
    private final JsonObject seed;
    private final JsonObject driver;
    private final JsonObject taxi;

    private final Set<String> tokens = new HashSet<>();
    private int state = 0;
    private int rank = -1;
    private double lat, lng;
    private JsonObject customer;
    private long offerUntil;
    private Trip trip;
    /** The car's taximeter, as its T90 box reads it; null while none is linked. */
    private Taximeter meter;
    private int lastTripId;
    private int soCuocNhan, soCuocHuy, soCuocDuocDieu;
    private int messageCommand;
    private String message;
    private String messageTime;
    private int nextId = 5001;
    private final JsonArray history = new JsonArray();
    private final JsonArray shiftTrips = new JsonArray();
    private final JsonArray cards;
    private final Map<Integer, Payment> payments = new LinkedHashMap<>();
    /** Promotion codes of the booked customers (selloffcode), with the customer that carries the discount. */
    private final Map<String, JsonObject> promotions = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final List<JsonObject> meterUpdates = new ArrayList<>();
    private final Map<String, Request> lastRequests = new HashMap<>();

    public AppServer() throws IOException {
        this(DEFAULT_PORT);
    }

    /** Reads the seed (relative to the working directory, the project folder) and binds 127.0.0.1:port. */
    public AppServer(int port) throws IOException {
        this.port = port;
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        driver = seed.getAsJsonObject("driver");
        taxi = seed.getAsJsonObject("taxi");
        cards = seed.getAsJsonArray("cards").deepCopy();
        lat = taxi.get("lat").getAsDouble();
        lng = taxi.get("lng").getAsDouble();
        long day = 24L * 3600 * 1000;
        for (JsonElement e : seed.getAsJsonArray("history")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String date = format("yyyy-MM-dd", new Date(System.currentTimeMillis() - row.remove("daysAgo").getAsInt() * day));
            row.addProperty("TimeBegin", date + "T" + row.get("TimeBegin").getAsString());
            row.addProperty("TimeEnd", date + "T" + row.get("TimeEnd").getAsString());
            fillHistoryRow(row);
            history.add(row);
        }
        for (JsonElement e : seed.getAsJsonArray("shiftTrips")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            long begin = System.currentTimeMillis() - row.remove("beginMinutesAgo").getAsInt() * 60000L;
            row.addProperty("BeginTime", format("yyyy-MM-dd'T'HH:mm:ss", new Date(begin)));
            row.addProperty("EndTime", format("yyyy-MM-dd'T'HH:mm:ss", new Date(begin + row.remove("durationMinutes").getAsInt() * 60000L)));
            shiftTrips.add(row);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public AppServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Base address as the app's server_url has it, e.g. http://127.0.0.1:8090/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Starts the server on the port of the first argument, or 8090. */
    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("App server stand-in on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- API for tests

    /** A valid token, as a login would issue. */
    public synchronized String newToken() {
        String token = randomText(32);
        tokens.add(token);
        if (state == 0) {
            state = 1;
        }
        return token;
    }

    /**
     * Offers a booking (ThongTinKhachHang JSON with a location) to the driver; the next sync
     * carries state 4 with the customer for ConfigServer.countdown seconds. Returns the new
     * customer id.
     */
    public synchronized int putBooking(String thongTinKhachHang) {
        expireOffer();
        if (state != 1 && state != 3) {
            throw new IllegalStateException("Tài xế không rảnh (trạng thái " + state + ")");
        }
        JsonObject kh = JsonParser.parseString(thongTinKhachHang).getAsJsonObject();
        kh.addProperty("id", nextId++);
        if (!kh.has("end")) {
            kh.add("end", point(0, 0, ""));
        }
        customer = kh;
        if (!str(kh, "selloffcode").isEmpty()) {
            promotions.put(str(kh, "selloffcode"), kh);
        }
        state = 4;
        rank = -1;
        soCuocDuocDieu++;
        offerUntil = System.currentTimeMillis() + seed.getAsJsonObject("configServer").get("countdown").getAsInt() * 1000L;
        return kh.get("id").getAsInt();
    }

    /**
     * Posts a server message: command 33 or 34 with a text (shown until the app acknowledges it
     * with command 0), or 35 with a MessageImageModel JSON text (sent once).
     */
    public synchronized void postMessage(int command, String msg) {
        messageCommand = command;
        message = msg;
        messageTime = format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** Links the car's taximeter: the trip block, the T90 report and the booked fare are read off it. */
    public synchronized void linkMeter(Taximeter meter) {
        this.meter = meter;
    }

    public synchronized int getState() {
        expireOffer();
        meterEnded();
        return state;
    }

    /** The last request to a path such as "api/sync" (no leading slash), or null. */
    public synchronized Request lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** The pay code issued for a trip id, or null. */
    public synchronized Payment payment(int idCuoc) {
        return payments.get(idCuoc);
    }

    public synchronized JsonArray history() {
        return history.deepCopy();
    }

    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<JsonObject> meterUpdates() {
        return new ArrayList<>(meterUpdates);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().get(0));
            }
            Request request = new Request(ex.getRequestMethod(), path, params, headers, body);
            synchronized (this) {
                lastRequests.put(path, request);
                reply = answer(request);
            }
        } catch (Exception e) {
            reply = json(500, status(0, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.bytes);
        out.close();
    }

    private Reply answer(Request r) throws IOException {
        expireOffer();
        meterEnded();
        if (r.path.startsWith("images/")) {
            return image(r.path.substring("images/".length()), r);
        }
        switch (r.path) {
            case "api/avatar":
                return driver.get("driverId").getAsString().equals(r.params.get("id")) ? png(placeholder(96, 96, driver.get("driverId").getAsString())) : json(404, status(0, "Không có ảnh"));
            case "api/version":
                return new Reply(200, "text/plain; charset=utf-8", seed.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
            case "api/login":
                return json(200, login(JsonParser.parseString(r.body).getAsJsonObject()));
            case "t90/TaxiInfoByPlate":
            case "t90/TripsInCurrentShift":
                return t90(r);
        }
        if (!tokens.contains(r.headers.get("token"))) {
            return json(401, status(0, "Token không hợp lệ"));
        }
        switch (r.path) {
            case "api/sync":
                if (r.params.containsKey("lat")) {
                    moveTo(Double.parseDouble(r.params.get("lat")), Double.parseDouble(r.params.get("lng")));
                }
                return json(200, taxiModel(null, true));
            case "api/command": {
                String refused = command(Integer.parseInt(r.params.get("command")));
                return json(200, taxiModel(refused, refused == null));
            }
            case "api/logout":
                tokens.remove(r.headers.get("token"));
                if (tokens.isEmpty() && state <= 3) {
                    state = 0;
                    rank = -1;
                }
                return json(200, status(1, "Đã đăng xuất"));
            case "api/config":
                return json(200, seed.get("configServer"));
            case "api/banggiatuyen":
                return json(200, bangGiaTuyen(r.params.get("model"), Integer.parseInt(r.params.get("soghe"))));
            case "api/history":
                return json(200, history(r.params.get("begin"), r.params.get("end")));
            case "api/price": {
                JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
                if (trip != null && String.valueOf(trip.id).equals(r.params.get("idCuoc"))) {
                    // the price quoted for the trip on board is the price it is booked at
                    trip.quoteDistance = body.get("distance").getAsDouble();
                    trip.quote = fare(trip.quoteDistance);
                }
                return json(200, price(r.params.get("model"), body));
            }
            case "api/taximeter": {
                // the app's final meter values end the trip on board
                JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
                meterUpdates.add(body);
                if (trip != null) {
                    endTrip(body.get("money").getAsDouble(), body.get("distance").getAsDouble());
                }
                return json(200, status(1, "Đã cập nhật đồng hồ"));
            }
            case "api/taximeter2":
                return json(200, taxiMeter2(JsonParser.parseString(r.body).getAsJsonObject()));
            case "api/cuocvanglai":
                return json(200, cuocVangLai(JsonParser.parseString(r.body).getAsJsonObject()));
            case "api/pay/verify":
                return json(200, verify(r.params.get("idGiaoDich"), r.params.get("code"), r.params.get("cuocId")));
            case "api/pay/resend":
                return json(200, resend(r.params.get("idCuoc")));
            case "api/pay/viettel":
                return json(200, viettel(JsonParser.parseString(r.body).getAsJsonObject()));
            case "api/pay/qrcode":
                return json(200, payCards(JsonParser.parseString(r.body).getAsJsonObject()));
            case "api/logs":
                logs.add(r.body);
                return json(200, status(1, "Đã nhận log"));
        }
        return json(404, status(0, "Không có " + r.path));
    }

    // ---------------------------------------------------------------- driver and trips

    /** Checks user and password; the answer carries a new token and the SettingMode keys of the driver and taxi. */
    private JsonObject login(JsonObject body) {
        if (driver.get("user").getAsString().equals(str(body, "user"))
                && driver.get("password").getAsString().equals(str(body, "password"))) {
            JsonObject ok = status(1, "Đăng nhập thành công");
            ok.addProperty("token", newToken());
            ok.addProperty("typeApp", driver.get("typeApp").getAsInt());
            JsonObject setting = new JsonObject();
            setting.addProperty("driverName", driver.get("driverName").getAsString());
            setting.addProperty("sotai", taxi.get("sotai").getAsString());
            setting.addProperty("bs", taxi.get("plate").getAsString());
            setting.addProperty("model", taxi.get("model").getAsString());
            setting.addProperty("socho", taxi.get("seats").getAsInt());
            ok.add("setting", setting);
            return ok;
        }
        return status(0, "Sai tên đăng nhập hoặc mật khẩu");
    }

    /** Applies a driver command (PROTOCOL §7.1/§8); returns why it was refused, or null. */
    private String command(int n) {
        switch (n) {
            case 0:
                if (messageCommand == 33 || messageCommand == 34) {
                    messageCommand = 0;
                }
                return null;
            case 1:
                if (state != 1) return refuse(n);
                state = 3;
                rank = seed.get("queueAhead").getAsInt() + 1;
                return null;
            case 2:
                if (state != 1) return refuse(n);
                state = 2;
                return null;
            case 3:
                if (state != 3) return refuse(n);
                state = 1;
                rank = -1;
                return null;
            case 4:
                if (state != 2) return refuse(n);
                state = 1;
                return null;
            case 5:
                // a street pick-up has no customer: the app creates the street trip at payment (api/cuocvanglai)
                if (state != 1) return refuse(n);
                customer = null;
                startTrip(nextId++);
                state = 6;
                return null;
            case 102:
                // the taximeter is hired: a street pick-up when free, the pick-up on the way to a customer
                if (state == 5) return command(9);
                return state == 1 ? command(5) : refuse(n);
            case 6:
            case 100:
                if (state != 4) return refuse(n);
                state = 5;
                soCuocNhan++;
                return null;
            case 101:
                if (state != 4) return refuse(n);
                customer = null;
                state = 1;
                return null;
            case 7:
                if (state != 5) return refuse(n);
                return null;
            case 8:
            case 15:
                if (state != 5 && state != 6) return refuse(n);
                if (n == 15) soCuocHuy++;
                customer = null;
                trip = null;
                state = 1;
                return null;
            case 9:
                if (state != 5) return refuse(n);
                startTrip(customer.get("id").getAsInt());
                state = 6;
                return null;
            case 105:
                if (state != 6) return refuse(n);
                startTrip(trip.id);
                return null;
            case 22:
                // the end-of-trip button: the trip runs on until the app's own end (106, the meter update, a payment)
                return state != 6 ? refuse(n) : null;
            case 106: {
                if (state != 6) return refuse(n);
                // the linked meter's fare; without a meter the price quoted for the trip, else the tariff
                long[] fare = fareNow();
                boolean quoted = meter == null && trip.quote > 0;
                endTrip(quoted ? trip.quote : fare[0], quoted ? trip.quoteDistance : fare[1]);
                return null;
            }
            default:
                return null;
        }
    }

    private String refuse(int n) {
        return "Lệnh " + n + " không thực hiện được ở trạng thái " + state;
    }

    /** The dispatch offer lapses after the count-down; the driver is free again. */
    private void expireOffer() {
        if (state == 4 && System.currentTimeMillis() > offerUntil) {
            customer = null;
            state = 1;
        }
    }

    private void moveTo(double newLat, double newLng) {
        if (trip != null) {
            double metres = MapServices.haversine(lat, lng, newLat, newLng);
            long now = System.currentTimeMillis();
            if (metres == 0) {
                trip.waited += now - trip.seen;
            }
            trip.seen = now;
            trip.distance += metres;
        }
        lat = newLat;
        lng = newLng;
    }

    /** A booked customer's estimate (money, distance) is the trip's first quote. */
    private void startTrip(int id) {
        trip = new Trip();
        trip.id = id;
        trip.startLat = lat;
        trip.startLng = lng;
        trip.startAddr = placeName(lat, lng);
        trip.fares = meter == null ? 0 : meter.read()[0];
        if (customer != null && customer.has("money")) {
            trip.quote = customer.get("money").getAsDouble();
            trip.quoteDistance = customer.has("distance") ? customer.get("distance").getAsDouble() : 0;
        }
    }

    /** The linked meter ended a fare since the trip on board began (its T90 box tells): the trip ends at that fare. */
    private void meterEnded() {
        if (trip != null && meter != null) {
            long[] read = meter.read();
            if (read[0] > trip.fares) {
                endTrip(read[2], read[3]);
            }
        }
    }

    /**
     * The fare of the trip on board as the car shows it: money (VND), distance (m), waiting time
     * (ms) and the stop flag; off the linked meter (nothing while it is vacant), else the tariff
     * over the synced track.
     */
    private long[] fareNow() {
        if (meter == null) {
            return new long[]{fare(trip.distance), Math.round(trip.distance), trip.waited, 0};
        }
        long[] read = meter.read();
        return read[1] == 1 ? new long[]{read[2], read[3], read[4] * 1000, read[5]} : new long[4];
    }

    /**
     * Records the trip on board in the history and in the shift with its final values (a fixed-route
     * customer's as a route trip, with what was collected), and frees the driver.
     */
    private void endTrip(double money, double metres) {
        boolean hopDong = customer != null && customer.has("bangGiaTuyen");
        String begin = format("yyyy-MM-dd'T'HH:mm:ss", trip.start);
        String end = format("yyyy-MM-dd'T'HH:mm:ss", new Date());
        String endAddr = placeName(lat, lng);
        JsonObject row = new JsonObject();
        row.addProperty("TimeBegin", begin);
        row.addProperty("TimeEnd", end);
        row.add("From", address(trip.startAddr));
        row.add("To", address(endAddr));
        row.addProperty("Distacne", (double) Math.round(metres));
        row.addProperty("Money", money);
        row.addProperty("IsCuocHopDong", hopDong);
        if (hopDong) {
            row.addProperty("TienThucThu", Math.round(money));
        }
        fillHistoryRow(row);
        history.add(row);

        JsonObject log = new JsonObject();
        log.addProperty("BeginTime", begin);
        log.addProperty("EndTime", end);
        log.add("BeginLocation", address(trip.startAddr));
        log.add("EndLocation", address(endAddr));
        log.addProperty("TongTien", money);
        log.addProperty("TongKmDongHo", (double) Math.round(metres));
        log.addProperty("IsCuocHopDong", hopDong);
        if (hopDong) {
            log.addProperty("TienThucThu", Math.round(money));
        }
        shiftTrips.add(log);

        lastTripId = trip.id;
        trip = null;
        customer = null;
        state = 1;
    }

    /** A payment of the trip on board (by its id, or 0 for the street trip) ends it. */
    private void paid(int idCuoc, double money) {
        if (trip != null && (trip.id == idCuoc || idCuoc == 0 && customer == null)) {
            endTrip(money, fareNow()[1]);
        }
    }

    /** Meter money for a distance by the taxi's tariff row (giaCuoc), in steps of BUOC_TIEN. */
    private long fare(double metres) {
        JsonObject gia = null;
        for (JsonElement e : seed.getAsJsonArray("giaCuoc")) {
            JsonObject row = e.getAsJsonObject();
            if (fits(row, taxi.get("model").getAsString(), taxi.get("seats").getAsInt())) {
                gia = row;
                break;
            }
        }
        return gia == null ? 0 : price(gia, metres);
    }

    private static long price(JsonObject gia, double metres) {
        double money = gia.get("giaMoCua").getAsDouble()
                + Math.max(0, metres - gia.get("kmMoCua").getAsDouble()) / 1000 * gia.get("giaKm").getAsDouble();
        return Math.round(money / BUOC_TIEN) * BUOC_TIEN;
    }

    /** A row fits a car of that model and number of seats (0 = any). */
    private static boolean fits(JsonObject row, String model, int soGhe) {
        return row.get("model").getAsString().equalsIgnoreCase(model) && (soGhe == 0 || row.get("soGhe").getAsInt() == soGhe);
    }

    /** The sync/command answer: TaxiModelNew JSON (PROTOCOL §5.1). */
    private JsonObject taxiModel(String refused, boolean withMessage) {
        JsonObject m = new JsonObject();
        boolean showMessage = withMessage && messageCommand != 0;
        m.addProperty("id", customer == null ? "" : customer.get("id").getAsString());
        m.addProperty("state", state);
        m.addProperty("command", showMessage ? messageCommand : state == 6 ? 4 : 1);
        m.addProperty("msg", refused != null ? refused : showMessage ? message : "");
        if (showMessage && messageCommand != 35) {
            JsonObject image = new JsonObject();
            image.addProperty("type", 0);
            image.addProperty("time", messageTime);
            image.addProperty("content", message);
            m.add("messageImageModel", image);
        }
        if (showMessage && messageCommand == 35) {
            messageCommand = 0;
        }
        m.addProperty("driverName", driver.get("driverName").getAsString());
        m.addProperty("driverId", driver.get("driverId").getAsString());
        m.addProperty("lat", lat);
        m.addProperty("lng", lng);
        m.addProperty("gps", 1);
        m.addProperty("gsm", 1);
        m.addProperty("zone", true);
        m.addProperty("rank", rank);
        long[] fare = trip == null ? new long[4] : fareNow();
        m.addProperty("fee", fare[0]);
        m.addProperty("distance", fare[1]);
        m.addProperty("timeUpdate", format("dd/MM/yyyy HH:mm:ss", new Date()));
        m.addProperty("viTien", driver.get("viTien").getAsDouble());
        m.addProperty("vote", driver.get("vote").getAsDouble());
        m.addProperty("soCuocNhan", soCuocNhan);
        m.addProperty("soCuocHuy", soCuocHuy);
        m.addProperty("soCuocDuocDieu", soCuocDuocDieu);
        m.add("configServer", seed.get("configServer"));
        if (customer != null) {
            JsonObject location = customer.getAsJsonObject("location");
            JsonObject cuocNhan = new JsonObject();
            cuocNhan.addProperty("id", customer.get("id").getAsString());
            cuocNhan.addProperty("address", str(location, "addr"));
            cuocNhan.addProperty("lat", location.get("lat").getAsDouble());
            cuocNhan.addProperty("lng", location.get("lng").getAsDouble());
            m.add("cuocNhan", cuocNhan);
            m.addProperty("info_address", str(location, "addr"));
            m.addProperty("info_phone", str(customer, "phone"));
            m.addProperty("info_name", str(customer, "name"));
            m.addProperty("info_note", str(customer, "note"));
            m.addProperty("info_lat", location.get("lat").getAsDouble());
            m.addProperty("info_long", location.get("lng").getAsDouble());
            m.addProperty("isSellOff", customer.has("isselloff") && customer.get("isselloff").getAsBoolean());
            m.addProperty("moneySellOff", customer.has("moneyselloff") ? customer.get("moneyselloff").getAsDouble() : 0);
            m.addProperty("perCent", customer.has("ispercent") && customer.get("ispercent").getAsBoolean());
            m.addProperty("sellOffCode", str(customer, "selloffcode"));
            m.add("thongTinKhachHang", customer);
        }
        JsonObject dinhVi = new JsonObject();
        dinhVi.addProperty("bienSo", taxi.get("plate").getAsString());
        dinhVi.addProperty("lat", lat);
        dinhVi.addProperty("lng", lng);
        if (trip != null) {
            JsonObject dongHo = new JsonObject();
            dongHo.addProperty("money", fare[0]);
            dongHo.addProperty("distance", fare[1]);
            dongHo.addProperty("timeWait", waitText(fare[2]));
            dongHo.addProperty("isStop", fare[3] == 1);
            dongHo.addProperty("idCuoc", String.valueOf(trip.id));
            dongHo.addProperty("startTime", format("yyyy-MM-dd HH:mm:ss", trip.start));
            dongHo.add("startLocation", point(trip.startLat, trip.startLng, trip.startAddr));
            dinhVi.add("thongTinDongHo", dongHo);
        }
        m.add("thongTinDinhVi", dinhVi);
        return m;
    }

    // ---------------------------------------------------------------- data endpoints

    private JsonObject bangGiaTuyen(String model, int soGhe) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("bangGiaTuyen")) {
            if (fits(e.getAsJsonObject(), model, soGhe)) {
                rows.add(e);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("Status", 1);
        o.add("Datas", rows);
        return o;
    }

    /** History rows whose TimeBegin lies between begin and end (same text format, so text order is time order). */
    private JsonArray history(String begin, String end) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : history) {
            String time = e.getAsJsonObject().get("TimeBegin").getAsString();
            if (time.compareTo(begin) >= 0 && time.compareTo(end) <= 0) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** Prices of the model's tariff rows for the distance (metres). */
    private JsonObject price(String model, JsonObject body) {
        double metres = body.get("distance").getAsDouble();
        JsonArray prices = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("giaCuoc")) {
            JsonObject row = e.getAsJsonObject();
            if (fits(row, model, 0)) {
                JsonObject p = new JsonObject();
                p.addProperty("model", row.get("model").getAsString());
                p.addProperty("soGhe", row.get("soGhe").getAsInt());
                p.addProperty("price", price(row, metres));
                prices.add(p);
            }
        }
        JsonObject o = new JsonObject();
        o.add("prices", prices);
        return o;
    }

    /** The final meter values of the trip on board (or the last one): pay online with a code. */
    private JsonObject taxiMeter2(JsonObject body) {
        meterUpdates.add(body);
        int id = trip != null ? trip.id : lastTripId;
        if (id == 0) {
            return status(0, "Không có cuốc để thanh toán");
        }
        // a fixed-route trip sends money 0 and the route's distance: the route's price
        JsonObject tuyen = customer != null && customer.has("bangGiaTuyen") ? customer.getAsJsonObject("bangGiaTuyen") : null;
        double money = body.get("money").getAsDouble() > 0 ? body.get("money").getAsDouble()
                : tuyen != null ? Math.round(tuyen.get("tien1Chieu").getAsDouble() + Math.max(0, body.get("distance").getAsDouble()
                - tuyen.get("kmKhongChe").getAsDouble()) / 1000 * tuyen.get("tienQuaKm").getAsDouble()) : body.get("tienThucTe").getAsDouble();
        issue(id, money, "");
        return status(2, "Đã gửi mã thanh toán " + Math.round(money) + " VND cho cuốc " + id);
    }

    /**
     * Creates a street trip with a pay code for what is left after the promotion. The street trip
     * on board (no customer) is this one and is recorded when paid; any other is recorded now.
     */
    private JsonObject cuocVangLai(JsonObject body) {
        String sdt = str(body, "sdtKhachHang");
        if (sdt.isEmpty()) {
            return status(0, "Thiếu số điện thoại khách hàng");
        }
        JsonObject promotion = promotions.get(str(body, "maKhuyenMai"));
        if (!str(body, "maKhuyenMai").isEmpty() && promotion == null) {
            return status(0, "Mã khuyến mãi không hợp lệ");
        }
        double soTien = body.get("soTien").getAsDouble();
        double khuyenMai = promotion == null ? 0 : Math.min(soTien, promotion.get("ispercent").getAsBoolean()
                ? Math.round(soTien * promotion.get("moneyselloff").getAsDouble() / 100) : promotion.get("moneyselloff").getAsDouble());
        boolean onBoard = trip != null && customer == null;
        int id = onBoard ? trip.id : nextId++;
        issue(id, soTien - khuyenMai, sdt);
        JsonObject o = status(1, "Đã tạo cuốc " + id + (soTien > khuyenMai ? ", mã thanh toán đã gửi tới " + sdt : ", khuyến mãi trả hết"));
        o.addProperty("thanhToanOnline", soTien > khuyenMai);
        o.addProperty("soTien", soTien);
        o.addProperty("soTienKhuyenMaiDaTinh", khuyenMai);
        o.addProperty("idCuoc", id);
        if (onBoard) {
            if (soTien <= khuyenMai) paid(id, 0);
            return o;
        }
        JsonObject row = new JsonObject();
        row.addProperty("TimeBegin", serverTime(str(body, "thoiGianBatDau")));
        row.addProperty("TimeEnd", serverTime(str(body, "thoiGianKetThuc")));
        row.add("From", address(body.has("diaChiBatDau") ? str(body.getAsJsonObject("diaChiBatDau"), "addr") : ""));
        row.add("To", address(body.has("diaChiKetThuc") ? str(body.getAsJsonObject("diaChiKetThuc"), "addr") : ""));
        row.addProperty("Distacne", body.get("khoangCach").getAsDouble());
        row.addProperty("Money", soTien);
        boolean hopDong = body.get("cuocHopDong").getAsBoolean();
        row.addProperty("IsCuocHopDong", hopDong);
        if (hopDong) {
            row.addProperty("TienThucThu", body.get("tienThucTe").getAsInt());
        }
        fillHistoryRow(row);
        history.add(row);
        return o;
    }

    private JsonObject verify(String idGiaoDich, String code, String cuocId) {
        Payment payment = payments.get(Integer.parseInt(cuocId));
        if (payment == null) {
            return status(0, "Không có giao dịch cho cuốc " + cuocId);
        }
        if (payment.paid) {
            return status(0, "Cuốc " + cuocId + " đã được thanh toán");
        }
        if (!payment.idGiaoDich.equals(idGiaoDich) || !payment.code.equals(code)) {
            return status(0, "Mã thanh toán không đúng");
        }
        payment.paid = true;
        paid(payment.idCuoc, payment.soTien);
        return status(1, "Thanh toán thành công " + Math.round(payment.soTien) + " VND");
    }

    private JsonObject resend(String idCuoc) {
        Payment payment = payments.get(Integer.parseInt(idCuoc));
        if (payment == null || payment.paid) {
            return status(0, payment == null ? "Không có giao dịch cho cuốc " + idCuoc : "Cuốc " + idCuoc + " đã được thanh toán");
        }
        payment.code = randomDigits(6);
        return status(1, "Đã gửi lại mã thanh toán" + (payment.sdt.isEmpty() ? "" : " tới " + payment.sdt));
    }

    /** A ViettelPay QR text for the trip (cuocId, or a new trip when 0). */
    private JsonObject viettel(JsonObject body) {
        double soTien = body.get("soTien").getAsDouble();
        if (soTien <= 0) {
            return status(0, "Số tiền không hợp lệ");
        }
        int id = body.get("cuocId").getAsInt() > 0 ? body.get("cuocId").getAsInt() : nextId++;
        Payment payment = payments.containsKey(id) ? payments.get(id) : issue(id, soTien, str(body, "sdtKhachHang"));
        JsonObject o = status(1, "Quét mã để thanh toán " + Math.round(payment.soTien) + " VND");
        o.addProperty("code", "VTPAY|" + id + "|" + Math.round(payment.soTien) + "|" + payment.idGiaoDich);
        return o;
    }

    /** Pays soTien from the seeded prepaid cards whose codes qrCode lists ("," between codes). */
    private JsonObject payCards(JsonObject body) {
        double soTien = body.get("soTien").getAsDouble();
        List<JsonObject> used = new ArrayList<>();
        double total = 0;
        for (String code : str(body, "qrCode").split(",")) {
            JsonObject card = null;
            for (JsonElement e : cards) {
                if (e.getAsJsonObject().get("code").getAsString().equals(code.trim())) {
                    card = e.getAsJsonObject();
                }
            }
            if (card == null) {
                return status(0, "Thẻ " + code + " không hợp lệ");
            }
            if (LocalDate.parse(card.get("limit").getAsString(), DateTimeFormatter.ofPattern("dd/MM/yyyy")).isBefore(LocalDate.now())) {
                return status(0, "Thẻ " + code + " đã hết hạn");
            }
            used.add(card);
            total += card.get("money").getAsDouble();
        }
        if (total < soTien) {
            return status(0, "Số dư thẻ không đủ (" + Math.round(total) + " < " + Math.round(soTien) + " VND)");
        }
        double left = soTien;
        for (JsonObject card : used) {
            double take = Math.min(left, card.get("money").getAsDouble());
            card.addProperty("money", card.get("money").getAsDouble() - take);
            left -= take;
        }
        Payment payment = payments.get(body.get("cuocId").getAsInt());
        if (payment != null) {
            payment.paid = true;
        }
        paid(body.get("cuocId").getAsInt(), soTien);
        return status(1, "Thanh toán thẻ thành công " + Math.round(soTien) + " VND");
    }

    private Payment issue(int idCuoc, double soTien, String sdt) {
        Payment payment = new Payment(idCuoc, randomDigits(8), randomDigits(6), soTien, sdt);
        payments.put(idCuoc, payment);
        return payment;
    }

    /** The two T90 addresses (no token; the plate and the T90 account as params). */
    private Reply t90(Request r) {
        JsonObject account = seed.getAsJsonObject("t90Account");
        boolean trips = r.path.endsWith("TripsInCurrentShift");
        if (!account.get("username").getAsString().equals(r.params.get("username"))
                || !account.get("pwd").getAsString().equals(r.params.get("pwd"))) {
            return trips ? json(200, shiftAnswer(0, null, "Sai tài khoản T90")) : json(401, status(0, "Sai tài khoản T90"));
        }
        if (!taxi.get("plate").getAsString().equalsIgnoreCase(r.params.get("Plate"))) {
            return trips ? json(200, shiftAnswer(0, null, "Không tìm thấy xe " + r.params.get("Plate"))) : json(404, status(0, "Không tìm thấy xe"));
        }
        if (trips) {
            return json(200, shiftAnswer(1, shiftTrips, ""));
        }
        JsonObject t90 = seed.getAsJsonObject("t90").deepCopy();
        JsonObject current = t90.getAsJsonObject("CurrentInfos");
        if (trip != null) {
            long[] fare = fareNow();
            current.addProperty("CurrentMeterKm", fare[1]);
            current.addProperty("MoneySession", fare[0]);
            current.addProperty("ThoiGianNhanKhach", format("yyyy-MM-dd HH:mm:ss", trip.start));
            current.addProperty("ThoiGianCho", waitText(fare[2]));
        }
        t90.getAsJsonObject("DriverInfos").addProperty("DriverName", driver.get("driverName").getAsString());
        JsonObject common = t90.getAsJsonObject("CommonInfos");
        common.addProperty("BienSo", taxi.get("plate").getAsString());
        common.addProperty("Lat", lat);
        common.addProperty("Lng", lng);
        common.addProperty("ClientSend", format("dd/MM/yyyy HH:mm:ss", new Date()));
        return json(200, t90);
    }

    private static JsonObject shiftAnswer(int status, JsonArray list, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("sessionTaxiLogList", list);
        o.addProperty("description", description);
        return o;
    }

    private void fillHistoryRow(JsonObject row) {
        row.addProperty("Account", driver.get("user").getAsString());
        row.addProperty("IsComplete", true);
    }

    // ---------------------------------------------------------------- images

    /** images/DriverAppConfig.json.jpg (the app config) or images/banggia_<unit>_<model>.png.jpg (price board). */
    private Reply image(String name, Request r) throws IOException {
        if (name.equals("DriverAppConfig.json.jpg")) {
            JsonObject config = seed.getAsJsonObject("appConfig").deepCopy();
            String host = r.headers.get("host");
            config.addProperty("urlTaxiInfoByPlate", "http://" + host + "/t90/TaxiInfoByPlate");
            config.addProperty("urlTripsInCurrentShift", "http://" + host + "/t90/TripsInCurrentShift");
            return json(200, config);
        }
        String sotai = taxi.get("sotai").getAsString();
        String unit = sotai.replaceFirst("\\d.*$", "");
        String prefix = "banggia_" + (unit.isEmpty() ? sotai : unit) + "_";
        if (name.startsWith(prefix) && name.endsWith(".png.jpg")) {
            String model = name.substring(prefix.length(), name.length() - ".png.jpg".length());
            for (JsonElement e : seed.getAsJsonArray("giaCuoc")) {
                if (e.getAsJsonObject().get("model").getAsString().replace(' ', '_').equalsIgnoreCase(model)) {
                    return png(placeholder(200, 120, model));
                }
            }
        }
        return json(404, status(0, "Không có " + name));
    }

    /** A placeholder picture: one solid colour taken from the name, so each board and avatar differs. */
    private static BufferedImage placeholder(int width, int height, String name) {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(name.hashCode() & 0x7F7F7F));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return picture;
    }

    // ---------------------------------------------------------------- helpers

    private String placeName(double atLat, double atLng) {
        return MapServices.nearest(seed.getAsJsonArray("places"), atLat, atLng).get("name").getAsString();
    }

    private static JsonObject point(double lat, double lng, String addr) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        p.addProperty("addr", addr);
        return p;
    }

    private static JsonObject address(String text) {
        JsonObject a = new JsonObject();
        a.addProperty("address", text);
        return a;
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** "yyyy-MM-dd HH:mm:ss" (the app's server time) to the history's "yyyy-MM-dd'T'HH:mm:ss"; now when empty. */
    private static String serverTime(String text) {
        return text.isEmpty() ? format("yyyy-MM-dd'T'HH:mm:ss", new Date()) : text.replace(' ', 'T');
    }

    private static String waitText(long ms) {
        return String.format(Locale.US, "%02d:%02d:%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }

    private String randomDigits(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return new Reply(200, "image/png", bytes.toByteArray());
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }
}
