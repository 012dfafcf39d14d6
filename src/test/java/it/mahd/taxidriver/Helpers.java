package it.mahd.taxidriver;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import taximeter.Taximeter;

/** The wait, the view search, the taximeter on its socket and a broken answer that the tests share. */
public final class Helpers {

    private Helpers() {
    }

    /**
     * Runs what is due on the main looper until done, failing after 20 s. Its clock stands still,
     * so periodic jobs (the service's sync, the T90 poll) come only where a test moves it on.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** The views under root (root included) that match, in drawing order. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    /**
     * The taximeter stand-in, sending every periodMs, on the serial socket of the paired device at
     * address, the one AdsunService connects to.
     */
    public static Taximeter taximeterOnSocket(String address, long periodMs) throws Exception {
        ShadowBluetoothSocket socket = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        Taximeter meter = new Taximeter(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), 10.7769, 106.7009, "51A-123.45", "Nguyễn Văn An");
        meter.start(periodMs);
        return meter;
    }

    /** Some TextView under root shows exactly this text. */
    public static boolean showsText(View root, String text) {
        return !views(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)).isEmpty();
    }

    /**
     * The next request for path to the stand-in (AppServer or MapServices) gets body (none if
     * empty) with status 200, as a broken server or proxy answers; later ones get the stand-in's own
     * answer. Tells when that answer has gone out and no request task still runs: its callback is
     * then on the main looper.
     */
    public static BooleanSupplier answerOnce(Object standIn, String path, String body) throws Exception {
        Field http = standIn.getClass().getDeclaredField("http");
        http.setAccessible(true);
        HttpServer server = (HttpServer) http.get(standIn);
        AtomicBoolean sent = new AtomicBoolean();
        server.createContext(path, ex -> {
            server.removeContext(ex.getHttpContext());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
            sent.set(true);
        });
        return () -> sent.get() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }
}
