/*
 * Drives FullScannerActivity under Robolectric by feeding it camera pictures through CameraStandIn
 * and recording what its static callBack receives. openScanner installs a callback that appends
 * every result, null included, to the shared results list, and only then builds the activity, so
 * the callback is in place before the first frame. frame pushes one picture and idles the main
 * looper, so the scanner has handled that picture before the next assertion. The tests check that
 * only a QR code holding the payment JSON ends the scan with RESULT_OK, and that the close button
 * reports a null result.
 */
package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import camera.CameraStandIn;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;

@RunWith(RobolectricTestRunner.class)
public class FullScannerActivityTest {

    /** A camera picture of a QR code holding text (usable by any test with CameraStandIn.putFrame). */
    public static Bitmap qrFrame(String text) {
        try {
            // The writer returns a 240x240 module matrix. Each true cell becomes a black pixel and
            // every other cell a white one, stored row by row so that cell (x, y) lands at index
            // y*240+x.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            int[] pixels = new int[240 * 240];
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    pixels[y * 240 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JUnit makes a new test object for each test method, so this list starts empty in every test.
     */
    private final List<Object> results = new ArrayList<>();

    private ActivityController<FullScannerActivity> openScanner() {
        // callBack is static on the activity, so each open replaces it. Both overloads add to the
        // same list, so a test tells the result kinds apart by casting.
        FullScannerActivity.callBack = new FullScannerActivity.CallBack() {
            @Override
            public void onResult(QRCodeModel m) {
                results.add(m);
            }

            @Override
            public void onResult(QRCodeCardModel m) {
                results.add(m);
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScannerActivity.class).putExtra("TypeThanhToan", 0);
        return Robolectric.buildActivity(FullScannerActivity.class, intent).setup();
    }

    private void frame(Bitmap picture) {
        CameraStandIn.putFrame(picture);
        // Idling runs whatever the frame posted to the main thread, so any result is delivered
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scansAPaymentCodeAfterFramesWithoutOne() {
        FullScannerActivity scanner = openScanner().get();
        // A blank bitmap and a QR code whose text is not the payment JSON must both be ignored: no
        // callback, and the screen stays open.
        frame(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
        frame(qrFrame("https://example.com/not-a-payment"));
        assertTrue(results.isEmpty());
        assertFalse(scanner.isFinishing());

        // Only JSON carrying id and code is taken. It yields a QRCodeModel with exactly those two
        // values and finishes the screen.
        frame(qrFrame("{\"id\":\"GD2024\",\"code\":\"731946\"}"));
        assertEquals(1, results.size());
        QRCodeModel code = (QRCodeModel) results.get(0);
        assertEquals("GD2024", code.getId());
        assertEquals("731946", code.getCode());
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }

    @Test
    public void closingGivesNothing() {
        FullScannerActivity scanner = openScanner().get();
        scanner.findViewById(R.id.btnClose).performClick();
        assertEquals(1, results.size());
        // Closing still calls the callback, with null, so the list holds one null entry rather
        // than none.
        assertNull(results.get(0));
        assertTrue(scanner.isFinishing());
    }
}
