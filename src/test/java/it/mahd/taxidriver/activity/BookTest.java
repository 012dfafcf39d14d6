package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Helpers.showsText;
import static it.mahd.taxidriver.Helpers.views;
import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import it.mahd.taxidriver.Dialog.TabbedDialog;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.LocationByDistance;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;
import server.AppServer;

/**
 * The driver's main screen inside Main, fed the way AdsunService feeds it: the root model is set and
 * the same TaxiModelNew is posted sticky. The commands Book posts are forwarded to the server
 * stand-in where a test follows the trip on.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    private static final String ROUTE = "{\"id\":1,\"tenTuyen\":\"Trung tâm - Sân bay\",\"model\":\"Vios\",\"soGhe\":4,"
            + "\"kmKhongChe\":9000,\"thoiGianKhongChe1Chieu\":2400,\"tien1Chieu\":180000,\"tienQuaKm\":12000,\"tienQuaThoiGian\":40000}";
    private static final String PICKUP = "\"location\":{\"lat\":10.78,\"lng\":106.70,\"addr\":\"1 Lê Lợi\"}";

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    /** ServiceEvent commands Book posted, in order. */
    private final List<Integer> commands = new ArrayList<>();
    /** Meter commands and running flags Book posted. */
    private final List<String> posted = new ArrayList<>();
    private AppServer server;
    private ActivityController<Main> controller;
    private Main main;
    private Book book;

    @Subscribe
    public void onService(ServiceEvent e) {
        if (e.getCommand() != null) {
            commands.add(e.getCommand());
        } else {
            posted.add("running " + e.getRunning());
        }
    }

    @Subscribe
    public void onAnswer(ServiceCMDEvent e) {
        posted.add("answer " + e.getCommand());
    }

    @Subscribe
    public void onMeter(Command c) {
        if (c.getType() == 0) {
            posted.add(c.getCmd());
        }
    }

    @Before
    public void open() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        server = new AppServer(Uri.parse(app.getString(R.string.server_url)).getPort()).start();
        app.Token.setValue(server.newToken());
        app.Setting.setValue("{\"model\":\"Vios\",\"socho\":4,\"sotai\":\"VT101\",\"bs\":\"51A-123.45\"}");
        start();
    }

    /** Opens Main (and so Book) and waits for the server config and the app config. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        book = (Book) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        waitFor(() -> commands.contains(108) && !app.AppConfig.getValue().isEmpty());
    }

    private void restart() throws Exception {
        controller.pause().stop().destroy();
        commands.clear();
        posted.clear();
        start();
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        controller.pause().stop().destroy();
        server.stop();
        ShadowChoreographer.setPaused(false);
    }

    // ---------------------------------------------------------------- helpers

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the service does with a sync answer: a reply without error becomes the root, then it is posted. */
    private void sync(String json) {
        TaxiModelNew model = new Gson().fromJson(json, TaxiModelNew.class);
        if (!model.isError()) {
            app.setRootTaxiModel(model);
        }
        EventBus.getDefault().postSticky(model);
        idle();
    }

    /**
     * Shows a dispatch offer with the frame clock held: otherwise each frame of the dialog's endless
     * animations moves the clock on and idle() runs the count-down out.
     */
    private Dialog offer(String json) {
        ShadowChoreographer.setPaused(true);
        sync(json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return dialog();
    }

    /** A GET to the server stand-in with the driver's token, as the service sends it. */
    private String call(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        c.setRequestProperty("token", app.Token.getValue());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void syncServer() throws Exception {
        sync(call("api/sync"));
    }

    /** Sends a command to the server as the service does and shows the server's answer. */
    private void forward(int command) throws Exception {
        sync(call("api/command?command=" + command));
    }

    private int last() {
        return commands.get(commands.size() - 1);
    }

    /** A status of the screen's own making: position, optional customer and meter. */
    private String model(int state, String customer, String meter, boolean bluetooth) {
        return "{\"state\":" + state + ",\"command\":1,\"gps\":1,\"gsm\":1,\"rank\":-1,\"connectBT\":" + bluetooth
                + (customer == null ? "" : ",\"thongTinKhachHang\":" + customer)
                + ",\"thongTinDinhVi\":{\"lat\":10.7769,\"lng\":106.7009" + (meter == null ? "" : ",\"thongTinDongHo\":" + meter) + "}}";
    }

    private String offerModel(String id) {
        return model(4, null, null, false).replace("{\"state\"", "{\"id\":\"" + id + "\",\"state\"");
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
        syncServer();
        syncServer();
        assertEquals(s(R.string.gps_true), text(R.id.txt_status_gps));
        assertEquals(s(R.string.gsm_true), text(R.id.txt_status_gsm));
        assertEquals("250,000 VND", text(R.id.txt_vitaikhoan));
        assertEquals("0/0", text(R.id.txt_tylenhan));
        assertEquals(s(R.string.state_roi_title), main.Title.getText().toString());
        waitFor(() -> server.lastRequest("api/avatar") != null);
        assertEquals("1001", server.lastRequest("api/avatar").params.get("id"));

        // a server message is shown and acknowledged with command 0
        server.postMessage(33, "Ngày mai nghỉ lễ");
        syncServer();
        assertTrue(shown("Ngày mai nghỉ lễ"));
        assertEquals(0, last());
        forward(0);
        server.postMessage(35, "{\"type\":0,\"time\":\"2\",\"content\":\"Đường Lê Lợi cấm xe\"}");
        syncServer();
        assertTrue(shown("Đường Lê Lợi cấm xe"));

        // a locked driver: lock title and notice
        sync(model(1, null, null, false).replace("\"rank\"", "\"khoaTai\":true,\"rank\""));
        assertEquals(s(R.string.state_khoatai_title), main.Title.getText().toString());
        assertEquals(s(R.string.thongbao_khoa_tai), text(R.id.txt_status_app));

        // lost server: notice until a good sync
        sync("{\"isError\":true,\"state\":1,\"command\":1}");
        assertEquals(s(R.string.thongbao_off_data), text(R.id.txt_status_app));
        assertTrue(app.isOfflineMode.getValue());
        syncServer();
        assertEquals(View.GONE, view(R.id.txt_status_app).getVisibility());

        // B7: dispatch results
        EventBus.getDefault().post(new ServiceToBookEvent(Book.TUNG_DIEM_FAILURE));
        idle();
        assertTrue(shown(s(R.string.nhandiem_khong_thanhcong_begin) + "\r\n" + s(R.string.nhandiem_khong_thanhcong_end)));
        EventBus.getDefault().post(new ServiceToBookEvent(Book.TUNG_DIEM_SUCCESS));
        idle();
        assertTrue(shown(s(R.string.nhadiem_thanhcong)));

        // B19: the ping result
        book.onPingServerResult(250);
        idle();
        assertEquals("3G: Nhanh(250ms)", text(R.id.txt_status_3g));
        book.onPingServerResult(-10000);
        idle();
        assertEquals("Không có kết nối mạng", text(R.id.txt_status_3g));
    }

    @Test
    public void aShiftFromFreeToTheEndOfATrip() throws Exception {
        // B3/B4/B6: each button posts its command; the server's answer switches the panel
        syncServer();
        assertEquals(0, child());
        click(view(R.id.btn_state_roi_khachvay));
        assertTrue(shown(s(R.string.thongbao_khachvay)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, last());
        click(view(R.id.btn_state_roi_baoban));
        assertEquals(2, last());
        assertTrue(dialog().isShowing());
        EventBus.getDefault().post(new ServiceCMDEvent(2, 2));
        idle();
        assertFalse(dialog().isShowing());
        forward(2);
        assertEquals(1, child());
        assertEquals(s(R.string.state_ban_title), main.Title.getText().toString());
        click(view(R.id.btn_state_ban_huybaoban));
        assertEquals(4, last());
        forward(4);
        assertEquals(0, child());
        click(view(R.id.btn_state_roi_xeptai));
        assertEquals(1, last());
        forward(1);
        assertEquals(2, child());
        assertEquals("3", text(R.id.txt_rank_number));
        click(view(R.id.btn_state_xeptai_huyxeptai));
        assertTrue(shown(s(R.string.huy_xep_tai_dialog)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, last());
        forward(3);
        assertEquals(0, child());

        // B8: the offer, accepted with one touch (the default; tungdiem off: command 6), shown once per offer
        int id = server.putBooking("{\"name\":\"Lan\",\"phone\":\"0912345678\"," + PICKUP + "}");
        Dialog offer = offer(call("api/sync"));
        assertTrue(offer instanceof DieuXeDialog && offer.isShowing());
        syncServer();
        assertSame(offer, dialog());
        click(offer.findViewById(R.id.ll_background_dieuxe));
        assertFalse(offer.isShowing());
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(6, last());
        forward(6);
        assertEquals(3, child());
        assertEquals("1 Lê Lợi", text(R.id.content_address_person));
        assertEquals(View.VISIBLE, view(R.id.llControlDonKhach).getVisibility());

        // the reminder stops at BuildConfig.SO_LAN_NHACKHACH
        for (int i = 0; i < 4; i++) {
            click(view(R.id.ll_nhac_khach));
        }
        assertEquals(3, commands.stream().filter(c -> c == 7).count());
        assertTrue(shown("Không thể nhắc khách, Đã quá số lần nhắc khách(3 lần)!"));

        click(view(R.id.ll_don_khach));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(9, last());
        forward(9);
        assertEquals(4, child());
        assertTrue(shown("BẮT ĐẦU CUỐC XE"));
        sync(call("api/sync?lat=10.79&lng=106.7009"));
        double meterDistance = app.getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance();
        assertTrue(meterDistance > 1000);

        // B13: a pending ViettelPay payment is asked about first; KẾT THÚC sends the meter's values
        app.saveViettelPayInfo(new Gson().fromJson("{\"status\":1,\"code\":\"VTPAY\"}", it.mahd.taxidriver.model.ResQRCodeViettel.class));
        click(view(R.id.btn_state_chokhach_ketthuc));
        assertEquals(22, last());
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> server.meterUpdates().size() == 1);
        assertEquals(meterDistance, server.meterUpdates().get(0).get("distance").getAsDouble(), 0);
        waitFor(() -> posted.contains("answer 106"));

        // TIẾP TỤC: the money confirmation; the typed money is saved, the distance stays the meter's
        click(view(R.id.btn_state_chokhach_ketthuc));
        answer(DialogInterface.BUTTON_POSITIVE);
        Dialog confirm = dialog();
        type(confirm, R.id.txt_money_detail, "150000");
        click(confirm.findViewById(R.id.btn_confirm_pay_online));
        assertEquals(KetThucCuocActivity.class, started());
        assertEquals(150000, app.getHashMapMoneyWithIdCuoc(id), 0);
        assertEquals(meterDistance, app.getHashMapDistanceWithIdCuoc(id), 0);
        assertEquals(150000, Book.moneyFinal, 0);
    }

    @Test
    public void anOfferIsAcceptedBySlidingOrLapses() throws Exception {
        app.ConfigfromServer.setValue("{\"countdown\":20,\"tungdiem\":true}");
        app.SettingUser.setValue("{\"oneTouch\":false}");
        Dialog offer = offer(offerModel("9001"));
        assertTrue(offer.isShowing());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.ll_socuoc_dieu).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.btn_tuchoi_dialog).getVisibility());
        slide((UnlockBar) offer.findViewById(R.id.slide_to_select));
        assertEquals("[100]", commands.subList(1, commands.size()).toString());
        assertFalse(offer.isShowing());

        // a new offer lapses after the count-down without a command; the reject handler sends 101
        Dialog lapsing = offer(offerModel("9002"));
        assertTrue(lapsing != offer && lapsing.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(lapsing.isShowing());
        assertEquals(2, commands.size());
        click(offer(offerModel("9003")).findViewById(R.id.btn_tuchoi_dialog));
        assertEquals(101, (int) commands.get(2));
    }

    @Test
    public void customerCardAndNavigation() throws Exception {
        app.saveHashMapNhanDon(7, true);
        sync(model(5, "{\"id\":7,\"name\":\"Lan\",\"phone\":\"0912345678\",\"note\":\"Cổng B\",\"description\":\"Giảm 10%\","
                + "\"isselloff\":true,\"moneyselloff\":10,\"ispercent\":true,\"idBangGiaTuyen\":1,\"bangGiaTuyen\":" + ROUTE + ","
                + PICKUP + ",\"end\":{\"lat\":10.81,\"lng\":106.66,\"addr\":\"Sân bay\"}}", null, false));
        assertEquals("Lan", text(R.id.txt_name));
        assertEquals("Ghi chú: Cổng B", text(R.id.txt_note));
        assertEquals("0912345678", text(R.id.txtPhoneNumber));

        // B10: the chips open the promotion and the route price table; the card the trip
        ViewGroup chips = (ViewGroup) view(R.id.tag_group);
        click(chips.findViewWithTag(s(R.string.txt_tuyen)));
        assertEquals("Trung tâm - Sân bay", text(dialog(), R.id.txt_name_banggia));
        click(chips.findViewWithTag(s(R.string.txt_khuyen_mai)));
        assertEquals("Giảm 10%", text(dialog(), R.id.txt_description));
        click(view(R.id.llShowInfoCustom));
        assertEquals("1 Lê Lợi", text(dialog(), R.id.txt_start_address));
        assertEquals("Sân bay", text(dialog(), R.id.txt_end_address));

        click(view(R.id.llActionCall));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0912345678", call.getAction() + " " + call.getData());
        click(view(R.id.btnNavigationDiemDon));
        assertEquals("https://maps.google.com/maps?saddr=10.7769,106.7009&daddr=10.78,106.7",
                shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void destinationComesFromThePlaceSearch() throws Exception {
        // B11: a tap on the destination starts the place search once, on Main with request code 1
        sync(model(6, "{\"id\":8,\"name\":\"Minh\"," + PICKUP + "}", "{\"money\":20000,\"distance\":1500}", false));
        // a destination already shown, as Main hands one over (without a map the customer's is not drawn)
        book.showAddressDiemDen(new it.mahd.taxidriver.model.Location(10.8, 106.7, "Chợ Bến Thành", null));
        assertEquals(View.VISIBLE, view(R.id.llAddressDiemDen).getVisibility());
        click(view(R.id.llAddressDiemDen));
        click(view(R.id.llAddressDiemDen));
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlaceAutocompleteActivity.class, shadowOf(search.intent).getIntentClass());
        assertEquals(Book.PLACE_AUTOCOMPLETE_REQUEST_CODE, search.requestCode);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK,
                PlaceAutocomplete.putPlace(new Intent(), new LatLng(10.8188, 106.6519), "Sân bay Tân Sơn Nhất"));
        idle();
        assertEquals("Sân bay Tân Sơn Nhất", text(R.id.content_address_diemden));
        assertEquals(10.8188, app.getLocationDiemDen().getLat(), 0);
        assertFalse(book.isClickSearchAddress);
        click(view(R.id.btnNavigationDiemDen));
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().endsWith("&daddr=10.8188,106.6519"));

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
        sync(model(1, null, null, true));
        click(view(R.id.btn_state_roi_hired));
        sync(model(5, "{\"id\":9," + PICKUP + "}", null, true));
        click(view(R.id.btn_state_donkhach_hired));
        click(view(R.id.btn_state_donkhach_donduockhach));
        answer(DialogInterface.BUTTON_POSITIVE);

        // B18: the meter face
        sync(model(6, null, "{\"money\":125000,\"distance\":12500,\"timeWait\":\"00:05:10\",\"isStop\":true,\"isDataFrom\":true}", true));
        assertEquals(View.VISIBLE, view(R.id.ll_face).getVisibility());
        assertEquals("125,000", text(R.id.txt_money_meter));
        assertEquals("12.5", text(R.id.txt_distance_meter));
        assertEquals("00:05:10", text(R.id.txt_time_meter));
        assertEquals("Tiếp tục", text(R.id.btn_state_chokhach_stop));
        click(view(R.id.btn_state_chokhach_stop));
        click(view(R.id.btn_state_chokhach_print));
        // the meter's acknowledgement of STOP, told by the stop flag
        Command ack = new Command();
        ack.setCmd("*$$$$$$,METER|STOP|233#\r\n");
        ack.setType(2);
        EventBus.getDefault().post(ack);
        idle();
        assertTrue(showsText(main.getWindow().getDecorView(), "Đã gửi lệnh tiếp tục tính tiền chờ"));
        // the bar times out, so the shared SnackbarManager is free for the next tests
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // B15: the trip detail's confirm frees the meter
        click(view(R.id.btn_state_chokhach_ketthuc));
        click(dialog().findViewById(R.id.btn_xacnhan_detail));
        assertEquals("[102, 102, 9, 103, 109, 22]", commands.subList(1, commands.size()).toString());
        assertTrue(posted.contains("*$$$$$$,METER|VACANT|096#\r\n"));

        // offline with the meter linked: the meter's own data keeps the trip panel
        sync(model(1, null, null, true));
        sync(model(1, null, "{\"money\":126000,\"distance\":12600}", true).replace("\"state\"", "\"isError\":true,\"state\""));
        assertEquals(4, child());
        assertEquals("126,000", text(R.id.txt_money_meter));

    }

    @Test
    public void kdvSlidesToStartAndRecalculatesTheFareAtTheEnd() throws Exception {
        app.typeApp.setValue(DDApplication.KDV);
        restart();
        app.AppConfig.setValue("{\"CachTinhLaiGiaTienKhiKetThucCuoc\":\"step_by_step\"}");
        int id = server.putBooking("{\"money\":180000,\"distance\":12000," + PICKUP + ",\"end\":{\"lat\":10.81,\"lng\":106.66,\"addr\":\"Sân bay\"}}");
        syncServer();
        forward(6);

        // B5: slide to start sends 9 then 105
        UnlockBar bar = (UnlockBar) view(R.id.slide_to_select);
        assertEquals(s(R.string.unlock_instructions), bar.getTextLabel());
        slide(bar);
        assertEquals("[9, 105]", commands.subList(commands.size() - 2, commands.size()).toString());
        forward(9);
        assertEquals(s(R.string.unlock_instructions_ketthuc), bar.getTextLabel());
        assertEquals(View.GONE, view(R.id.btn_state_chokhach_ketthuc).getVisibility());

        // B14: far from the drop-off, the tracked 15.3 km is priced by the server after a confirm
        app.saveHashMapCalcuDistanceWithIdCuoc(id, new Gson().fromJson("{\"distance\":15300}", LocationByDistance.class));
        slide(bar);
        waitFor(() -> shown("Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( 15 Km so với 12 Km), hệ thống sẽ tính lại cước phí"));
        assertEquals("Vios", server.lastRequest("api/price").params.get("model"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(233700, app.getHashMapMoneyWithIdCuoc(id), 0);
        assertEquals(15300, app.getHashMapDistanceWithIdCuoc(id), 0);
        assertEquals(KetThucCuocActivity.class, started());

        // no answer from the server: the driver is told and stays
        app.Token.setValue("not-a-token");
        slide(bar);
        waitFor(() -> shown("Đã có lỗi xảy ra trong quá trình tính lại giá, vui lòng thử lại sau ít phút"));
        assertNull(started());
    }

    @Test
    public void streetTripIsCreatedAndPaidWithACode() throws Exception {
        // B15: a trip without customer ends in the trip detail; SCC creates the street trip
        sync(model(6, null, "{\"money\":80000,\"distance\":5200,\"startTime\":\"2024-05-01 08:00:00\"}", false));
        click(view(R.id.btn_state_chokhach_ketthuc));
        Dialog detail = dialog();
        assertEquals("80,000", text(detail, R.id.txt_money_detail));
        click(detail.findViewById(R.id.btn_pay_online));
        click(sheet(R.id.btnPaySCC));
        Dialog confirm = dialog();
        assertEquals("80,000", text(confirm, R.id.txt_money_detail));
        type(confirm, R.id.txt_sdt, "1234567890");
        click(confirm.findViewById(R.id.btn_confirm_pay_online));
        assertTrue(shown("Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online"));
        type(confirm, R.id.txt_sdt, "0912345678");
        click(confirm.findViewById(R.id.btn_confirm_pay_online));
        waitFor(() -> book.dialogPayOnline != null && book.dialogPayOnline.isShowing());
        String body = server.lastRequest("api/cuocvanglai").body;
        assertTrue(body, body.contains("\"soTien\":80000") && body.contains("\"idCuocDongHo\":\"0\"") && body.contains("\"sdtKhachHang\":\"0912345678\""));
        AppServer.Payment payment = server.payment(book.idCuocDialogPayOnline);
        assertEquals(payment.idCuoc, app.getPayOnlineInfo().getIdCuocDialogPayOnline());

        // B16: a wrong code is refused, the code is sent again, the new code pays
        Dialog pay = book.dialogPayOnline;
        type(pay, R.id.txt_id_giaodich, payment.idGiaoDich);
        type(pay, R.id.txt_pin_entry, "000000");
        click(pay.findViewById(R.id.btn_pay_online));
        waitFor(() -> shown("Mã thanh toán không đúng"));
        String oldCode = payment.code;
        click(pay.findViewById(R.id.btn_resend));
        waitFor(() -> "Đã gửi lại mã thanh toán tới 0912345678".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(oldCode.equals(payment.code));
        type(pay, R.id.txt_pin_entry, payment.code);
        click(pay.findViewById(R.id.btn_pay_online));
        waitFor(() -> shown("Thanh toán thành công 80000 VND"));
        assertTrue(payment.paid && app.isThanhToanThanhCong.getValue());
        assertFalse(pay.isShowing());
        assertNull(app.getPayOnlineInfo());
    }

    @Test
    public void routeTripPaysByMeterCodeViettelPayOrCards() throws Exception {
        int id = server.putBooking("{\"idBangGiaTuyen\":1,\"bangGiaTuyen\":" + ROUTE + "," + PICKUP + "}");
        syncServer();
        forward(6);
        forward(9);
        sync(call("api/sync?lat=10.79&lng=106.7009"));

        // B15: a route trip ends in the route detail (km within the route: the one-way price)
        click(view(R.id.btn_state_chokhach_ketthuc));
        Dialog detail = dialog();
        assertEquals("Trung tâm - Sân bay", text(detail, R.id.txt_username_detail));
        assertEquals("180,000", text(detail, R.id.txt_money_detail));
        click(detail.findViewById(R.id.btn_pay_online));
        click(sheet(R.id.btnPaySCC));
        click(dialog().findViewById(R.id.btn_confirm_pay_online));
        waitFor(() -> server.payment(id) != null && book.dialogPayOnline != null && book.dialogPayOnline.isShowing());
        assertTrue(server.lastRequest("api/taximeter2").body.contains("\"money\":0"));
        // B16: a scanned code goes to the server too
        click(book.dialogPayOnline.findViewById(R.id.btnScanCode));
        assertEquals(FullScannerActivity.class, shadowOf(shadowOf(main).getNextStartedActivityForResult().intent).getIntentClass());
        FullScannerActivity.callBack.onResult(new QRCodeModel(server.payment(id).idGiaoDich, "000000"));
        waitFor(() -> shown("Mã thanh toán không đúng"));
        assertEquals(String.valueOf(id), server.lastRequest("api/pay/verify").params.get("cuocId"));
        click(book.dialogPayOnline.findViewById(R.id.btnClose));
        answer(DialogInterface.BUTTON_POSITIVE);

        // ViettelPay: the QR from the server in TabbedDialog, kept for the trip
        click(view(R.id.btn_state_chokhach_ketthuc));
        click(dialog().findViewById(R.id.btn_pay_online));
        click(sheet(R.id.btnOther));
        click(dialog().findViewById(R.id.btn_confirm_pay_online));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TabbedDialog);
        assertTrue(app.getViettelPayInfo().getCode().startsWith("VTPAY|" + id + "|"));
        assertEquals(1, app.getPayOnlineInfo().getType());

        // cards: a scanned prepaid card covers the trip and pays it
        click(view(R.id.btn_state_chokhach_ketthuc));
        click(dialog().findViewById(R.id.btn_pay_online));
        click(sheet(R.id.btnPayMoney));
        click(dialog().findViewById(R.id.btn_confirm_pay_online));
        assertEquals(FullScannerActivity.class, started());
        FullScannerActivity.callBack.onResult(new QRCodeCardModel("{\"id\":1,\"code\":\"SCC0001\",\"money\":200000,\"limit\":\"31/12/2099\"}"));
        idle();
        View payCards = book.dialogPayOnline.findViewById(R.id.btn_pay_online);
        assertTrue(payCards.isEnabled());
        click(payCards);
        waitFor(() -> shown("Thanh toán thẻ thành công 180000 VND"));
        assertTrue(server.lastRequest("api/pay/qrcode").body.contains("\"qrCode\":\"SCC0001\""));
        assertTrue(app.getHashMapAddQRCard() == null || app.getHashMapAddQRCard().isEmpty());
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
        assertEquals("running true", posted.get(posted.size() - 1));
        Field battery = UtilView.class.getDeclaredField("dialogBattery");
        battery.setAccessible(true);
        battery.set(null, null);
        controller.pause();
        assertEquals("running false", posted.get(posted.size() - 1));
        app.typeApp.setValue(DDApplication.KDV);
        controller.resume();
        idle();
        assertEquals("running true", posted.get(posted.size() - 1));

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
