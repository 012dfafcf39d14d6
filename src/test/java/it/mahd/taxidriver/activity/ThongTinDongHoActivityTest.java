/*
 * Robolectric tests drive ThongTinDongHoActivity through its tabs: paging of the trip lists fed by
 * sticky ArrayList events, the close-shift and print buttons with their replies, the history list
 * and the connection banner. The test registers itself on the default EventBus, so every Command
 * and ServiceEvent posted while it runs lands in posted, and assertions can check what the screen
 * asked for. Setup clears sticky events and installs a TaxiModelNew with the Bluetooth flag set
 * before the activity is built. Teardown stops any meter and waits for the service to see the link
 * drop before destroying the service and the screen. The last test runs a real AdsunService
 * against a taximeter on a socket, so it waits on conditions instead of only idling the looper.
 */
package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Helpers.showsText;
import static it.mahd.taxidriver.Helpers.taximeterOnSocket;
import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import it.mahd.taxidriver.DongHo.CuocTrongCa;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.app.PagerAdapter;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.ConnectBluetoothEvent;
import it.mahd.taxidriver.model.CuocModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.util.UtilView;
import taximeter.Taximeter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThongTinDongHoActivityTest {

    /**
     * These are the exact lines compared with posted entries and sent back as replies; matching
     * uses String.equals, so the trailing CRLF has to match too.
     */
    private static final String DELETE = "*$$$$$$,METER|DELETE|086#\r\n";
    private static final String PRINT = "*$$$$$$,METER|PRINT|A|B|C|D|E|F|1|123#\r\n";

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    /**
     * Mixed list: strings from Command events and boxed ints from ServiceEvent commands, which is
     * why posted.contains(109) checks an Integer.
     */
    private final List<Object> posted = new ArrayList<>();
    private ActivityController<ThongTinDongHoActivity> controller;
    private ThongTinDongHoActivity screen;
    private ServiceController<AdsunService> service;
    private Taximeter meter;

    @Subscribe
    public void onCommand(Command command) {
        // Type 2 is what these tests send as a successful reply, so those are stored with an "ok "
        // prefix; anything else, such as the screen's own DELETE request or a type 1 reply, is
        // stored bare.
        posted.add((command.getType() == 2 ? "ok " : "") + command.getCmd());
    }

    @Subscribe
    public void onServiceEvent(ServiceEvent event) {
        posted.add(event.getCommand());
    }

    @Before
    public void open() {
        // Cleared before registering so a trip list or connection event left sticky by an earlier
        // test is not delivered to this test or the new screen.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        TaxiModelNew model = new TaxiModelNew();
        // Installed before buildActivity, so the model is already in place when setup() creates,
        // starts and resumes the screen.
        model.setConnectBT(true);
        app.setRootTaxiModel(model);
        controller = Robolectric.buildActivity(ThongTinDongHoActivity.class).setup();
        screen = controller.get();
        idle();
    }

    @After
    public void close() throws Exception {
        if (meter != null) {
            meter.stop();
            // The service's mConnected has to turn false before the service is destroyed, so its
            // link work has finished with the stopped meter.
            waitFor(() -> !service.get().mConnected);
        }
        if (service != null) service.destroy();
        controller.pause().stop().destroy();
        // Unregistering keeps later tests' events out of this instance's posted list.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void idle() {
        // Moves the paused main looper's clock on by one second and runs every task due by then,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds count trips numbered from to from+count-1, each with cuocKm 250 and money 150; the
     * trip number is also the minute, so trips(1, 10) begins at 08:01 through 08:10, and the times
     * stay valid only while the last number is at most 59.
     */
    private static ArrayList<CuocModel> trips(int from, int count) {
        ArrayList<CuocModel> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            CuocModel cuoc = new CuocModel();
            cuoc.setStt(i);
            cuoc.setCuocKm(250);
            cuoc.setMoney(150);
            cuoc.setBeginTime(String.format("08:%02d-03/04/24", i));
            cuoc.setEndTime(String.format("09:%02d-03/04/24", i));
            cuoc.setTimewait("00:01:00");
            list.add(cuoc);
        }
        return list;
    }

    private View tab(int position) {
        // Reaches the view of the fragment at that pager position; the tests use 0 for the
        // all-trips tab and 1 for the shift tab.
        return ((PagerAdapter) ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter()).getItem(position).getView();
    }

    /** The driver's pull at the bottom of the list, which asks for the next page. */
    private void pullUp(View tab) {
        RecyclerView list = tab.findViewById(R.id.cardList);
        // Scrolling to the last item first puts the list at its end before the pull.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        View swipe = tab.findViewById(R.id.swipeToRefresh);
        // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState): x stays at 100
        // while y goes 500, 480, 100, so the finger drags up 400 pixels and lifts.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 480}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void allTripsPageByPageAndShiftTripsInTheirOwnTab() {
        View all = tab(0);
        all.findViewById(R.id.btnLoad).performClick();
        // Pressing btnLoad sets this text at once, before any list has arrived.
        assertEquals("Đang tải dữ liệu vui lòng chờ", text(all, R.id.txtInfo));
        // The trip list arrives as a sticky ArrayList of CuocModel, the way the service posts it.
        EventBus.getDefault().postSticky(trips(1, 10));
        idle();
        assertEquals("10 Cuốc", text(all, R.id.txtSumCuoc));
        // Swapping ',' for '.' keeps the check valid whatever grouping separator the number format
        // uses.
        assertEquals("150.000VND", text(all, R.id.txtSumMoney).replace(',', '.'));
        pullUp(all);
        assertEquals("Đang tải thêm dữ liệu", text(all, R.id.txtInfo));
        // The same page again (a re-sent sticky list) adds nothing; a short page ends paging.
        EventBus.getDefault().postSticky(trips(1, 10));
        // A 3-trip page is shorter than the 10 before it, so the count becomes 10 + 3 = 13 and
        // paging stops.
        EventBus.getDefault().postSticky(trips(11, 3));
        idle();
        assertEquals("13 Cuốc", text(all, R.id.txtSumCuoc));
        pullUp(all);
        // With paging stopped, a further pull only shows a toast.
        assertEquals("Đã tải hết dữ liệu", ShadowToast.getTextOfLatestToast());

        screen.getTabLayout().getTabAt(1).select();
        idle();
        View shift = tab(1);
        // btnChotca shows on the shift tab only.
        assertEquals(View.VISIBLE, shift.findViewById(R.id.btnChotca).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.btnChotca).getVisibility());
        shift.findViewById(R.id.btnLoad).performClick();
        EventBus.getDefault().postSticky(trips(1, 2));
        idle();
        assertEquals("2 Cuốc", text(shift, R.id.txtSumCuoc));
        // The shift tab keeps its own list: loading 2 trips there leaves the all-trips count at
        // 13.
        assertEquals("13 Cuốc", text(all, R.id.txtSumCuoc));
    }

    @Test
    public void closeShiftThenPrintAndTheirFailures() {
        screen.getTabLayout().getTabAt(1).select();
        idle();
        View shift = tab(1);
        shift.findViewById(R.id.btnLoad).performClick();
        EventBus.getDefault().postSticky(trips(1, 2));
        idle();

        shift.findViewById(R.id.btnChotca).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(posted.contains(DELETE));
        // The button stays disabled while the screen waits for the meter's reply.
        assertFalse(shift.findViewById(R.id.btnChotca).isEnabled());
        Command ack = new Command();
        ack.setCmd(DELETE);
        // A type 1 reply is a failure: the screen shows its error text and keeps both trips.
        ack.setType(1);
        EventBus.getDefault().post(ack);
        idle();
        assertTrue(showsText(screen.getWindow().getDecorView(), "Gửi lệnh chốt ca không thành công"));
        assertEquals(2, screen.trongCa.size());
        // The same Command sent again as type 2 succeeds, so the screen empties trongCa and starts
        // loading again.
        ack.setType(2);
        EventBus.getDefault().post(ack);
        idle();
        assertEquals(0, screen.trongCa.size());
        assertEquals("Đang tải dữ liệu vui lòng chờ", text(shift, R.id.txtInfo));
        // The broadcast carries ACTION_UPDATE_CHOTCA with Extra_Data true; once it is handled,
        // txtComment shows its no-data text.
        app.sendBroadcast(new Intent(CuocTrongCa.ACTION_UPDATE_CHOTCA).putExtra("Extra_Data", true));
        idle();
        assertEquals("Không có dữ liệu", text(shift, R.id.txtComment));

        EventBus.getDefault().postSticky(trips(1, 2));
        idle();
        RecyclerView list = shift.findViewById(R.id.cardList);
        // Pressing print on the second row posts ServiceEvent 109 and opens a progress dialog.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnPrint).performClick();
        assertTrue(posted.contains(109));
        Dialog printing = ShadowDialog.getLatestDialog();
        assertTrue(printing.isShowing());
        Command printed = new Command();
        printed.setCmd(PRINT);
        // A type 1 print reply closes the dialog and shows the error toast; the type 2 reply below
        // shows the success toast.
        printed.setType(1);
        EventBus.getDefault().post(printed);
        idle();
        assertFalse(printing.isShowing());
        assertEquals("Đã có lỗi xảy ra trong quá trình in vui lòng thử lại sau", ShadowToast.getTextOfLatestToast());
        printed.setType(2);
        EventBus.getDefault().post(printed);
        idle();
        assertEquals("In thành công", ShadowToast.getTextOfLatestToast());
    }

    /** C2: each close of the shift on the linked taximeter (one trip in it, then none) is a row of "Lịch sử chốt ca". */
    @Test
    public void closedShiftsAreListedAndLostMeterBanner() throws Exception {
        // A real service is needed here, because the history rows come from closes done on the
        // linked meter.
        service = Robolectric.buildService(AdsunService.class).create().startCommand(0, 0);
        meter = taximeterOnSocket(app.BtAddress.getValue(), 200);
        service.get().connectBluetooth();
        // a trip on the meter: hired and stood at once (so the fare stays the opening fare however slow the machine),
        // then set vacant on the meter itself
        String[] trip = {"*$$$$$$,METER|HIRED|015#\r\n", "*$$$$$$,METER|STOP|233#\r\n", "*$$$$$$,METER|VACANT|096#\r\n"};
        // addCommand queues each line for the meter, and the wait ends once every one has come
        // back as a type 2 reply.
        for (String cmd : trip) {
            service.get().addCommand(cmd);
        }
        waitFor(() -> Arrays.stream(trip).allMatch(cmd -> posted.contains("ok " + cmd)));
        screen.getTabLayout().getTabAt(1).select();
        idle();
        View shift = tab(1);
        shift.findViewById(R.id.btnLoad).performClick();
        // The meter's list holds the one trip made above.
        waitFor(() -> screen.trongCa.size() == 1);
        ListView history = screen.findViewById(R.id.listChotCa);
        // Two closes: the first with one trip in the shift, the second with none, so the history
        // grows to 1 row and then 2.
        for (int closed = 1; closed <= 2; closed++) {
            screen.getTabLayout().getTabAt(1).select();
            View close = shift.findViewById(R.id.btnChotca);
            // The button is enabled by main-looper work that follows service threads, so each poll
            // idles the looper before checking.
            waitFor(() -> {
                idle();
                return close.isEnabled();
            });
            close.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // rows copies the loop counter so the lambda can capture it.
            int rows = closed;
            // Counts the successful DELETE replies, which must equal the number of closes so far.
            waitFor(() -> posted.stream().filter(("ok " + DELETE)::equals).count() == rows);
            idle();
            screen.getTabLayout().getTabAt(2).select();
            idle();
            assertEquals(closed, history.getAdapter().getCount());
        }
        // The newest close is at index 0, so index 1 is the first close, which held one trip at
        // the opening fare, formatted the way the screen formats money.
        String first = (String) history.getAdapter().getItem(1);
        assertTrue(first, first.contains("Số cuốc: 1") && first.contains("Tiền: " + UtilView.getFormatNumble().format(Taximeter.OPENING_FARE)));
        assertTrue((String) history.getAdapter().getItem(0), ((String) history.getAdapter().getItem(0)).contains("Số cuốc: 0"));

        TextView banner = screen.findViewById(R.id.txtNotification);
        // A sticky event with connected false shows the banner naming the device; the one with
        // true hides it.
        EventBus.getDefault().postSticky(new ConnectBluetoothEvent(false, "ADSUN"));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Mất kết nối bluetooth đến ADSUN", banner.getText().toString());
        EventBus.getDefault().postSticky(new ConnectBluetoothEvent(true, "ADSUN"));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
