package it.mahd.taxidriver;

import static it.mahd.taxidriver.Helpers.taximeterOnSocket;
import static it.mahd.taxidriver.Helpers.views;
import static it.mahd.taxidriver.Helpers.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.activity.KetThucCuocActivity;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import server.AppServer;
import server.MapServices;
import taximeter.Taximeter;

/**
 * Starts the app the way a driver with a taximeter does, against the server stand-ins on loopback
 * and the taximeter stand-in on the Bluetooth link: the launcher's intent opens the sign-in screen,
 * the seed driver signs in, Main opens, AdsunService runs and links to the meter. Then the drawer's
 * screens, a dispatch offer from the server, the pick-up, the fare the HIRED button starts on the
 * meter face and the end of that trip, then a street pick-up ended in its trip detail. Every screen is drawn to target/screens/NN-NAME.png and its visible texts are
 * printed. Not a test of the suite (its name matches no surefire pattern): run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** The Serial Port Profile the service links to the meter with. */

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private int screen;

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(Uri.parse(app.getString(R.string.server_url)).getPort()).start();
        MapServices maps = new MapServices().start();
        Taximeter meter = pairTaximeter();
        server.linkMeter(meter);
        ServiceController<AdsunService> service = null;
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // the seed driver of stubs/server/seed.json
            ((EditText) login.findViewById(R.id.edtUser)).setText("taixe01");
            ((EditText) login.findViewById(R.id.edtPassword)).setText("matkhau01");
            ((EditText) login.findViewById(R.id.edtSotai)).setText("VT101");
            shot(login, "login");
            login.findViewById(R.id.btnLogin).performClick();
            waitFor(login::isFinishing);

            Intent toMain = shadowOf(login).getNextStartedActivity();
            ActivityController<Main> controller = Robolectric.buildActivity(Main.class, toMain).setup();
            Main main = controller.get();
            service = Robolectric.buildService(AdsunService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
            waitFor(() -> posted() != null && posted().isConnectBT());
            idle(3000);
            shot(main, "main");

            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START);
            idle(1000);
            shot(main, "drawer");
            drawer.closeDrawer(GravityCompat.START);
            idle(1000);

            String[] titles = {"Lịch sử cuốc trong ca", app.getString(R.string.info_ca), app.getString(R.string.notification),
                    app.getString(R.string.profile_title), app.getString(R.string.settings)};
            for (String title : titles) {
                main.displayView(title);
                Intent next = shadowOf(app).getNextStartedActivity();
                ActivityController<? extends Activity> opened = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                idle(2000);
                shot(opened.get(), next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                opened.pause().stop().destroy();
            }

            // a dispatch offer, brought by the next sync (5 s); the frame clock is held, or the offer's endless animations run its count-down out
            server.putBooking("{\"name\":\"Trần Bình\",\"phone\":\"0909000111\",\"location\":{\"lat\":10.7725,\"lng\":106.698,\"addr\":\"Chợ Bến Thành\"},"
                    + "\"end\":{\"lat\":10.8188,\"lng\":106.6519,\"addr\":\"Sân bay Tân Sơn Nhất\"}}");
            ShadowChoreographer.setPaused(true);
            idle(5000);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof DieuXeDialog && ShadowDialog.getLatestDialog().isShowing());
            shot(main, "offer");
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_background_dieuxe).performClick();
            ShadowChoreographer.setPaused(false);
            // a frame passes, then the answer to the accept brings the pick-up state
            idle(100);
            waitFor(() -> posted().getState() == Book.DANG_DON_KHACH);
            idle(2000);
            shot(main, "pickup");

            // at the customer: HIRED starts the fare on the meter and the trip on the server; the face
            // shows the meter's fare once the car has driven a little
            main.findViewById(R.id.btn_state_donkhach_hired).performClick();
            waitFor(() -> {
                ThongTinDongHo fare = posted().getThongTinDinhVi().getThongTinDongHo();
                return posted().getState() == Book.DANG_CHO_KHACH && fare != null && fare.isDatafFrom() && fare.getDistance() > 60
                        && main.findViewById(R.id.ll_face).isShown();
            });
            shot(main, "meter");

            // KẾT THÚC opens the end screen at the meter's money; its end frees the meter, whose fare the server books
            main.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
            idle(100);
            ActivityController<KetThucCuocActivity> end = Robolectric.buildActivity(KetThucCuocActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            shot(end.get(), "end");
            end.get().findViewById(R.id.btnKetThuc).performClick();
            waitFor(() -> server.getState() == Book.ROI);
            idle(5000);

            // a street pick-up: its trip detail shows where and when it began, and its confirm ends it
            main.findViewById(R.id.btn_state_roi_khachvay).performClick();
            idle(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> posted().getState() == Book.DANG_CHO_KHACH && app.getHashMapTTDH() != null);
            idle(2000);
            main.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
            shot(main, "detail");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_xacnhan_detail).performClick();
            waitFor(() -> server.getState() == Book.ROI);
            controller.pause().stop().destroy();
        } finally {
            meter.stop();
            if (service != null) service.destroy();
            maps.stop();
            server.stop();
        }
    }

    /**
     * A driver with a taximeter: the meter is a paired device saved as the app's (BtAddress,
     * BtName), Bluetooth is used and the meter runs in parallel (IsSongSong), which sign-in keeps
     * in the stored settings. The taximeter stand-in sits on the socket the service connects.
     */
    private Taximeter pairTaximeter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("ADSUN");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        app.BtAddress.setValue(device.getAddress());
        app.BtName.setValue(device.getName());
        app.isUseBluetooth.setValue(true);
        app.IsSongSong.setValue(true);
        return taximeterOnSocket(device.getAddress(), 1000);
    }

    private static TaxiModelNew posted() {
        return EventBus.getDefault().getStickyEvent(TaxiModelNew.class);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Dialogs already drawn: each is drawn once, with the screen it came up on. */
    private final Set<Dialog> drawn = new HashSet<>();

    /** Draws the activity, and each dialog newly shown over it, to target/screens/NN-NAME(-dialogN).png and prints their texts. */
    private void shot(Activity activity, String name) throws IOException {
        idle(100);
        name = String.format("%02d-%s", ++screen, name);
        draw(activity.getWindow().getDecorView(), name);
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && drawn.add(dialog)) {
                draw(dialog.getWindow().getDecorView(), name + "-dialog" + (++n));
            }
        }
    }

    private static void draw(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        for (View view : views(root, v -> v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)) {
            texts.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        System.out.println("== " + name + ".png (" + root.getWidth() + "x" + root.getHeight() + ")\n" + texts);
    }
}
