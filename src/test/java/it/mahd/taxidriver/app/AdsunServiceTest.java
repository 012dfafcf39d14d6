/*
 * Robolectric tests of AdsunService against a local AppServer and a Taximeter on a socket: syncing
 * state and commands with the server, notices, dispatch offers, the meter link and its trip lists,
 * trip sounds, GPS ticks and the T90 plate report. An Events subscriber collects the non-sticky
 * events the service posts, while the latest sticky TaxiModelNew is read as the service's state.
 * Setup resets the static notification manager and sticky events; teardown stops the meter, waits
 * for the link to drop, destroys the service and stops the server. Service work runs on other
 * threads, so checks are wrapped in waitFor, and later() moves the main looper clock on so
 * periodic jobs fire.
 */
package it.mahd.taxidriver.app;

import static it.mahd.taxidriver.Helpers.taximeterOnSocket;
import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.activity.NhanDiemActivity;
import it.mahd.taxidriver.activity.NotificationActivity;
import it.mahd.taxidriver.activity.SettingUserTest;
import it.mahd.taxidriver.activity.ThongBaoActivity;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.CompanyInfo;
import it.mahd.taxidriver.model.ConnectBluetoothEvent;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.CuocModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.util.GpsTrackerAlarmTrigger;
import it.mahd.taxidriver.util.NotificationHandler;
import server.AppServer;
import taximeter.Taximeter;

@RunWith(RobolectricTestRunner.class)
public class AdsunServiceTest {

    /**
     * Exact lines the service sends to the meter and that come back in Command replies; acked
     * compares them with equals, so the CRLF is part of each.
     */
    private static final String HIRED = "*$$$$$$,METER|HIRED|015#\r\n";
    private static final String STOP = "*$$$$$$,METER|STOP|233#\r\n";
    private static final String VACANT = "*$$$$$$,METER|VACANT|096#\r\n";
    private static final String READ1 = "*$$$$$$,METER|READ1|224#\r\n";
    private static final String DELETE = "*$$$$$$,METER|DELETE|086#\r\n";
    /**
     * Title of the dispatch-offer notification, looked up by notification(title).
     */
    private static final String OFFER = "NHẤN VÀO ĐỂ MỞ MÀN HÌNH ĐIỀU XE";

    /** What the service posts that is not sticky. */
    public static class Events {
        /**
         * The service posts from its own threads while the test thread iterates, so a
         * copy-on-write list lets both run without ConcurrentModificationException.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ServiceCMDEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(ServiceToBookEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(Command e) {
            // Commands of type 0 are dropped, so only replies carrying a result are kept.
            if (e.getType() != 0) got.add(e);
        }
    }

    private final Events events = new Events();
    private DDApplication app;
    private AppServer server;
    private ServiceController<AdsunService> controller;
    private Taximeter meter;

    @Before
    public void setUp() throws Exception {
        app = (DDApplication) RuntimeEnvironment.getApplication();
        // Granted before any service is created, so location lookups run with the permission in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // NotificationHandler keeps its first manager in a static: start each test from none
        Field handler = NotificationHandler.class.getDeclaredField("nHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        EventBus.getDefault().removeAllStickyEvents();
        // Registered after clearing sticky events, so nothing left by an earlier test is delivered
        // on registration.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered first so events posted during shutdown are not collected.
        EventBus.getDefault().unregister(events);
        if (meter != null) {
            meter.stop();
            final AdsunService service = controller.get();
            // The service must see the link drop before it is destroyed.
            waitFor(() -> !service.mConnected);
        }
        if (controller != null) controller.destroy();
        if (server != null) server.stop();
    }

    private AdsunService start() {
        // create() and then startCommand with flags 0 and start id 0, the order Android uses to
        // start a service.
        controller = Robolectric.buildService(AdsunService.class).create().startCommand(0, 0);
        return controller.get();
    }

    private void signIn() throws Exception {
        // The token comes from this server, so the service's requests carry one the server issued.
        server = new AppServer().start();
        app.Token.setValue(server.newToken());
    }

    /** Moves the main looper's clock on: the periodic jobs due by then start. */
    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static TaxiModelNew posted() {
        // Returns the latest sticky TaxiModelNew, or null before the service has posted one.
        return EventBus.getDefault().getStickyEvent(TaxiModelNew.class);
    }

    /**
     * The service acts on the number alone; these tests use 2, 4, 5, 6 and 100 to 109.
     */
    private static void push(int command) {
        ServiceEvent event = new ServiceEvent();
        event.setCommand(command);
        EventBus.getDefault().post(event);
    }

    /**
     * True if any collected Command has this exact line and type; the tests treat type 2 as
     * success and type 1 as failure.
     */
    private boolean acked(String cmd, int type) {
        for (Object o : events.got) {
            if (o instanceof Command && ((Command) o).getCmd().equals(cmd) && ((Command) o).getType() == type) return true;
        }
        return false;
    }

    /**
     * True if a ServiceCMDEvent for this command with this status was collected; status 2 follows
     * success here and 1 a lost server.
     */
    private boolean got(int command, int status) {
        for (Object o : events.got) {
            if (o instanceof ServiceCMDEvent && ((ServiceCMDEvent) o).getCommand() == command && ((ServiceCMDEvent) o).getStatus() == status) return true;
        }
        return false;
    }

    private boolean result(int bookCode) {
        for (Object o : events.got) {
            if (o instanceof ServiceToBookEvent && ((ServiceToBookEvent) o).getCommand() == bookCode) return true;
        }
        return false;
    }

    /**
     * Searches every notification posted so far by its EXTRA_TITLE; null when none has that title.
     */
    private Notification notification(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    /** The text a ThongBaoActivity opened with this intent shows. */
    private static String shown(Intent intent) {
        // The screen is built, read and torn down at once, so it holds no state into later steps.
        ActivityController<ThongBaoActivity> screen = Robolectric.buildActivity(ThongBaoActivity.class, intent).setup();
        String text = ((TextView) screen.get().findViewById(R.id.server_info_cotent)).getText().toString();
        screen.pause().stop().destroy();
        return text;
    }

    @Test
    public void commandReachesServerAndNewStateComesBack() throws Exception {
        signIn();
        AdsunService service = start();
        // The service goes to the foreground with notification id 10 and creates its channel.
        assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(NotificationHandler.CHANNEL_ID_1));
        // The first sync with the server sets the state to ROI.
        waitFor(() -> posted() != null && posted().getState() == Book.ROI);

        push(2);
        // Command 2 changes the state both in the posted model and on the server, and the service
        // reports it with status 2.
        waitFor(() -> posted().getState() == Book.BAN && got(2, 2));
        assertEquals(Book.BAN, server.getState());

        // a server notice while Book is not in front is kept as not yet seen and shown full screen;
        // while Book is in front, Book shows it itself
        server.postMessage(35, "{\"type\":0,\"time\":\"2026-12-17 08:30:00\",\"content\":\"Họp lúc 9h\"}");
        // Five seconds on the looper clock let the periodic poll fetch the notice.
        later(5);
        waitFor(() -> app.getListThongBaoChuaHien().size() == 1);
        // getNextStartedActivity takes the oldest started intent off the queue, so the next call
        // sees the one after it.
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(ThongBaoActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Họp lúc 9h", notice.getStringExtra("Extra_Data"));
        server.postMessage(35, "{\"type\":0,\"time\":\"2026-12-17 08:31:00\",\"content\":\"Về bãi\"}");
        later(5);
        waitFor(() -> app.getListThongBaoChuaHien().size() == 2);
        assertEquals("Về bãi", shown(shadowOf(app).getNextStartedActivity()));
        // C4: a notice tapped in the list shows itself, not the newest the service posted
        ActivityController<NotificationActivity> list = Robolectric.buildActivity(NotificationActivity.class).setup();
        ((ListView) list.get().findViewById(R.id.lvNotification)).performItemClick(null, 1, 1);
        assertEquals("Họp lúc 9h", shown(shadowOf(app).getNextStartedActivity()));
        list.pause().stop().destroy();
        // A running ServiceEvent marks Book as in front, so the next notice goes into the posted
        // model as command 35 and the unseen list stays at 1.
        ServiceEvent running = new ServiceEvent();
        running.setRunning(true);
        EventBus.getDefault().post(running);
        server.postMessage(35, "{\"type\":0,\"time\":\"2026-12-17 08:32:00\",\"content\":\"Nghỉ trưa\"}");
        later(5);
        waitFor(() -> posted().getCommand() == 35 && posted().getMsg().contains("Nghỉ trưa"));
        assertEquals(1, app.getListThongBaoChuaHien().size());

        // server lost: the command fails, Book gets the error model and the lost-data notice
        server.stop();
        // Set to null so teardown does not stop the server a second time.
        server = null;
        push(4);
        // Command 4 fails with status 1, the posted model is flagged as an error and the lost-data
        // notification is posted.
        waitFor(() -> got(4, 1) && posted().isError());
        assertNotNull(notification(app.getString(R.string.thongbao_off_data)));
    }

    @Test
    public void dispatchOfferAndItsResult() throws Exception {
        signIn();
        start();
        waitFor(() -> posted() != null && posted().getState() == Book.ROI);
        server.putBooking("{\"name\":\"Trần Bình\",\"phone\":\"0909000111\",\"location\":{\"lat\":10.78,\"lng\":106.70,\"addr\":\"1 Lê Lợi\"}}");
        // The booking is picked up by the next poll.
        later(5);
        waitFor(() -> posted().getState() == Book.NHAN_DIEU_XE);
        Notification offer = notification(OFFER);
        assertEquals("1 Lê Lợi", offer.extras.getString(Notification.EXTRA_TEXT));
        // The notification's text is the pick-up address, and tapping it opens NhanDiemActivity.
        assertEquals(NhanDiemActivity.class.getName(), shadowOf(offer.contentIntent).getSavedIntents()[0].getComponent().getClassName());
        // Book is not in front: the offer screen is opened
        assertEquals(NhanDiemActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Created without the offer's intent, the screen starts Main and finishes itself.
        ActivityController<NhanDiemActivity> screen = Robolectric.buildActivity(NhanDiemActivity.class).create();
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());

        // rejected (or taken by another driver): accepting now fails
        push(101);
        waitFor(() -> posted().getState() == Book.ROI);
        // After command 101 the state is back to ROI, so accepting with command 6 fails.
        push(6);
        waitFor(() -> result(Book.TUNG_DIEM_FAILURE));

        // C1: with "Chỉ hiện thông báo" the offer is only its notification
        SettingUserModel setting = app.getSettingUser();
        setting.setCachNhanDiem(1);
        // The setting is stored as JSON in app.SettingUser, where the service reads it.
        app.SettingUser.setValue(new Gson().toJson(setting));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        server.putBooking("{\"name\":\"Lê Chi\",\"phone\":\"0909000222\",\"location\":{\"lat\":10.77,\"lng\":106.69,\"addr\":\"9 Hai Bà Trưng\"}}");
        later(5);
        waitFor(() -> posted().getState() == Book.NHAN_DIEU_XE);
        assertEquals("9 Hai Bà Trưng", notification(OFFER).extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(app).getNextStartedActivity());
        push(6);
        // With the offer still live, accepting succeeds, the state moves to DANG_DON_KHACH and its
        // notification carries one action.
        waitFor(() -> result(Book.TUNG_DIEM_SUCCESS));
        assertEquals(Book.DANG_DON_KHACH, posted().getState());
        Notification pickUp = notification(app.getString(R.string.state_dangdonkhach_title));
        assertEquals(1, pickUp.actions.length);
        // no server: network error
        server.stop();
        server = null;
        // With the server gone, command 100 ends in the network-error result.
        push(100);
        waitFor(() -> result(Book.TUNG_DIEM_ERROR));
    }

    /** A sync answered after the service stopped is dropped, and no next sync is set: a stopped service posts nothing. */
    @Test
    public void syncStopsWithTheService() throws Exception {
        signIn();
        // create() runs the first sync, which is still on its way when the service stops
        Robolectric.buildService(AdsunService.class).create().destroy();
        // Clears any model posted before destroy, so only a late post could make posted()
        // non-null.
        EventBus.getDefault().removeAllStickyEvents();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The server has seen the sync and the AsyncTask pool has no active task, so the request
        // was answered and its background part has finished.
        waitFor(() -> server.lastRequest("api/sync") != null && pool.getActiveCount() == 0);
        // Runs any result delivery queued on the main looper; the stopped service must post
        // nothing from it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted());
    }

    @Test
    public void fareOnTheTaximeterReachesTheMeterFace() throws Exception {
        signIn();
        AdsunService service = start();
        waitFor(() -> posted() != null && posted().getState() == Book.ROI);
        // The meter listens on the app's stored Bluetooth address, so connectBluetooth reaches it
        // over a socket.
        meter = taximeterOnSocket(app.BtAddress.getValue(), 200);
        service.connectBluetooth();
        waitFor(() -> service.mConnected && EventBus.getDefault().getStickyEvent(ConnectBluetoothEvent.class) != null);
        // The sticky ConnectBluetoothEvent reports the link as up.
        assertTrue(EventBus.getDefault().getStickyEvent(ConnectBluetoothEvent.class).isConnected());

        // a street pick-up before HIRED: the meter's fix has no fare, the posted block is zero, waiting time too
        push(5);
        waitFor(() -> posted().getState() == Book.DANG_CHO_KHACH && posted().isDataFrom() && posted().getThongTinDinhVi().getThongTinDongHo() != null);
        assertEquals("00:00:00", posted().getThongTinDinhVi().getThongTinDongHo().getTimeWait());
        push(102);
        // Command 102 sends HIRED, which the meter accepts; the wait then needs a block from the
        // meter with distance above zero.
        waitFor(() -> acked(HIRED, 2));
        waitFor(() -> {
            ThongTinDongHo dongHo = posted().getThongTinDinhVi().getThongTinDongHo();
            return dongHo != null && dongHo.isDatafFrom() && dongHo.getDistance() > 0;
        });
        ThongTinDongHo dongHo = posted().getThongTinDinhVi().getThongTinDongHo();
        // The fare starts at the opening fare and the meter numbers this first trip "1".
        assertTrue(dongHo.getMoney() >= Taximeter.OPENING_FARE);
        assertEquals("1", dongHo.getIdCuoc());
        assertTrue(posted().isConnectBT());
        assertEquals("51A-123.45", app.getThongTinDinhVi().getBienSo());
        // Book's trip details find where and when the server began the trip (only its block has a place) under the
        // meter's trip id too
        waitFor(() -> app.getHashMapTTDH() != null && app.getHashMapTTDH().containsKey("1"));
        ThongTinDongHo begun = app.getHashMapTTDH().get("1");
        assertTrue(begun.getStartTime() != null && !begun.getStartLocation().getAddr().isEmpty());

        // Command 103 sends STOP and the posted block shows the stop.
        push(103);
        waitFor(() -> acked(STOP, 2) && posted().getThongTinDinhVi().getThongTinDongHo().isStop());
        // A Command posted by the test is sent on to the meter; once VACANT is accepted, the block
        // and the trip map are both cleared.
        Command end = new Command();
        end.setCmd(VACANT);
        EventBus.getDefault().post(end);
        waitFor(() -> acked(VACANT, 2) && posted().getThongTinDinhVi().getThongTinDongHo() == null);
        assertNull(app.getHashMapTTDH());
        // no fare runs: the meter refuses STOP
        push(103);
        waitFor(() -> acked(STOP, 1));
    }

    /** The meter's trip list (READ1 and READ2 pages alike), close shift and print; the paging is the meter's own. */
    @SuppressWarnings("unchecked")
    @Test
    public void tripListsCloseShiftAndPrint() throws Exception {
        AdsunService service = start();
        // no link yet: sendCode fails at once, addCommand waits for the link
        service.sendCode(READ1);
        // Queued before any link exists; its type 2 reply after connecting shows the queue is sent
        // once the link is up.
        String page2 = "*$$$$$$,METER|READ2|11|224\r\n";
        service.addCommand(page2);
        waitFor(() -> acked(READ1, 1));
        meter = taximeterOnSocket(app.BtAddress.getValue(), 200);
        service.connectBluetooth();
        waitFor(() -> acked(page2, 2));
        // hired and stood at once, so the fare stays the opening fare however slow the machine
        service.sendCode(HIRED);
        service.sendCode(STOP);
        waitFor(() -> acked(HIRED, 2) && acked(STOP, 2));
        service.sendCode(VACANT);
        waitFor(() -> acked(VACANT, 2));
        // The old sticky list is removed so the wait below sees only the list from this READ1.
        EventBus.getDefault().removeStickyEvent(ArrayList.class);
        service.sendCode(READ1);
        waitFor(() -> acked(READ1, 2) && EventBus.getDefault().getStickyEvent(ArrayList.class) != null);
        ArrayList<CuocModel> trips = EventBus.getDefault().getStickyEvent(ArrayList.class);
        // The single trip made above: number 1, the opening fare, and a begin time shaped
        // HH:mm-dd/MM/20yy.
        assertEquals(1, trips.size());
        assertEquals(1, trips.get(0).getStt());
        assertEquals(Taximeter.OPENING_FARE, trips.get(0).getMoney(), 0);
        assertTrue(trips.get(0).getBeginTime().matches("\\d\\d:\\d\\d-\\d\\d/\\d\\d/20\\d\\d"));

        // Cleared so index 0 is the broadcast sent for DELETE.
        shadowOf(app).clearBroadcastIntents();
        service.sendCode(DELETE);
        waitFor(() -> acked(DELETE, 2));
        Intent closed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("action_update_chot_ca", closed.getAction());
        assertTrue(closed.getBooleanExtra("Extra_Data", false));

        push(109);
        // The expected print line is built from the stored plate and the setting's sotai value;
        // the meter keeps what it printed trimmed of the CRLF.
        String print = new CompanyInfo().toComand(app.licensePlate.getValue(), app.getSetting().getSotai());
        waitFor(() -> acked(print, 2));
        assertEquals(print.trim(), meter.printed.get(0));
    }

    /** C1: the chosen sound when a trip starts (a ringtone) and ends (a file), the default when none, none when turned off. */
    @Test
    public void tripSoundsAtStartAndEnd() throws Exception {
        // The media provider lets the content ringtone URI resolve.
        Robolectric.setupContentProvider(SettingUserTest.MediaProvider.class, "media");
        Uri ringtone = Uri.parse("content://media/internal/audio/media/5");
        File music = new File(app.getFilesDir(), "ket_thuc.mp3");
        Uri byDefault = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        for (Uri uri : new Uri[]{ringtone, Uri.fromFile(music), byDefault}) {
            // MediaInfo(1000, 0) gives each source a 1000 ms duration and no preparation delay, so
            // the shadow players can play them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Each MediaPlayer the service creates is recorded in order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app.pathAudioBatDauCuoc.setValue("internal/audio/media/5");
        app.pathAudioKetThucCuoc.setValue(music.getPath());
        signIn();
        start();
        waitFor(() -> posted() != null && posted().getState() == Book.ROI);
        // Command 5 starts a trip and plays the ringtone; command 106 ends it and plays the file.
        push(5);
        waitFor(() -> posted().getState() == Book.DANG_CHO_KHACH);
        push(106);
        waitFor(() -> posted().getState() == Book.ROI);
        // An empty start path makes the next start play the default notification sound.
        app.pathAudioBatDauCuoc.setValue("");
        push(5);
        waitFor(() -> posted().getState() == Book.DANG_CHO_KHACH);
        // notSoundKetthuc true turns the end sound off, so the last trip adds no player: three in
        // all, the default one still playing.
        app.SettingUser.setValue("{\"notSoundKetthuc\":true}");
        push(106);
        waitFor(() -> posted().getState() == Book.ROI);
        assertEquals(3, players.size());
        assertEquals(DataSource.toDataSource(app, ringtone), players.get(0).getDataSource());
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(music)), players.get(1).getDataSource());
        assertEquals(DataSource.toDataSource(app, byDefault), players.get(2).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
    }

    @Test
    public void gpsTickTakesThePhonePosition() throws Exception {
        start();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The service schedules an alarm whose PendingIntent targets GpsTrackerAlarmTrigger.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GpsTrackerAlarmTrigger.class.getName(), tick.getComponent().getClassName());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.8);
        fix.setLongitude(106.65);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and a fix simulated, so the phone has a position when the tick
        // runs.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver is called directly with the saved intent; it stores the position as
        // strings, posts CONNECTED_LOCATION and schedules the next alarm.
        new GpsTrackerAlarmTrigger().onReceive(app, tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.8", app.Lat.getValue());
        assertEquals("106.65", app.Long.getValue());
        assertTrue(result(Book.CONNECTED_LOCATION));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // once per return of the position
        events.got.clear();
        new GpsTrackerAlarmTrigger().onReceive(app, tick);
        shadowOf(Looper.getMainLooper()).idle();
        // The same fix on a second tick posts no CONNECTED_LOCATION.
        assertFalse(result(Book.CONNECTED_LOCATION));
    }

    @Test
    public void t90ReportIsPolledWhileTheMeterLinkIsDown() throws Exception {
        server = new AppServer().start();
        // The config points the T90 URL at the local server and sets intervalCallT90 to 10
        // seconds.
        app.AppConfig.setValue("{\"urlTaxiInfoByPlate\":\"" + server.baseUrl() + "t90/TaxiInfoByPlate\",\"intervalCallT90\":10}");
        // asked before Android creates the service, as Book does on resume
        AdsunService.getInstance().getInfoT90("51a-123.45");
        start();
        waitFor(() -> server.lastRequest("t90/TaxiInfoByPlate") != null);
        AppServer.Request first = server.lastRequest("t90/TaxiInfoByPlate");
        // The plate is sent upper-cased in the Plate parameter.
        assertEquals("51A-123.45", first.params.get("Plate"));
        waitFor(() -> posted() != null && "51A-123.45".equals(posted().getThongTinDinhVi().getBienSo()));
        // Without a meter link the model carries the plate, reports no Bluetooth link and has no
        // meter block.
        assertFalse(posted().isConnectBT());
        assertNull(posted().getThongTinDinhVi().getThongTinDongHo());
        // One interval of 10 seconds later a new request reaches the server, a different object
        // from the first.
        later(10);
        waitFor(() -> server.lastRequest("t90/TaxiInfoByPlate") != first);
    }
}
