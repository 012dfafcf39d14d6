/*
 * Drives Util.scanQRCard from start to end. The scan helper opens a plain Activity and calls
 * scanQRCard with a callback that collects every result into cards. It then starts
 * FullScannerActivity with the intent that scanQRCard launched and puts a QR picture in front of
 * the camera. The main looper is idled so the posted frame and the resulting callback both run. A
 * prepaid-card code yields one filled ResultSCCCardModel. A payment code yields null plus a toast.
 */
package it.mahd.taxidriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import camera.CameraStandIn;
import it.mahd.taxidriver.activity.FullScannerActivity;
import it.mahd.taxidriver.activity.FullScannerActivityTest;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.ResultSCCCardModel;

@RunWith(RobolectricTestRunner.class)
public class UtilScanQRCardTest {

    private final List<ResultSCCCardModel> cards = new ArrayList<>();

    /** Scans with Util.scanQRCard while the camera sees a QR code holding text. */
    private void scan(String text) {
        Activity book = Robolectric.buildActivity(Activity.class).setup().get();
        Util.scanQRCard(book, (DDApplication) book.getApplication(), new Util.CallbackScanQRCard() {
            @Override
            public void onResult(ResultSCCCardModel m) {
                cards.add(m);
            }
        });
        Intent started = shadowOf(book).getNextStartedActivity();
        // scanQRCard is expected to launch the scanner with TypeThanhToan 2. The intent is reused
        // as-is to start FullScannerActivity.
        assertEquals(2, started.getIntExtra("TypeThanhToan", 0));
        Robolectric.buildActivity(FullScannerActivity.class, started).setup();
        // CameraStandIn keeps the frame until the scanner's camera is open, then posts it once to
        // the main thread.
        CameraStandIn.putFrame(FullScannerActivityTest.qrFrame(text));
        // Idling runs the posted frame and the result delivery; without it, cards would still be
        // empty at the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void givesTheScannedCardAndPutsTheScannerCallbackBack() {
        FullScannerActivity.CallBack payment = new FullScannerActivity.CallBack() {
            @Override
            public void onResult(it.mahd.taxidriver.model.QRCodeModel m) {
            }

            @Override
            public void onResult(it.mahd.taxidriver.model.QRCodeCardModel m) {
            }
        };
        // A different callback is installed first so the test can check that scanQRCard puts it
        // back after handling the card.
        FullScannerActivity.callBack = payment;
        scan("{\"id\":2,\"code\":\"SCC0002\",\"money\":50000,\"limit\":\"31/12/2099\"}");
        assertEquals(1, cards.size());
        assertEquals(2, cards.get(0).getId());
        assertEquals(50000, cards.get(0).getMoney(), 0);
        assertEquals("SCC0002", cards.get(0).getCode());
        assertEquals("31/12/2099", cards.get(0).getLimit());
        assertSame(payment, FullScannerActivity.callBack);
    }

    @Test
    public void aPaymentCodeIsNoCard() {
        // The id is text rather than a number and there is no money field; the callback still
        // fires once, with null.
        scan("{\"id\":\"GD2024\",\"code\":\"731946\"}");
        assertEquals(1, cards.size());
        assertNull(cards.get(0));
        assertEquals("Mã QR không phải thẻ trả trước, vui lòng quét lại", ShadowToast.getTextOfLatestToast());
    }
}
