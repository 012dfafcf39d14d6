package it.mahd.taxidriver;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import taximeter.Taximeter;

/** The wait, the view search and the taximeter on its socket that the tests share. */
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
}
