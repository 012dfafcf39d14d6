/*
 * Runs LoginActivity against a local AppServer listening on the port of the app's own server_url,
 * so the app's real login requests reach it unchanged. The first test goes through a refused
 * sign-in and then an accepted one. It checks what was sent and what was stored from the reply,
 * then clears the token and reopens the screen to see the last account filled in. The second test
 * checks that an existing token skips the form. The server starts before and stops after each
 * test.
 */
package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Using the port from R.string.server_url means the app needs no redirection to reach this
        // server.
        server = new AppServer(Uri.parse(app.getString(R.string.server_url)).getPort()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only sets the text; no focus change or click is simulated.
     */
    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A2: the launcher opens sign-in; a wrong password is refused with the server's message, the right one stores the token and opens Main. */
    @Test
    public void signsInWithTheServerAndOpensMain() throws Exception {
        // The manifest's launcher intent is used both to check that it names LoginActivity and to
        // start the screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.edtSotai).getVisibility());
        type(login, R.id.edtUser, "taixe01");
        type(login, R.id.edtPassword, "sai");
        type(login, R.id.edtSotai, "VT101");
        final TextView message = login.findViewById(R.id.txtMessage);
        login.findViewById(R.id.btnLogin).performClick();
        // The reply arrives asynchronously; the message view gets text only once it has.
        waitFor(() -> message.length() > 0);
        assertEquals("Sai tên đăng nhập hoặc mật khẩu", message.getText().toString());
        // A refusal leaves the token empty and starts no other activity.
        assertTrue(app.Token.getValue().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.edtPassword, "matkhau01");
        login.findViewById(R.id.btnLogin).performClick();
        // On success the screen finishes itself after starting Main.
        waitFor(login::isFinishing);
        // The token the server issues is 32 characters long, so this proves the reply's token was
        // stored.
        assertEquals(32, app.Token.getValue().length());
        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The last api/login body is parsed as JSON to check the user and sotai fields the form
        // sent.
        JSONObject sent = new JSONObject(server.lastRequest("api/login").body);
        assertEquals("taixe01", sent.getString("user"));
        assertEquals("VT101", sent.getString("sotai"));
        // the driver's details from the reply, laid over the stored settings
        assertEquals("VT101", app.getSetting().getSotai());
        assertEquals("Vios", app.getSetting().getModel());
        assertEquals("Nguyễn Văn An", app.DriverName.getValue());
        assertEquals("51A-123.45", app.licensePlate.getValue());
        assertEquals("ADSUN", app.getSetting().getBluetoothName());

        // signed out again: the last account is offered
        app.Token.setValue("");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("taixe01", ((EditText) again.findViewById(R.id.edtUser)).getText().toString());
        assertEquals("matkhau01", ((EditText) again.findViewById(R.id.edtPassword)).getText().toString());
    }

    /** A2: with a stored token the start screen goes straight on to Main. */
    @Test
    public void aStoredTokenGoesStraightToMain() {
        app.Token.setValue(server.newToken());
        // Only create() is run: the forward to Main and the finish already happen in onCreate.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
