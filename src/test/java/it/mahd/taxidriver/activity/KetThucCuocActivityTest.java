/*
 * Checks the end-of-trip screen by registering Posts on the default EventBus, which records, in
 * order, each Command text and ServiceEvent command the screen posts. Book's static money and
 * distance are zeroed before and after each test. In parallel mode the screen shows Book's values,
 * posts one meter Command and finishes at once. For a KDV trip, money and distance are kept per
 * trip id in the application; ending posts command 106, shows a dialog, and finishes only once a
 * ServiceCMDEvent for 106 is posted.
 */
package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.TaxiModelNew;

@RunWith(RobolectricTestRunner.class)
public class KetThucCuocActivityTest {

    /** What the screen posts to the service and the meter. */
    public static class Posts {
        final List<String> sent = new ArrayList<>();

        @Subscribe
        public void onEvent(Command c) {
            sent.add(c.getCmd());
        }

        @Subscribe
        public void onEvent(ServiceEvent e) {
            sent.add("command " + e.getCommand());
        }
    }

    private final Posts posts = new Posts();
    private DDApplication app;

    @Before
    public void setUp() {
        app = (DDApplication) RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(posts);
        // Book keeps the trip money in statics, which live on from earlier tests as in a process
        Book.moneyFinal = 0;
        Book.distanceFinal = 0;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(posts);
        Book.moneyFinal = 0;
        Book.distanceFinal = 0;
    }

    private String text(KetThucCuocActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void parallelDriverConfirmsTheMeterMoneyAndFreesTheMeter() {
        app.IsSongSong.setValue(true);
        // Distance is in metres: 125000 shows as "125,000 VND" and 12500 as "12.5 Km".
        Book.moneyFinal = 125000;
        Book.distanceFinal = 12500;
        KetThucCuocActivity screen = Robolectric.buildActivity(KetThucCuocActivity.class).setup().get();
        assertEquals("125,000 VND", text(screen, R.id.txtMoney));
        assertEquals("12.5 Km", text(screen, R.id.txtDistance));
        assertEquals(View.GONE, screen.findViewById(R.id.llKhachHang).getVisibility());

        screen.findViewById(R.id.btnKetThuc).performClick();
        // Exactly one Command with this text and no ServiceEvent.
        assertEquals("[*$$$$$$,METER|VACANT|096#\r\n]", posts.sent.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void kdvTripSavedBeforeARestartEndsWithCommand106AndWaitsForItsAnswer() {
        app.typeApp.setValue(DDApplication.KDV);
        // The customer id is 7, and the money and distance saved under id 7 are what the screen
        // shows: 320000 becomes "320,000 VND" and 27300 becomes "27.3 Km".
        app.setRootTaxiModel(new Gson().fromJson("{\"thongTinKhachHang\":{\"id\":7,\"name\":\"Lan\",\"phone\":\"0912345678\","
                + "\"location\":{\"addr\":\"1 Tràng Tiền\"},\"end\":{\"addr\":\"Nội Bài\"}}}", TaxiModelNew.class));
        app.saveHashMapMoneyWithIdCuoc(7, 320000);
        app.saveHashMapDistanceWithIdCuoc(7, 27300);
        ActivityController<KetThucCuocActivity> controller = Robolectric.buildActivity(KetThucCuocActivity.class).setup();
        KetThucCuocActivity screen = controller.get();
        assertEquals("320,000 VND", text(screen, R.id.txtMoney));
        assertEquals("27.3 Km", text(screen, R.id.txtDistance));
        assertEquals("Lan - 0912345678", text(screen, R.id.txtKhachHang));
        assertEquals("Nội Bài", text(screen, R.id.txtDiemDen));

        screen.findViewById(R.id.btnKetThuc).performClick();
        assertEquals("[command 106]", posts.sent.toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The screen stays open with its dialog until the service answers 106.
        assertFalse(screen.isFinishing());
        // Posted synchronously on the test thread, so the screen has finished by the next line.
        EventBus.getDefault().post(new ServiceCMDEvent(106, 2));
        assertTrue(screen.isFinishing());
        controller.destroy();
    }
}
