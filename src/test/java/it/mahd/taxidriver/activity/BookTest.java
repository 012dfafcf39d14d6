package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private AppServer server;
    private ActivityController<Main> controller;
    private Book book;

    @Before
    public void open() throws Exception {
        server = new AppServer().start();
        app.Token.setValue(server.newToken());
        EventBus.getDefault().removeAllStickyEvents();
        controller = Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        book = (Book) controller.get().getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void smoke() throws Exception {
        assertNotNull(book);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("CONFIG " + app.ConfigfromServer.getValue());
        System.out.println("REQ " + server.lastRequest("api/config"));
    }
}
