/*
 * Robolectric tests of the main screen against a local AppServer. Before each test a server starts
 * on the port from server_url, a token and vehicle settings are stored, and sticky events and the
 * FileProvider cache are cleared. Main is then opened through an ActivityController. The main
 * looper clock moves only through idle, and waitFor polls while background HTTP answers arrive.
 * The tests cover the drawer and titles, the options menu, the busy switch, the store version
 * check and the pending online payment dialog. Tear-down runs the lifecycle back and stops the
 * server.
 */
package it.mahd.taxidriver;

import static it.mahd.taxidriver.Helpers.answerOnce;
import static it.mahd.taxidriver.Helpers.showsText;
import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.activity.ConnectBluetoothActivity;
import it.mahd.taxidriver.activity.HistoryActivity;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.activity.NotificationActivity;
import it.mahd.taxidriver.activity.ProfileActivity;
import it.mahd.taxidriver.activity.SettingUser;
import it.mahd.taxidriver.activity.ThongTinDongHoActivity;
import it.mahd.taxidriver.activity.ViTienActivity;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.ConnectBluetoothEvent;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.util.Util;

import org.greenrobot.eventbus.EventBus;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Cast so the tests can reach the application's stored values directly.
     */
    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private AppServer server;
    private ActivityController<Main> controller;
    private ServiceController<AdsunService> service;
    private Main main;

    @Before
    public void signIn() throws Exception {
        // The port is parsed from the app's own server URL, so the app's requests reach this
        // server.
        server = new AppServer(Uri.parse(app.getString(R.string.server_url)).getPort()).start();
        // A token issued by this server, stored before Main opens.
        app.Token.setValue(server.newToken());
        // These values are what the drawer header shows for vehicle number, model and seats in the
        // first test.
        app.Setting.setValue("{\"sotai\":\"VT101\",\"model\":\"Vios\",\"socho\":4}");
        // The default EventBus lives for the whole process, so a sticky TaxiModelNew from an
        // earlier test would satisfy posted() at once.
        EventBus.getDefault().removeAllStickyEvents();
        // FileProvider caches its roots statically: drop the data folder of an earlier test
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, hence reflection.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void close() {
        // Null when the test never opened Main or never ran the service.
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
        // Stopping frees the port for the next test's server.
        if (server != null) server.stop();
    }

    private void open() {
        // setup runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // Runs tasks already due without moving the clock forward.
        idle(0);
    }

    /** Runs the service Main started, as Android would. */
    private void runService() {
        // Robolectric only records started services, so the test takes the intent and runs the
        // service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdsunService.class.getName(), started.getComponent().getClassName());
        // Zero flags and a start id of 0.
        service = Robolectric.buildService(AdsunService.class, started).create().startCommand(0, 0);
    }

    private static void idle(long ms) {
        // Moves the paused main looper clock on by ms and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static TaxiModelNew posted() {
        // The latest model the service posted as a sticky event.
        return EventBus.getDefault().getStickyEvent(TaxiModelNew.class);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String started() {
        // Each call takes one started intent off the queue, so calls must follow the order in
        // which activities were started.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private static AlertDialog confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A shown AlertDialog whose message contains text, or null. */
    private static AlertDialog alertSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // All shown dialogs are searched because the latest one may be a different dialog.
            if (d instanceof AlertDialog && d.isShowing() && message((AlertDialog) d).contains(text)) return (AlertDialog) d;
        }
        return null;
    }

    /** A shown dialog holding the view id, or null. */
    private static Dialog shownWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    private void rootModel(int state, boolean connectBT) {
        TaxiModelNew model = new TaxiModelNew();
        model.setState(state);
        model.setConnectBT(connectBT);
        // Main's info_ca guards read this root model.
        app.setRootTaxiModel(model);
    }

    /** A1: Main opens with Book, keeps the screen on, runs the service and shows the driver in the drawer header. */
    @Test
    public void startShowsBookRunsTheServiceAndFillsTheHeader() throws Exception {
        open();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Book);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        runService();
        // The service keeps a reference back to the Main that started it.
        assertEquals(main, AdsunService.getInstance().mainActivity);
        // The driver's name comes from the server, so the header fills only after the service's
        // first answer.
        waitFor(() -> posted() != null && text(R.id.usernameTool_txt).contains("Nguyễn Văn An"));
        // the driver's picture from the server
        waitFor(() -> ((ImageView) main.findViewById(R.id.pictureTool_iv)).getDrawable() != null);
        assertEquals("BS : 51A-123.45", text(R.id.txt_bienso_left));
        assertEquals("Số tài: VT101", text(R.id.txt_sotai_left));
        assertEquals("Model: Vios", text(R.id.txt_model_left));
        assertEquals("Số chỗ : 4 chỗ", text(R.id.txt_socho_left));
        // not a Play build: the version code, and no version check
        assertEquals(app.getString(R.string.version_app_title) + " " + Util.getCurrentVersionCode(app), text(R.id.txt_app_version));
        // No version request reaches the server when the installer is not the store.
        assertNull(server.lastRequest("api/version"));
    }

    /** A3: each drawer entry and each title Main.displayView matches, with the info_ca guards and the confirm dialogs. */
    @Test
    public void drawerAndTitlesOpenTheirScreens() throws Exception {
        open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ListView list = main.findViewById(R.id.drawerList);
        // Four entries, and this test uses all of them: 0 opens history, 1 restarts, 2 logs out
        // and 3 asks before closing the app.
        assertEquals(4, list.getAdapter().getCount());
        drawer.openDrawer(GravityCompat.START);
        // Lets the drawer open before the item click.
        idle(1000);
        list.performItemClick(null, 0, 0);
        idle(1000);
        assertEquals(HistoryActivity.class.getName(), started());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        main.displayView(app.getString(R.string.wallet));
        assertEquals(ViTienActivity.class.getName(), started());
        main.displayView(app.getString(R.string.notification));
        assertEquals(NotificationActivity.class.getName(), started());
        main.displayView(app.getString(R.string.profile_title));
        assertEquals(ProfileActivity.class.getName(), started());
        main.displayView(app.getString(R.string.settings));
        assertEquals(SettingUser.class.getName(), started());
        main.displayView(app.getString(R.string.feedback));
        // Feedback goes through a chooser, so the mail intent sits in EXTRA_INTENT and its
        // scheme-specific part is the address.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());

        String infoCa = app.getString(R.string.info_ca);
        main.displayView(infoCa);
        // Before IsSongSong is set, info_ca only shows a toast.
        assertEquals("Định vị của bạn không hổ trợ tính năng này", ShadowToast.getTextOfLatestToast());
        app.IsSongSong.setValue(true);
        // Carrying a passenger with the taximeter connected blocks the screen; the next case is
        // free without a connection, and only free with a connection opens it.
        rootModel(Book.DANG_CHO_KHACH, true);
        main.displayView(infoCa);
        idle(100);
        // These guard messages are found as text in the window's views, not as toasts.
        assertTrue(showsText(main.getWindow().getDecorView(), "Không thể sử dụng tính năng khi đang chở khách"));
        rootModel(Book.ROI, false);
        main.displayView(infoCa);
        idle(100);
        assertTrue(showsText(main.getWindow().getDecorView(), "Không thể sử dụng tính năng khi không có kết nối bluetooth"));
        rootModel(Book.ROI, true);
        main.displayView(infoCa);
        assertEquals(ThongTinDongHoActivity.class.getName(), started());

        list.performItemClick(null, 3, 0);
        idle(300);
        assertTrue(message(confirm()).startsWith("Ứng dụng sẽ bị tắt"));
        confirm().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Cancelling the close dialog leaves IsExit unset.
        assertFalse(app.IsExit.getValue());

        // logout signs out on the server, stops the service, drops its sticky events, opens sign-in
        EventBus.getDefault().postSticky(new ConnectBluetoothEvent(true, "ADSUN"));
        list.performItemClick(null, 2, 0);
        idle(300);
        assertEquals("Bạn có chắc đăng xuất khỏi tài khoản này!", message(confirm()));
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The token is emptied only after the server has answered the logout.
        waitFor(() -> app.Token.getValue().isEmpty());
        assertEquals(Book.DANG_XUAT, server.getState());
        assertEquals(AdsunService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(EventBus.getDefault().getStickyEvent(ConnectBluetoothEvent.class));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK drops the back stack, so the user cannot return to Main.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        list.performItemClick(null, 1, 0);
        idle(300);
        assertEquals("Bạn có chắc khởi động lại ứng dụng!", message(confirm()));
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Restart opens sign-in and also finishes Main.
        assertTrue(main.isFinishing());
    }

    /** A4: the options menu (the text-size entries are followed in BookTest). */
    @Test
    public void optionsMenuItems() throws Exception {
        // Written before Main opens, so the logs sent below hold this line.
        app.Logs.writeLog("MainTest", "menu", "log of today");
        open();
        assertTrue(main.mToolbar.getMenu().findItem(R.id.action_connect_bluetooth).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingUser.class.getName(), started());
        shadowOf(main).clickMenuItem(R.id.action_connect_bluetooth);
        assertEquals(ConnectBluetoothActivity.class.getName(), started());
        shadowOf(main).clickMenuItem(R.id.action_search_map);
        Intent maps = shadowOf(app).getNextStartedActivity();
        // The map search opens with an empty start address.
        assertEquals("https://maps.google.com/maps?saddr=", maps.getDataString());
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("Bạn có chắc đăng xuất khỏi tài khoản này!", message(confirm()));
        confirm().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Waits for the config fetched at start, then clears it, so the reload must fetch it
        // again.
        waitFor(() -> !app.AppConfig.getValue().isEmpty());
        app.AppConfig.setValue("");
        shadowOf(main).clickMenuItem(R.id.action_reload_config);
        waitFor(() -> !app.AppConfig.getValue().isEmpty());
        assertEquals("Cập nhật lại file cấu hình thành công", ShadowToast.getTextOfLatestToast());
        // The key comes from the config the server returned.
        assertEquals("demo-map-key", app.getAppConfig().getMapAPIConfig().getApiKey());

        shadowOf(main).clickMenuItem(R.id.action_send_logs);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("vn.adsun.ladodriver.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Sending logs also uploads them, which arrives in the background.
        waitFor(() -> !server.logs().isEmpty());
        assertTrue(server.logs().get(0).contains("log of today"));

        app.licensePlate.setValue("51A-123.45");
        shadowOf(main).clickMenuItem(R.id.action_send_logs_via_mail);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("driver-logs@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Log xe BS: 51A-123.45"));

        // KDV drivers have no taximeter to connect
        app.typeApp.setValue(DDApplication.KDV);
        // The menu is only rebuilt after invalidation, and idle runs that rebuild.
        main.invalidateOptionsMenu();
        idle(0);
        assertFalse(main.mToolbar.getMenu().findItem(R.id.action_connect_bluetooth).isVisible());
    }

    /** A5: the busy switch sends 2 when free and 4 when busy; in any other state it sends nothing. */
    @Test
    public void busySwitchSendsBusyAndCancel() throws Exception {
        open();
        runService();
        // Checked means free, so the test waits for the free state and an enabled switch first.
        waitFor(() -> posted() != null && posted().getState() == Book.ROI && main.switchCompat.isEnabled());
        assertTrue(main.switchCompat.isChecked());
        main.switchCompat.setChecked(false);
        // Unchecking sends busy, and both the posted model and the server move to BAN.
        waitFor(() -> posted().getState() == Book.BAN);
        assertEquals(Book.BAN, server.getState());
        main.switchCompat.setChecked(true);
        waitFor(() -> posted().getState() == Book.ROI);
        assertEquals("4", server.lastRequest("api/command").params.get("command"));

        ((Book) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).pushServerCommand(1);
        waitFor(() -> posted().getState() == Book.XEP_TAI && main.switchCompat.isChecked());
        main.switchCompat.setChecked(false);
        // In the queue state unchecking sends nothing, and the switch stays off only until the
        // next sync.
        idle(0);
        assertFalse(main.switchCompat.isChecked());
        // the next sync finds the queue state unchanged and shows it again
        TaxiModelNew before = posted();
        // The old request and model are kept to compare by identity, and idle(5000) moves the
        // clock so the periodic sync runs.
        AppServer.Request sync = server.lastRequest("api/sync");
        idle(5000);
        waitFor(() -> server.lastRequest("api/sync") != sync && posted() != before);
        // The last command is still 1, which shows unchecking in the queue state sent none.
        assertEquals("1", server.lastRequest("api/command").params.get("command"));
        assertEquals(Book.XEP_TAI, posted().getState());
        assertTrue(main.switchCompat.isChecked());
    }

    /** A6: a Play build asks for the latest version and offers a newer one in the store. */
    @Test
    public void playBuildOffersANewerVersion() throws Exception {
        PackageManager pm = app.getPackageManager();
        // This installer name makes Main treat the app as a store build.
        pm.setInstallerPackageName(app.getPackageName(), "com.android.vending");
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4";
        open();
        assertEquals(app.getString(R.string.version_app_title) + " 2.4", text(R.id.txt_app_version));
        // The server reports 2.5, newer than the installed 2.4, so an offer dialog appears.
        waitFor(() -> alertSaying("2.5") != null);
        assertEquals("2.5", app.versionGooglePlay.getValue());
        alertSaying("2.5").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent store = shadowOf(app).getNextStartedActivity();
        // The store page for this package, opened with hl=vi.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName() + "&hl=vi", store.getDataString());
    }

    /** A6: a store version that is not a number, such as "2.5.1", offers nothing. */
    @Test
    public void playBuildPassesOverAThreePartVersion() throws Exception {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The next version request gets "2.5.1" once; later requests get the server's usual
        // answer.
        BooleanSupplier answered = answerOnce(server, "/api/version", "2.5.1");
        open();
        // Done means the answer was sent and no AsyncTask still runs, so idle(0) then runs its
        // callback.
        waitFor(answered);
        idle(0);
        // A version that does not parse as a number leads to no offer.
        assertNull(alertSaying("2.5.1"));
    }

    /** A7: a pending online payment is shown again a second after start while its time lasts (type 2 always), and after a recreate. */
    @Test
    public void pendingOnlinePaymentIsShownAgain() throws Exception {
        // 300 here matches the 300000 ms upper bound asserted below, so it is seconds.
        app.ConfigfromServer.setValue("{\"TimeOutGiaoDichOnline\":300}");
        app.savePayOnlineInfo(new PayOnlineModel(true, 150000, 10000, 5001, "000000010120", 0));
        open();
        idle(1500);
        // Saved with this time string and type 0, the payment brings no dialog even after 1.5 s.
        assertNull(shownWith(R.id.txtTimeout));
        controller.pause().stop().destroy();

        // Saved with the current time, so the payment is still within its timeout.
        app.savePayOnlineInfo(new PayOnlineModel(true, 150000, 10000, 5001, Util.getCurentTimeÌnfo(), 0));
        open();
        Book book = (Book) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // The dialog waits about a second after start and is not shown at once.
        assertNull(shownWith(R.id.txtTimeout));
        idle(1000);
        Dialog pay = shownWith(R.id.txtTimeout);
        // 150000 is shown with a thousands separator.
        assertEquals("150,000", ((TextView) pay.findViewById(R.id.txt_money_detail)).getText().toString());
        assertEquals(5001, book.idCuocDialogPayOnline);
        assertTrue(book.isShowDialogPayOnline);
        // The remaining time is in milliseconds and cannot exceed the 300 s timeout.
        assertTrue(book.timeoutDialogPayOnline > 0 && book.timeoutDialogPayOnline <= 300000);

        pay.dismiss();
        // After a recreate the new Book keeps the payment id and shows the dialog again.
        controller.recreate();
        main = controller.get();
        idle(0);
        book = (Book) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertEquals(5001, book.idCuocDialogPayOnline);
        assertNotNull(shownWith(R.id.txtTimeout));
        controller.pause().stop().destroy();

        app.savePayOnlineInfo(new PayOnlineModel(true, 80000, 0, 5002, "000000010120", 2));
        open();
        idle(1000);
        book = (Book) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertEquals(5002, book.idCuocDialogPayOnline);
        // Type 2 is taken up even with the same time string that showed nothing in the first case.
        assertEquals(2, book.typeThanhToan);
    }
}
