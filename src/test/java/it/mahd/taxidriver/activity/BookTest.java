package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Helpers.answerOnce;
import static it.mahd.taxidriver.Helpers.showsText;
import static it.mahd.taxidriver.Helpers.taximeterOnSocket;
import static it.mahd.taxidriver.Helpers.views;
import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import it.mahd.taxidriver.Dialog.TabbedDialog;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.util.GpsTrackerAlarmTrigger;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;
import server.AppServer;
import taximeter.Taximeter;

/**
 * The driver's main screen inside Main, fed as the program does it: Main starts AdsunService, which
 * syncs with the server stand-in and sends Book's commands to it; the service's replies are what
 * Book shows. The service's clock-driven sync runs where a test moves the main looper's clock on.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    private static final String ROUTE = "{\"id\":1,\"tenTuyen\":\"Trung tâm - Sân bay\",\"model\":\"Vios\",\"soGhe\":4,"
            + "\"kmKhongChe\":9000,\"thoiGianKhongChe1Chieu\":2400,\"tien1Chieu\":180000,\"tienQuaKm\":12000,\"tienQuaThoiGian\":40000}";
    private static final String PICKUP = "\"location\":{\"lat\":10.78,\"lng\":106.70,\"addr\":\"1 Lê Lợi\"}";
    private static final String END = "\"end\":{\"lat\":10.81,\"lng\":106.66,\"addr\":\"Sân bay\"}";
    private static final String VACANT = "*$$$$$$,METER|VACANT|096#";

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    /** ServiceEvent commands Book posted, in order. */
    private final List<Integer> commands = new CopyOnWriteArrayList<>();
    /** Meter commands Book posted, the meter's answers ("ok ..."), the service's command results ("answer n"). */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    /** The running flag Book posted last. */
    private volatile String running;
    private AppServer server;
    private ActivityController<Main> controller;
    private ServiceController<AdsunService> service;
    private Taximeter meter;
    private Main main;
    private Book book;

    @Subscribe
    public void onService(ServiceEvent e) {
        if (e.getCommand() != null) {
            commands.add(e.getCommand());
        } else {
            running = "running " + e.getRunning();
        }
    }

    @Subscribe
    public void onAnswer(ServiceCMDEvent e) {
        posted.add("answer " + e.getCommand());
    }

    @Subscribe
    public void onMeter(Command c) {
        posted.add((c.getType() == 0 ? "" : c.getType() == 2 ? "ok " : "failed ") + c.getCmd().trim());
    }

    @Before
    public void open() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        serverUp();
        app.Setting.setValue("{\"model\":\"Vios\",\"socho\":4,\"sotai\":\"VT101\",\"bs\":\"51A-123.45\"}");
        start();
    }

    /** Opens Main (and so Book), runs the service Main started, and waits for the configs and the first sync. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        book = (Book) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Intent started = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started = next;
        }
        service = Robolectric.buildService(AdsunService.class, started).create().startCommand(0, 0);
        waitFor(() -> commands.contains(108) && !app.AppConfig.getValue().isEmpty() && posted() != null && posted().getState() == Book.ROI);
    }

    private void restart() throws Exception {
        controller.pause().stop().destroy();
        service.destroy();
        EventBus.getDefault().removeStickyEvent(TaxiModelNew.class);
        commands.clear();
        posted.clear();
        start();
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(this);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        if (meter != null) {
            meter.stop();
            waitFor(() -> !service.get().mConnected);
        }
        controller.pause().stop().destroy();
        service.destroy();
        server.stop();
        EventBus.getDefault().removeAllStickyEvents();
        ShadowChoreographer.setPaused(false);
    }

    // ---------------------------------------------------------------- helpers

    /** A server on the app's port with the driver signed in (a fresh one has no trip and no offer). */
    private void serverUp() throws Exception {
        server = new AppServer(Uri.parse(app.getString(R.string.server_url)).getPort()).start();
        app.Token.setValue(server.newToken());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on; the service's sync is due every 5 s. */
    private void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The model the service posted last. */
    private TaxiModelNew posted() {
        return EventBus.getDefault().getStickyEvent(TaxiModelNew.class);
    }

    private ThongTinDongHo meterData() {
        return posted().getThongTinDinhVi().getThongTinDongHo();
    }

    /**
     * Runs the service's next sync and waits until its reply (a new model) and any other answer on the way
     * are in. With the frame clock held, a frame (which lets the looper past a pending layout) needs the
     * clock moved on.
     */
    private void nextSync() throws Exception {
        // a sync still on its way schedules the next one when its reply lands: let it land first
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> requests.getActiveCount() == 0);
        idle();
        AppServer.Request sync = server.lastRequest("api/sync");
        TaxiModelNew before = posted();
        later(5000);
        waitFor(() -> {
            later(ShadowChoreographer.isPaused() ? 16 : 0);
            return server.lastRequest("api/sync") != sync && posted() != before && requests.getActiveCount() == 0;
        });
        idle();
    }

    /**
     * The booking is offered at the next sync. The frame clock is held while the offer shows, or each
     * frame of the dialog's endless animations would run the count-down out; let go (letGo), a frame must
     * pass before the looper runs anything else.
     */
    private Dialog offer(String booking) throws Exception {
        server.putBooking(booking);
        ShadowChoreographer.setPaused(true);
        nextSync();
        later(100);
        return dialog();
    }

    private void letGo() {
        ShadowChoreographer.setPaused(false);
        later(100);
    }

    /** The booking is offered and taken with one touch (command 6); the pick-up panel shows. */
    private int accept(String booking) throws Exception {
        click(offer(booking).findViewById(R.id.ll_background_dieuxe));
        letGo();
        waitFor(() -> child() == 3);
        return posted().getThongTinKhachHang().getId();
    }

    private void pickUp() throws Exception {
        click(view(R.id.ll_don_khach));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> child() == 4);
    }

    /** The car is at lat (the position the service sends), and the next sync brings the trip's meter on. */
    private ThongTinDongHo drive(String lat) throws Exception {
        app.Lat.setValue(lat);
        nextSync();
        return meterData();
    }

    /** A GPS fix on the phone a second after the last (the service listens at most once a second), taken by the service's GPS tick. */
    private void gps(double lat, double lng) {
        later(1000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        idle();
        new GpsTrackerAlarmTrigger().onReceive(app, new Intent());
        idle();
    }

    /** KẾT THÚC, and the dialog it opens. */
    private Dialog endTrip() {
        click(view(R.id.btn_state_chokhach_ketthuc));
        return dialog();
    }

    /** The end-of-trip detail's online payment, paid by way of a button of the payment sheet: its confirm dialog. */
    private Dialog payOnline(Dialog detail, int way) {
        click(detail.findViewById(R.id.btn_pay_online));
        click(sheet(way));
        return dialog();
    }

    private JsonObject lastTrip() {
        JsonArray history = server.history();
        return history.get(history.size() - 1).getAsJsonObject();
    }

    private int last() {
        return commands.get(commands.size() - 1);
    }

    private View view(int id) {
        return book.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A dialog with this message was shown during the test. */
    private boolean shown(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (m != null && message.equals(m.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** A bottom sheet (DialogPlus) lives in the activity's own window; the newest one is last. */
    private View sheet(int id) {
        List<View> found = views(main.getWindow().getDecorView(), v -> v.getId() == id);
        return found.get(found.size() - 1);
    }

    private void type(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    private void slide(UnlockBar bar) {
        later(50);
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        idle();
    }

    private Class<?> started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private int child() {
        return ((ViewFlipper) view(R.id.switcher_state)).getDisplayedChild();
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static String money(double value) {
        return UtilView.getFormatNumble().format(value);
    }

    private static double number(String text) {
        return Double.parseDouble(text.replace(",", ""));
    }

    /** The end-of-trip screen Book opened, its money and distance, and its button pressed. */
    private String endScreen() {
        assertEquals(KetThucCuocActivity.class, started());
        ActivityController<KetThucCuocActivity> end = Robolectric.buildActivity(KetThucCuocActivity.class).setup();
        String shown = ((TextView) end.get().findViewById(R.id.txtMoney)).getText() + " / " + ((TextView) end.get().findViewById(R.id.txtDistance)).getText();
        click(end.get().findViewById(R.id.btnKetThuc));
        return shown;
    }

    /** The history row of the last trip is a route trip booked at price. */
    private void bookedAsRouteTrip(double price) {
        assertEquals(price, lastTrip().get("Money").getAsDouble(), 0.5);
        assertTrue(lastTrip().get("IsCuocHopDong").getAsBoolean());
        assertEquals(price, lastTrip().get("TienThucThu").getAsDouble(), 0.5);
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void buildsInsideMainAndShowsWhatTheServiceSends() throws Exception {
        // B1: server config fetched (the server answers only the driver's token) and announced with command 108; what's new once
        assertTrue(app.getConfigServer().getKhoangcachtrakhach() == 500 && app.isWhatNew.getValue());
        assertTrue(shown(String.join("", app.getResources().getStringArray(R.array.what_new))));

        // the header folds the panel open and shut
        click(view(R.id.txtTitleExpansionHeader));
        assertTrue(((com.github.florent37.expansionpanel.ExpansionLayout) view(R.id.expansionLayout)).isExpanded());
        assertEquals(View.GONE, view(R.id.llRootControl).getVisibility());
        click(view(R.id.txtTitleExpansionHeader));
        assertEquals("Thống kê nhanh trong ngày", text(R.id.txtTitleExpansionHeader));
        assertEquals(View.VISIBLE, view(R.id.llRootControl).getVisibility());

        // B2: indicators, the driver card (filled once shown) and the avatar
        nextSync();
        assertEquals(s(R.string.gps_true), text(R.id.txt_status_gps));
        assertEquals(s(R.string.gsm_true), text(R.id.txt_status_gsm));
        assertEquals("250,000 VND", text(R.id.txt_vitaikhoan));
        assertEquals("0/0", text(R.id.txt_tylenhan));
        assertEquals(s(R.string.state_roi_title), main.Title.getText().toString());
        waitFor(() -> server.lastRequest("api/avatar") != null);
        assertEquals("1001", server.lastRequest("api/avatar").params.get("id"));

        // a server message is shown and acknowledged with command 0; a notice (35) is shown
        server.postMessage(33, "Ngày mai nghỉ lễ");
        nextSync();
        assertTrue(shown("Ngày mai nghỉ lễ"));
        assertEquals(0, last());
        waitFor(() -> server.lastRequest("api/command") != null);
        assertEquals("0", server.lastRequest("api/command").params.get("command"));
        server.postMessage(35, "{\"type\":0,\"time\":\"2026-12-17 08:30:00\",\"content\":\"Đường Lê Lợi cấm xe\"}");
        nextSync();
        assertTrue(shown("Đường Lê Lợi cấm xe"));

        // lost server: the service posts its error model; the notice stays until a good sync
        server.stop();
        later(5000);
        waitFor(() -> posted().isError());
        assertEquals(s(R.string.thongbao_off_data), text(R.id.txt_status_app));
        assertTrue(app.isOfflineMode.getValue());
        serverUp();
        nextSync();
        assertEquals(View.GONE, view(R.id.txt_status_app).getVisibility());

        // B19: the ping result
        book.onPingServerResult(250);
        idle();
        assertEquals("3G: Nhanh(250ms)", text(R.id.txt_status_3g));
        book.onPingServerResult(-10000);
        idle();
        assertEquals("Không có kết nối mạng", text(R.id.txt_status_3g));

        // an unreadable config, asked for as Book's view is made again, is neither kept nor announced
        BooleanSupplier unreadable = answerOnce(server, "/api/config", "<html>");
        String config = app.ConfigfromServer.getValue();
        commands.clear();
        controller.recreate();
        waitFor(unreadable);
        idle();
        assertEquals(config, app.ConfigfromServer.getValue());
        assertFalse(commands.contains(108));
    }

    @Test
    public void aShiftFromFreeToTheEndOfATrip() throws Exception {
        // B3/B4/B6: each button posts its command; the server's answer switches the panel
        assertEquals(0, child());
        click(view(R.id.btn_state_roi_baoban));
        assertEquals(2, last());
        Dialog loading = dialog();
        waitFor(() -> child() == 1 && !loading.isShowing());
        assertEquals(s(R.string.state_ban_title), main.Title.getText().toString());
        click(view(R.id.btn_state_ban_huybaoban));
        assertEquals(4, last());
        waitFor(() -> child() == 0);
        click(view(R.id.btn_state_roi_xeptai));
        assertEquals(1, last());
        waitFor(() -> child() == 2);
        assertEquals("3", text(R.id.txt_rank_number));
        click(view(R.id.btn_state_xeptai_huyxeptai));
        assertTrue(shown(s(R.string.huy_xep_tai_dialog)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, last());
        waitFor(() -> child() == 0);

        // B8: the offer, accepted with one touch (the default; tungdiem off: command 6), shown once per offer
        Dialog offer = offer("{\"name\":\"Lan\",\"phone\":\"0912345678\"," + PICKUP + "}");
        assertTrue(offer instanceof DieuXeDialog && offer.isShowing());
        // Book is in front: the service opens no offer screen over it
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("NhanDiem"));
        }
        nextSync();
        assertSame(offer, dialog());
        click(offer.findViewById(R.id.ll_background_dieuxe));
        assertFalse(offer.isShowing());
        letGo();
        assertEquals(6, last());
        // B7: the dispatch is won
        waitFor(() -> child() == 3);
        int id = posted().getThongTinKhachHang().getId();
        assertTrue(shown(s(R.string.nhadiem_thanhcong)));
        assertEquals("1 Lê Lợi", text(R.id.content_address_person));
        assertEquals(View.VISIBLE, view(R.id.llControlDonKhach).getVisibility());

        // the reminder stops at BuildConfig.SO_LAN_NHACKHACH
        for (int i = 0; i < 4; i++) {
            click(view(R.id.ll_nhac_khach));
        }
        assertEquals(3, commands.stream().filter(c -> c == 7).count());
        assertTrue(shown("Không thể nhắc khách, Đã quá số lần nhắc khách(3 lần)!"));

        pickUp();
        assertEquals(9, last());
        assertTrue(shown("BẮT ĐẦU CUỐC XE"));
        ThongTinDongHo meter = drive("10.79");
        assertTrue(meter.getDistance() > 1000);

        // B13: KẾT THÚC opens the money confirmation, which stays open across the next sync (the trip stays on board)
        Dialog confirm = endTrip();
        assertEquals(22, last());
        assertEquals(money(meter.getMoney()), text(confirm, R.id.txt_money_detail));
        nextSync();
        assertTrue(confirm.isShowing());
        assertEquals(Book.DANG_CHO_KHACH, server.getState());

        // the typed money is saved, the distance stays the meter's; the end-of-trip screen ends the trip on the server
        type(confirm, R.id.txt_money_detail, "41,000");
        click(confirm.findViewById(R.id.btn_confirm_pay_online));
        assertEquals(KetThucCuocActivity.class, started());
        assertEquals(41000, Book.moneyFinal, 0);
        assertEquals(41000, app.getHashMapMoneyWithIdCuoc(id), 0);
        assertEquals(meter.getDistance(), app.getHashMapDistanceWithIdCuoc(id), 0);
        ActivityController<KetThucCuocActivity> end = Robolectric.buildActivity(KetThucCuocActivity.class).setup();
        end.get().findViewById(R.id.btnKetThuc).performClick();
        waitFor(() -> server.getState() == Book.ROI && end.get().isFinishing());
        assertEquals(41000, lastTrip().get("Money").getAsDouble(), 0);
        nextSync();
        assertEquals(0, child());
    }

    @Test
    public void anOfferIsRejectedLostOrLapses() throws Exception {
        app.ConfigfromServer.setValue("{\"countdown\":20,\"tungdiem\":true}");
        app.SettingUser.setValue("{\"oneTouch\":false}");
        // the reject handler sends 101
        Dialog rejected = offer("{" + PICKUP + "}");
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.ll_socuoc_dieu).getVisibility());
        assertEquals(View.GONE, rejected.findViewById(R.id.btn_tuchoi_dialog).getVisibility());
        click(rejected.findViewById(R.id.btn_tuchoi_dialog));
        assertFalse(rejected.isShowing());
        letGo();
        waitFor(() -> posted.contains("answer 101"));

        // B7: accepted by sliding (tungdiem: command 100) after the server lost the offer (a restarted server): not won
        Dialog lost = offer("{" + PICKUP + "}");
        assertTrue(lost != rejected && lost.isShowing());
        server.stop();
        serverUp();
        slide((UnlockBar) lost.findViewById(R.id.slide_to_select));
        assertFalse(lost.isShowing());
        letGo();
        waitFor(() -> shown(s(R.string.nhandiem_khong_thanhcong_begin) + "\r\n" + s(R.string.nhandiem_khong_thanhcong_end)));
        assertEquals("[101, 100]", commands.subList(1, commands.size()).toString());

        // a new offer lapses after the count-down without a command
        Dialog lapsing = offer("{" + PICKUP + "}");
        assertTrue(lapsing != lost && lapsing.isShowing());
        later(21000);
        assertFalse(lapsing.isShowing());
        assertEquals(3, commands.size());
    }

    @Test
    public void customerCardNavigationAndAForcedEnd() throws Exception {
        accept("{\"name\":\"Lan\",\"phone\":\"0912345678\",\"note\":\"Cổng B\",\"description\":\"Giảm 10%\","
                + "\"isselloff\":true,\"moneyselloff\":10,\"ispercent\":true," + PICKUP + "," + END + "}");
        assertEquals("Lan", text(R.id.txt_name));
        assertEquals("Ghi chú: Cổng B", text(R.id.txt_note));
        assertEquals("0912345678", text(R.id.txtPhoneNumber));

        // B10: the chip opens the promotion; the card the trip
        click(((ViewGroup) view(R.id.tag_group)).findViewWithTag(s(R.string.txt_khuyen_mai)));
        assertEquals("Giảm 10%", text(dialog(), R.id.txt_description));
        click(view(R.id.llShowInfoCustom));
        assertEquals("1 Lê Lợi", text(dialog(), R.id.txt_start_address));
        assertEquals("Sân bay", text(dialog(), R.id.txt_end_address));

        click(view(R.id.llActionCall));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0912345678", call.getAction() + " " + call.getData());
        click(view(R.id.btnNavigationDiemDon));
        assertEquals("https://maps.google.com/maps?saddr=" + app.Lat.getValue() + "," + app.Long.getValue() + "&daddr=10.78,106.7",
                shadowOf(main).getNextStartedActivity().getData().toString());

        // B13: a pending ViettelPay payment is asked about first: TIẾP TỤC goes on to the money confirmation,
        // KẾT THÚC ends the trip with the meter's values
        pickUp();
        ThongTinDongHo meter = drive("10.79");
        app.saveViettelPayInfo(new Gson().fromJson("{\"status\":1,\"code\":\"VTPAY\"}", it.mahd.taxidriver.model.ResQRCodeViettel.class));
        endTrip();
        answer(DialogInterface.BUTTON_POSITIVE);
        Dialog confirm = dialog();
        assertEquals(money(meter.getMoney()), text(confirm, R.id.txt_money_detail));
        click(confirm.findViewById(R.id.btnClose));
        endTrip();
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> server.getState() == Book.ROI && posted.contains("answer 106"));
        assertEquals(meter.getDistance(), server.meterUpdates().get(0).get("distance").getAsDouble(), 0);
        assertEquals(meter.getMoney(), lastTrip().get("Money").getAsDouble(), 0);
    }

    @Test
    public void destinationComesFromThePlaceSearch() throws Exception {
        // B11: a tap on the destination starts the place search once, on Main with request code 1
        // a destination already shown, as Main hands one over (without a map the customer's is not drawn)
        // routes come from the server's address here; a lookup that finds none lets the next one run
        it.mahd.taxidriver.model.AppConfig config = app.getAppConfig();
        config.setRouteUrl(server.baseUrl() + "directions");
        app.AppConfig.setValue(new Gson().toJson(config));
        BooleanSupplier none = answerOnce(server, "/directions", "");
        book.showAddressDiemDen(new it.mahd.taxidriver.model.Location(10.8, 106.7, "Chợ Bến Thành", null));
        waitFor(none);
        idle();
        assertEquals(View.VISIBLE, view(R.id.llAddressDiemDen).getVisibility());
        click(view(R.id.llAddressDiemDen));
        click(view(R.id.llAddressDiemDen));
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlaceAutocompleteActivity.class, shadowOf(search.intent).getIntentClass());
        assertEquals(Book.PLACE_AUTOCOMPLETE_REQUEST_CODE, search.requestCode);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // so does one whose route cannot be drawn (no map here)
        BooleanSupplier route = answerOnce(server, "/directions", "{\"routes\":[{\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}]}");
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK,
                PlaceAutocomplete.putPlace(new Intent(), new LatLng(10.8188, 106.6519), "Sân bay Tân Sơn Nhất"));
        waitFor(route);
        idle();
        assertEquals("Sân bay Tân Sơn Nhất", text(R.id.content_address_diemden));
        assertEquals(10.8188, app.getLocationDiemDen().getLat(), 0);
        assertFalse(book.isClickSearchAddress);
        click(view(R.id.btnNavigationDiemDen));
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().endsWith("&daddr=10.8188,106.6519"));

        // and the next lookup goes out
        book.showAddressDiemDen(new it.mahd.taxidriver.model.Location(10.8, 106.7, "Chợ Bến Thành", null));
        waitFor(() -> server.lastRequest("directions") != null);

        click(view(R.id.btn_clear_address));
        assertEquals(View.GONE, view(R.id.llAddressDiemDen).getVisibility());
        assertNull(app.getLocationDiemDen());
    }

    @Test
    public void parallelMeterFaceButtonsAndAcks() throws Exception {
        app.IsSongSong.setValue(true);
        restart();
        // B1: the price board of the cab's unit and model
        assertEquals(View.VISIBLE, view(R.id.imgBangGia).getVisibility());
        waitFor(() -> server.lastRequest("images/banggia_VT_Vios.png.jpg") != null);
        meter = taximeterOnSocket(app.BtAddress.getValue(), 200);
        server.linkMeter(meter);
        service.get().connectBluetooth();
        waitFor(() -> view(R.id.btn_state_roi_hired).getVisibility() == View.VISIBLE);

        // B18: HIRED starts the fare on the meter and a street trip on the server; the meter face shows the meter's data
        click(view(R.id.btn_state_roi_hired));
        waitFor(() -> posted.contains("ok *$$$$$$,METER|HIRED|015#") && child() == 4 && meterData() != null && meterData().getDistance() > 0);
        assertEquals(Book.DANG_CHO_KHACH, server.getState());
        ThongTinDongHo face = meterData();
        assertEquals(View.VISIBLE, view(R.id.ll_face).getVisibility());
        assertEquals(money(face.getMoney()), text(R.id.txt_money_meter));
        assertEquals(UtilView.getFormatNumble1().format(face.getDistance() / 1000d), text(R.id.txt_distance_meter));
        assertEquals(face.getTimeWait(), text(R.id.txt_time_meter));
        // STOP: the acknowledgement is told by the stop flag it finds; the meter then stands and the button continues
        click(view(R.id.btn_state_chokhach_stop));
        waitFor(() -> posted.contains("ok *$$$$$$,METER|STOP|233#") && "Tiếp tục".equals(text(R.id.btn_state_chokhach_stop)));
        waitFor(() -> {
            later(100);
            return showsText(main.getWindow().getDecorView(), "Đã gửi lệnh ngưng tính tiền chờ");
        });
        click(view(R.id.btn_state_chokhach_print));
        waitFor(() -> !meter.printed.isEmpty());
        // the bar times out, so the shared SnackbarManager is free for the next tests
        later(5000);
        // one meter: the server's sync carries the fare the meter shows (standing, only the waiting time counts on)
        nextSync();
        assertEquals(meter.read()[3], posted().getDistance());
        assertEquals(meter.read()[2], posted().getFee(), 100);

        // B15: the trip detail's confirm frees the meter; the meter's end ends the trip on the server at its fare
        Dialog detail = endTrip();
        double shown = number(text(detail, R.id.txt_money_detail));
        click(detail.findViewById(R.id.btn_xacnhan_detail));
        assertTrue(posted.contains(VACANT));
        // the meter's next position comes without a fare
        waitFor(() -> posted.contains("ok " + VACANT) && server.getState() == Book.ROI && app.getThongTinDinhVi().getThongTinDongHo() == null);
        assertEquals(meter.read()[2], lastTrip().get("Money").getAsDouble(), 0);
        assertEquals(shown, lastTrip().get("Money").getAsDouble(), 100);
        waitFor(() -> child() == 0);

        // khách vẫy, the meter never hired: KẾT THÚC opens the trip detail at zero, no waiting; its confirm ends the trip at zero
        click(view(R.id.btn_state_roi_khachvay));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> child() == 4 && posted().isDataFrom() && meterData() != null);
        Dialog street = endTrip();
        assertEquals("0", text(street, R.id.txt_money_detail));
        assertEquals("00:00:00", text(street, R.id.txt_money_promotion));
        click(street.findViewById(R.id.btn_xacnhan_detail));
        waitFor(() -> server.getState() == Book.ROI && child() == 0);
        assertEquals(0, lastTrip().get("Money").getAsDouble(), 0);

        // HIRED on the way to a route customer is the pick-up; the route detail's confirm opens the end screen,
        // which ends the trip at the route price and frees the meter
        accept("{\"idBangGiaTuyen\":1,\"bangGiaTuyen\":" + ROUTE + "," + PICKUP + "}");
        click(view(R.id.btn_state_donkhach_hired));
        waitFor(() -> child() == 4 && server.getState() == Book.DANG_CHO_KHACH && meterData() != null);
        assertEquals("[102, 103, 109, 22, 5, 22, 6, 102]", commands.subList(1, commands.size()).toString());
        Dialog route = endTrip();
        String km = text(route, R.id.txt_money_meter);
        click(route.findViewById(R.id.btn_xacnhan_detail));
        assertEquals("180,000 VND / " + km + " Km", endScreen());
        waitFor(() -> server.getState() == Book.ROI && posted.stream().filter(("ok " + VACANT)::equals).count() == 3 && child() == 0);
        bookedAsRouteTrip(180000);

        // a booked trip ends on the end screen at the meter's money; freed, the meter's fare is booked
        accept("{" + PICKUP + "}");
        click(view(R.id.btn_state_donkhach_hired));
        waitFor(() -> child() == 4 && meterData() != null && meterData().getMoney() > 0);
        click(view(R.id.btn_state_chokhach_stop));
        waitFor(() -> meterData().isStop());
        click(view(R.id.btn_state_chokhach_ketthuc));
        double seen = number(endScreen().split(" ")[0]);
        waitFor(() -> server.getState() == Book.ROI && child() == 0);
        assertEquals(seen, lastTrip().get("Money").getAsDouble(), 100);
        click(view(R.id.btn_state_roi_hired));
        waitFor(() -> child() == 4 && meterData() != null);

        // offline with the meter linked: the meter's own data keeps the trip panel
        server.stop();
        later(5000);
        waitFor(() -> posted().isError() && meterData() != null
                && money(meterData().getMoney()).equals(text(R.id.txt_money_meter)));
        assertEquals(4, child());
    }

    @Test
    public void kdvSlidesToStartAndRecalculatesTheFareAtTheEnd() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.typeApp.setValue(DDApplication.KDV);
        restart();
        app.AppConfig.setValue("{\"CachTinhLaiGiaTienKhiKetThucCuoc\":\"step_by_step\"}");
        int id = accept("{\"money\":180000,\"distance\":12000," + PICKUP + "," + END + "}");

        // B5: slide to start sends 9 then 105
        UnlockBar bar = (UnlockBar) view(R.id.slide_to_select);
        assertEquals(s(R.string.unlock_instructions), bar.getTextLabel());
        slide(bar);
        assertEquals("[9, 105]", commands.subList(commands.size() - 2, commands.size()).toString());
        waitFor(() -> child() == 4 && s(R.string.unlock_instructions_ketthuc).equals(bar.getTextLabel()));
        assertEquals(View.GONE, view(R.id.btn_state_chokhach_ketthuc).getVisibility());

        // B14: the service's GPS ticks track the trip; ended at once, nothing more than the estimate was driven
        double lat = Double.parseDouble(app.Lat.getValue());
        double lng = Double.parseDouble(app.Long.getValue());
        gps(lat, lng);
        slide(bar);
        waitFor(() -> KetThucCuocActivity.class.equals(started()));
        assertEquals(180000, app.getHashMapMoneyWithIdCuoc(id), 0);

        // far from the drop-off after 15 km: the tracked distance is priced by the server after a confirm
        gps(lat + 0.138, lng);
        double tracked = app.getHashMapCalcuDistanceWithIdCuoc(id).getDistace();
        assertTrue(tracked > 15000 && tracked < 15500);
        nextSync();
        slide(bar);
        waitFor(() -> shown("Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( 15 Km so với 12 Km), hệ thống sẽ tính lại cước phí"));
        assertFalse(shown("Chưa có dữ liệu về quãng đường đã đi vui lòng thử lại sau ít phút"));
        assertEquals("Vios", server.lastRequest("api/price").params.get("model"));
        assertEquals(Math.round(tracked), JsonParser.parseString(server.lastRequest("api/price").body).getAsJsonObject().get("distance").getAsDouble(), 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Book.moneyFinal, app.getHashMapMoneyWithIdCuoc(id), 0);
        assertTrue(Book.moneyFinal > 180000);
        assertEquals(Math.round(tracked), app.getHashMapDistanceWithIdCuoc(id), 0);
        // the end screen's 106 books the price the server quoted
        double quoted = Book.moneyFinal;
        assertTrue(endScreen().startsWith(money(quoted) + " VND / "));
        waitFor(() -> server.getState() == Book.ROI);
        assertEquals(quoted, lastTrip().get("Money").getAsDouble(), 0);

        // any other way to recalculate: the trip ends on its estimate
        app.AppConfig.setValue("{\"CachTinhLaiGiaTienKhiKetThucCuoc\":\"none\"}");
        nextSync();
        accept("{\"money\":180000,\"distance\":12000," + PICKUP + "," + END + "}");
        slide(bar);
        waitFor(() -> child() == 4);
        slide(bar);
        assertTrue(endScreen().startsWith(money(180000) + " VND / "));
        waitFor(() -> server.getState() == Book.ROI);
        app.AppConfig.setValue("{\"CachTinhLaiGiaTienKhiKetThucCuoc\":\"step_by_step\"}");

        // no answer from the server on the next trip: the driver is told and stays
        nextSync();
        accept("{\"money\":180000,\"distance\":12000," + PICKUP + "," + END + "}");
        slide(bar);
        waitFor(() -> child() == 4);
        gps(lat, lng);
        gps(lat + 0.138, lng);
        server.stop();
        slide(bar);
        waitFor(() -> shown("Đã có lỗi xảy ra trong quá trình tính lại giá, vui lòng thử lại sau ít phút"));
        assertNull(started());
    }

    @Test
    public void streetTripsArePaidWithACodeAndWithACard() throws Exception {
        // B3: khách vẫy, after a confirm, is a trip without customer
        click(view(R.id.btn_state_roi_khachvay));
        assertTrue(shown(s(R.string.thongbao_khachvay)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, last());
        waitFor(() -> child() == 4);
        ThongTinDongHo meter = drive("10.79");
        int trip = Integer.parseInt(meter.getIdCuoc());

        // B15: it ends in the trip detail, which shows where and when it began and stays open across a sync; SCC
        // creates the street trip
        Dialog detail = endTrip();
        assertEquals(money(meter.getMoney()), text(detail, R.id.txt_money_detail));
        String from = meter.getStartLocation().getAddr();
        assertEquals(from, text(detail, R.id.txt_start_address));
        assertEquals(UtilView.StringDateToTring(meter.getStartTime()), text(detail, R.id.txt_start_time));
        nextSync();
        assertTrue(detail.isShowing());
        Dialog confirm = payOnline(detail, R.id.btnPaySCC);
        assertEquals(money(meter.getMoney()), text(confirm, R.id.txt_money_detail));
        type(confirm, R.id.txt_sdt, "0912");
        click(confirm.findViewById(R.id.btn_confirm_pay_online));
        assertTrue(shown("Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online") && confirm.isShowing());
        type(confirm, R.id.txt_sdt, "1234567890");
        click(confirm.findViewById(R.id.btn_confirm_pay_online));
        assertTrue(confirm.isShowing());
        type(confirm, R.id.txt_sdt, "0912345678");
        click(confirm.findViewById(R.id.btn_confirm_pay_online));
        waitFor(() -> book.dialogPayOnline != null && book.dialogPayOnline.isShowing());
        String body = server.lastRequest("api/cuocvanglai").body;
        assertTrue(body, body.contains("\"soTien\":" + Math.round(meter.getMoney())) && body.contains("\"idCuocDongHo\":\"0\"")
                && body.contains("\"maKhuyenMai\":\"\"") && body.contains("\"sdtKhachHang\":\"0912345678\"")
                && body.contains("\"addr\":\"" + from + "\"") && body.contains("\"thoiGianBatDau\":\"" + meter.getStartTime() + "\""));
        // the pay dialog is for what the server created: the trip on board and its amount
        assertEquals(trip, book.idCuocDialogPayOnline);
        AppServer.Payment payment = server.payment(trip);
        assertEquals(money(payment.soTien), text(book.dialogPayOnline, R.id.txt_money_detail));
        assertEquals(trip, app.getPayOnlineInfo().getIdCuocDialogPayOnline());

        // B16: a wrong code is refused, the code is sent again, the new code pays and ends the trip
        Dialog pay = book.dialogPayOnline;
        type(pay, R.id.txt_id_giaodich, payment.idGiaoDich);
        type(pay, R.id.txt_pin_entry, "000000");
        click(pay.findViewById(R.id.btn_pay_online));
        waitFor(() -> shown("Mã thanh toán không đúng"));
        String oldCode = payment.code;
        click(pay.findViewById(R.id.btn_resend));
        waitFor(() -> "Đã gửi lại mã thanh toán tới 0912345678".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(oldCode, payment.code);
        type(pay, R.id.txt_pin_entry, payment.code);
        click(pay.findViewById(R.id.btn_pay_online));
        waitFor(() -> shown("Thanh toán thành công " + Math.round(payment.soTien) + " VND"));
        assertTrue(payment.paid && app.isThanhToanThanhCong.getValue());
        assertFalse(pay.isShowing());
        assertNull(app.getPayOnlineInfo());
        assertEquals(Book.ROI, server.getState());
        assertEquals(payment.soTien, lastTrip().get("Money").getAsDouble(), 0);
        nextSync();
        assertEquals(0, child());

        // the next trip can be paid too: a scanned prepaid card covers it and ends it
        click(view(R.id.btn_state_roi_khachvay));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> child() == 4);
        double fare = meterData().getMoney();
        click(payOnline(endTrip(), R.id.btnPayMoney).findViewById(R.id.btn_confirm_pay_online));
        assertFalse(ShadowToast.showedToast("Cuốc xe đã được thanh toán không thể thanh toán lại"));
        assertEquals(FullScannerActivity.class, started());
        FullScannerActivity.callBack.onResult(new QRCodeCardModel("{\"id\":1,\"code\":\"SCC0001\",\"money\":200000,\"limit\":\"31/12/2099\"}"));
        idle();
        View payCards = book.dialogPayOnline.findViewById(R.id.btn_pay_online);
        assertTrue(payCards.isEnabled());
        // an unreadable answer is a failure: the cards stay, to be paid again
        BooleanSupplier unreadable = answerOnce(server, "/api/pay/qrcode", "<html>");
        click(payCards);
        waitFor(unreadable);
        idle();
        assertTrue(shown("Xảy ra lỗi, xin vui lòng thử lại") && book.dialogPayOnline.isShowing());
        click(payCards);
        waitFor(() -> shown("Thanh toán thẻ thành công " + Math.round(fare) + " VND"));
        assertTrue(server.lastRequest("api/pay/qrcode").body.contains("\"qrCode\":\"SCC0001\""));
        assertTrue(app.getHashMapAddQRCard() == null || app.getHashMapAddQRCard().isEmpty());
        assertEquals(Book.ROI, server.getState());

        // one in cash: the driver works the car's meter by hand and its T90 box tells the server; the detail's
        // confirm sends nothing, the meter's end ends the trip at the meter's fare
        Taximeter car = new Taximeter(InputStream.nullInputStream(), OutputStream.nullOutputStream(), 10.79, 106.70, "51A-123.45", "Nguyễn Văn An");
        server.linkMeter(car);
        nextSync();
        click(view(R.id.btn_state_roi_khachvay));
        answer(DialogInterface.BUTTON_POSITIVE);
        car.press("HIRED");
        car.press("STOP");
        waitFor(() -> child() == 4);
        nextSync();
        Dialog cash = endTrip();
        double shown = number(text(cash, R.id.txt_money_detail));
        assertEquals(car.read()[2], shown, 100);
        click(cash.findViewById(R.id.btn_xacnhan_detail));
        assertEquals(Book.DANG_CHO_KHACH, server.getState());
        car.press("VACANT");
        assertEquals(Book.ROI, server.getState());
        assertEquals(car.read()[2], lastTrip().get("Money").getAsDouble(), 0);
        assertEquals(shown, lastTrip().get("Money").getAsDouble(), 100);
    }

    @Test
    public void routeTripIsPricedByTheRouteAndPaidByCodeOrViettelPay() throws Exception {
        int id = accept("{\"name\":\"Lan\",\"phone\":\"0912345678\",\"idBangGiaTuyen\":1,\"bangGiaTuyen\":" + ROUTE + "," + PICKUP + "}");
        // B10: the chip opens the route's price table
        click(((ViewGroup) view(R.id.tag_group)).findViewWithTag(s(R.string.txt_tuyen)));
        assertEquals("Trung tâm - Sân bay", text(dialog(), R.id.txt_name_banggia));
        pickUp();
        double meterMoney = drive("10.88").getMoney();

        // B15: a route trip ends in the route detail, which stays open across a sync
        Dialog detail = endTrip();
        assertEquals("Trung tâm - Sân bay", text(detail, R.id.txt_username_detail));
        assertEquals(meterData().getStartLocation().getAddr(), text(detail, R.id.txt_start_address));
        nextSync();
        assertTrue(detail.isShowing());
        String km = text(detail, R.id.txt_money_meter);

        // SCC: the server is sent no money and the detail's km, and charges the route price for that distance
        click(payOnline(detail, R.id.btnPaySCC).findViewById(R.id.btn_confirm_pay_online));
        waitFor(() -> server.payment(id) != null && book.dialogPayOnline != null && book.dialogPayOnline.isShowing());
        JsonObject sent = server.meterUpdates().get(0);
        assertEquals(0, sent.get("money").getAsDouble(), 0);
        double metres = sent.get("distance").getAsDouble();
        assertEquals(Double.parseDouble(km) * 1000, metres, 0.5);
        assertTrue(metres > 9000);
        double routePrice = 180000 + (metres - 9000) / 1000 * 12000;
        assertEquals(routePrice, server.payment(id).soTien, 0.5);
        assertNotEquals(meterMoney, routePrice, 1000);

        // B16: a scanned code goes to the server too
        click(book.dialogPayOnline.findViewById(R.id.btnScanCode));
        assertEquals(FullScannerActivity.class, shadowOf(shadowOf(main).getNextStartedActivityForResult().intent).getIntentClass());
        FullScannerActivity.callBack.onResult(new QRCodeModel(server.payment(id).idGiaoDich, "000000"));
        waitFor(() -> shown("Mã thanh toán không đúng"));
        assertEquals(String.valueOf(id), server.lastRequest("api/pay/verify").params.get("cuocId"));
        click(book.dialogPayOnline.findViewById(R.id.btnClose));
        answer(DialogInterface.BUTTON_POSITIVE);

        // ViettelPay: the QR from the server in TabbedDialog, kept for the trip
        click(payOnline(endTrip(), R.id.btnOther).findViewById(R.id.btn_confirm_pay_online));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TabbedDialog);
        assertTrue(app.getViettelPayInfo().getCode().startsWith("VTPAY|" + id + "|"));
        assertEquals(1, app.getPayOnlineInfo().getType());

        // the right code pays the route price and ends the trip on the server
        AppServer.Payment scanned = server.payment(id);
        click(payOnline(endTrip(), R.id.btnPaySCC).findViewById(R.id.btn_confirm_pay_online));
        waitFor(() -> server.payment(id) != scanned && book.dialogPayOnline.isShowing());
        AppServer.Payment payment = server.payment(id);
        type(book.dialogPayOnline, R.id.txt_id_giaodich, payment.idGiaoDich);
        type(book.dialogPayOnline, R.id.txt_pin_entry, payment.code);
        click(book.dialogPayOnline.findViewById(R.id.btn_pay_online));
        waitFor(() -> shown("Thanh toán thành công " + Math.round(routePrice) + " VND"));
        assertEquals(Book.ROI, server.getState());
        bookedAsRouteTrip(routePrice);

        // a route trip ended in the route detail: the end screen shows its km and route price and ends it at that price
        nextSync();
        accept("{\"idBangGiaTuyen\":1,\"bangGiaTuyen\":" + ROUTE + "," + PICKUP + "}");
        pickUp();
        drive("10.97");
        Dialog ended = endTrip();
        double tripKm = number(text(ended, R.id.txt_money_meter));
        assertTrue(tripKm > 9);
        click(ended.findViewById(R.id.btn_xacnhan_detail));
        double price = Math.round(180000 + (tripKm - 9) * 12000);
        assertEquals(money(price) + " VND / " + text(ended, R.id.txt_money_meter) + " Km", endScreen());
        waitFor(() -> server.getState() == Book.ROI);
        bookedAsRouteTrip(price);
    }

    @Test
    public void textSizeSheetSavesTheSize() throws Exception {
        // B17: both menu entries, the size is raised to at least 10
        shadowOf(main).clickMenuItem(R.id.action_chage_size);
        idle();
        SeekBar bar = (SeekBar) sheet(R.id.change_size_text);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onProgressChanged(bar, 25, true);
        listener.onStopTrackingTouch(bar);
        assertEquals(25, app.getSettingUser().getSizeDonKhach());
        assertEquals(25, app.getSettingUser().getSizeDiemDen());
        assertEquals(25, ((TextView) view(R.id.content_address_person)).getTextSize(), 0.5);

        restart();
        shadowOf(main).clickMenuItem(R.id.action_chage_size_sdt);
        idle();
        bar = (SeekBar) sheet(R.id.change_size_text);
        listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onProgressChanged(bar, 5, true);
        listener.onStopTrackingTouch(bar);
        assertEquals(10, app.getSettingUser().getSizeNameCustomer());
    }

    @Test
    public void handsOverToTheServiceAndAsksForBatteryAndLocation() throws Exception {
        // B20: running true while in front, false when paused
        assertEquals("running true", running);
        Field battery = UtilView.class.getDeclaredField("dialogBattery");
        battery.setAccessible(true);
        battery.set(null, null);
        controller.pause();
        assertEquals("running false", running);
        app.typeApp.setValue(DDApplication.KDV);
        controller.resume();
        idle();
        assertEquals("running true", running);

        // B12: background location ("Để sau" sends 104) and battery optimisation ("Không nhắc lại")
        assertTrue(shown("Để ứng dụng có thể hoạt động tốt nhất vui lòng cho phép quyền vị trí \"Luôn cho phép\""));
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(104, last());
        Dialog dialogBattery = (Dialog) battery.get(null);
        assertTrue(dialogBattery.isShowing());
        ((AlertDialog) dialogBattery).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(app.skipBatterySetting.getValue());
    }
}
