// Stand-in for the taximeter the app reaches over Bluetooth (serial link): it answers the app's
// METER commands and sends position and meter data, in the line format AdsunService documents.
package taximeter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A meter on a pair of streams. HIRED starts a fare that runs with time and distance (the car
 * drives north at SPEED), STOP stops the car and counts waiting time (again: drives on), VACANT
 * ends the fare and records the trip (a vacant meter stays vacant); READ1 lists the shift's trips, READ2|n ten trips of all from
 * record n, DELETE closes the shift, PRINT prints. Each command is answered with METER|OK|NAME, or
 * METER|ERR|NAME when it cannot be done now.
 */
public class Taximeter {

    /** Metres per second while the car drives. */
    public static final double SPEED = 10;
    public static final int OPENING_FARE = 10000;
    public static final int PER_KM = 12000;
    public static final int PER_MINUTE_WAIT = 600;

    private final BufferedReader in;
    private final OutputStream out;
    private final String plate;
    private final String driver;
    private double lat;
    private final double lng;
    private final List<String> shift = new ArrayList<>();
    private final List<String> all = new ArrayList<>();
    /** The PRINT commands received, as sent. */
    public final List<String> printed = new ArrayList<>();

    private boolean hired;
    private boolean stopped;
    private long since;
    private long start;
    private double distance;
    private long waitMs;
    private int idCuoc;
    private Thread reader;
    private Thread sender;

    public Taximeter(InputStream fromApp, OutputStream toApp, double lat, double lng, String plate, String driver) {
        this.in = new BufferedReader(new InputStreamReader(fromApp, StandardCharsets.UTF_8));
        this.out = toApp;
        this.lat = lat;
        this.lng = lng;
        this.plate = plate;
        this.driver = driver;
    }

    /** Starts answering commands and sending a DATA line every periodMs. */
    public void start(final long periodMs) {
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        answer(line);
                    }
                } catch (Exception e) {
                    // link closed
                }
            }
        });
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // built and sent in one go, so no reading taken before a command follows its answer
                        synchronized (Taximeter.this) {
                            send(data());
                        }
                        Thread.sleep(periodMs);
                    }
                } catch (Exception e) {
                    // stopped or link closed
                }
            }
        });
        reader.setDaemon(true);
        sender.setDaemon(true);
        reader.start();
        sender.start();
    }

    public void stop() {
        reader.interrupt();
        sender.interrupt();
    }

    private synchronized void advance() {
        long now = System.currentTimeMillis();
        if (hired) {
            if (stopped) {
                waitMs += now - since;
            } else {
                distance += SPEED * (now - since) / 1000;
                lat += SPEED * (now - since) / 1000 / 111000;
            }
        }
        since = now;
    }

    private long money() {
        double fare = OPENING_FARE + distance * PER_KM / 1000 + waitMs / 60000.0 * PER_MINUTE_WAIT;
        return Math.round(fare / 100) * 100;
    }

    private synchronized String data() {
        advance();
        String fare = hired
                ? idCuoc + "|" + money() + "|" + Math.round(distance) + "|" + waitMs / 1000 + "|" + (stopped ? 1 : 0)
                : "||||";
        return String.format(Locale.US, "DATA|%s|%.6f|%.6f|%.1f|1|1|%s|%s|%s", time("ssmmHHddMMyy", System.currentTimeMillis()),
                lat, lng, hired && !stopped ? SPEED * 3.6 : 0, plate, driver, fare);
    }

    private synchronized void answer(String line) throws Exception {
        if (!line.startsWith("*$$$$$$,METER|")) return;
        String[] f = line.split("\\|");
        String name = f[1];
        boolean ok = true;
        advance();
        switch (name) {
            case "HIRED":
                ok = !hired;
                if (ok) {
                    hired = true;
                    stopped = false;
                    distance = 0;
                    waitMs = 0;
                    start = since;
                    idCuoc++;
                }
                break;
            case "STOP":
                ok = hired;
                stopped = hired && !stopped;
                break;
            case "VACANT":
                if (hired) {
                    hired = false;
                    long w = waitMs / 1000;
                    String trip = String.format(Locale.US, "TRIP|%d|%d|%d|%s|%s|%02d:%02d:%02d", all.size() + 1, Math.round(distance / 10), money() / 100,
                            time("HH:mm-dd/MM/yy", start), time("HH:mm-dd/MM/yy", since), w / 3600, w % 3600 / 60, w % 60);
                    all.add(trip);
                    shift.add(trip);
                }
                break;
            case "READ1":
                for (String trip : shift) {
                    send(trip);
                }
                break;
            case "READ2":
                int first = Integer.parseInt(f[2]);
                for (int i = first - 1; i >= 0 && i < all.size() && i < first + 9; i++) {
                    send(all.get(i));
                }
                break;
            case "DELETE":
                shift.clear();
                break;
            case "PRINT":
                printed.add(line);
                break;
            default:
                ok = false;
        }
        send("METER|" + (ok ? "OK|" : "ERR|") + name);
    }

    /** The meter's own button (HIRED, STOP or VACANT), pressed by the driver's hand. */
    public void press(String button) throws Exception {
        answer("*$$$$$$,METER|" + button + "|");
    }

    /**
     * What the car's T90 box reads off the meter: the fares ended so far, whether a fare runs, then
     * the money (VND), distance (m), waiting time (s) and stop flag of the fare running, or of the
     * last one ended.
     */
    public synchronized long[] read() {
        advance();
        return new long[]{all.size(), hired ? 1 : 0, money(), Math.round(distance), waitMs / 1000, stopped ? 1 : 0};
    }

    private void send(String fields) throws Exception {
        synchronized (out) {
            out.write(("*$$$$$$," + fields + "#\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static String time(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
