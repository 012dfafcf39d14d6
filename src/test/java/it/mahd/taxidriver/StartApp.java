package it.mahd.taxidriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.TaxiModelNew;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Starts the app the way a driver does, against the server stand-in on loopback: the launcher's
 * intent opens the sign-in screen, the seed driver signs in, Main opens and AdsunService runs.
 * Every screen it opens is drawn to target/screens/NAME.png and its visible texts are printed.
 * Not a test of the suite (its name matches no surefire pattern): run it with
 * {@code mvn -q test -Dtest=StartApp -DfailIfNoTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(Uri.parse(app.getString(R.string.server_url)).getPort()).start();
        ServiceController<AdsunService> service = null;
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // the seed driver of stubs/server/seed.json
            ((EditText) login.findViewById(R.id.edtUser)).setText("taixe01");
            ((EditText) login.findViewById(R.id.edtPassword)).setText("matkhau01");
            ((EditText) login.findViewById(R.id.edtSotai)).setText("VT101");
            shot(login, "1-login");
            login.findViewById(R.id.btnLogin).performClick();
            await(login::isFinishing);

            Intent toMain = shadowOf(login).getNextStartedActivity();
            ActivityController<Main> controller = Robolectric.buildActivity(Main.class, toMain).setup();
            Main main = controller.get();
            service = Robolectric.buildService(AdsunService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
            await(() -> EventBus.getDefault().getStickyEvent(TaxiModelNew.class) != null);
            idle(3000);
            shot(main, "2-main");

            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START);
            idle(1000);
            shot(main, "3-drawer");
            drawer.closeDrawer(GravityCompat.START);
            idle(1000);

            String[] titles = {"Lịch sử cuốc trong ca", app.getString(R.string.notification), app.getString(R.string.profile_title),
                    app.getString(R.string.settings)};
            for (int i = 0; i < titles.length; i++) {
                main.displayView(titles[i]);
                Intent next = shadowOf(app).getNextStartedActivity();
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                idle(2000);
                shot(screen.get(), (4 + i) + "-" + next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                screen.pause().stop().destroy();
            }
            controller.pause().stop().destroy();
        } finally {
            if (service != null) service.destroy();
            server.stop();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (100 ms of its clock per round) until done, at most 20 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(5);
        }
    }

    /** Dialogs already drawn: each is drawn once, with the screen it came up on. */
    private final Set<Dialog> drawn = new HashSet<>();

    /** Draws the activity, and each dialog newly shown over it, to target/screens/NAME(-dialogN).png and prints their texts. */
    private void shot(Activity activity, String name) throws IOException {
        idle(0);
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
        collectTexts(root, texts);
        System.out.println("== " + name + ".png (" + root.getWidth() + "x" + root.getHeight() + ")\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
