/*
 * Starts a local AppServer before each test and points the application's token, the current-shift
 * trips URL in AppConfig, and the plate at it. Then it opens HistoryActivity and polls with
 * waitFor until the summary text shows the count the asynchronous replies should give. Expected
 * counts for week, month and day are computed from the server's own history by tripsSince, so the
 * assertions follow whatever data the server holds. The last request on each path is read back to
 * check the begin, end and plate the screen sent. Teardown destroys the activity, if one was
 * opened, and then stops the server.
 */
package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Helpers.answerOnce;
import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.util.Util;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * HistoryActivity with DayHistory against the server stand-in: api/history for the chosen range and
 * the T90 trips of the current shift by plate.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private AppServer server;
    private ActivityController<HistoryActivity> controller;
    private HistoryActivity screen;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
        app.Token.setValue(server.newToken());
        // AppConfig is a JSON string, and its urlTripsInCurrentShift points at this server, so the
        // shift query and api/history both reach the same server.
        app.AppConfig.setValue("{\"urlTripsInCurrentShift\":\"" + server.baseUrl() + "t90/TripsInCurrentShift\"}");
        // Stored in lowercase on purpose: the first test expects "51A-123.45" in the request,
        // which shows the screen upper-cases the plate before sending it.
        app.licensePlate.setValue("51a-123.45");
    }

    @After
    public void stopServer() {
        // controller is still null when a test fails before open, hence the check.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        screen = controller.get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String day(Date date) {
        // Same yyyy-MM-dd form as the date part the screen sends; the begin parameter is this plus
        // T00:00:00.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    /** Trips the server holds from the start of that day on. */
    private int tripsSince(Date first) {
        int n = 0;
        for (JsonElement e : server.history()) {
            // A plain string comparison is enough because TimeBegin uses fixed-width fields, so
            // lexical order matches time order. For example, any time on that day compares at or
            // above its T00:00:00 and is counted.
            if (e.getAsJsonObject().get("TimeBegin").getAsString().compareTo(day(first) + "T00:00:00") >= 0) n++;
        }
        return n;
    }

    /** Picks the range and asks for it, as the driver does with the two date pickers and Xem. */
    private void chooseRange(Date begin, Date end) {
        int[] buttons = {R.id.btnSetStartTime, R.id.btnSetEndTime};
        Date[] dates = {begin, end};
        // Each pass opens one picker, sets it to the date and confirms it. The idle after the
        // click lets the dialog appear, and the idle after OK lets the chosen date reach the
        // screen before the next button is pressed.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar c = Calendar.getInstance();
            c.setTime(dates[i]);
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The query is asynchronous and nothing idles here, so callers wait for the result
        // themselves.
        screen.findViewById(R.id.btn_xem_history).performClick();
    }

    @Test
    public void currentShiftFirstThenWeekMonthAndToday() throws Exception {
        // A trip ended now, so today holds one, and the shift three.
        for (int command : new int[]{5, 106}) {
            // Commands 5 and then 106 go to api/command with the stored token. This is what leaves
            // one trip today and three in the shift before the screen opens.
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "api/command?command=" + command).openConnection();
            http.setRequestProperty("token", app.Token.getValue());
            http.getInputStream().close();
        }
        open();
        // The shift total arrives on opening, before any range button is pressed.
        waitFor(() -> text(R.id.txtSum).startsWith("3 Cuốc"));
        // The plate was stored in lowercase and is received in uppercase.
        assertEquals("51A-123.45", server.lastRequest("t90/TripsInCurrentShift").params.get("Plate"));

        // Each pair holds a range button and the first day of its range. The end of every range is
        // today at 23:59:59.
        Object[][] segments = {{R.id.btnTuan, Util.getFirstDayOfWeek()}, {R.id.btnThang, Util.getFirstDayOfMonth()}, {R.id.btnNgay, new Date()}};
        for (Object[] segment : segments) {
            screen.findViewById((Integer) segment[0]).performClick();
            String expected = tripsSince((Date) segment[1]) + " Cuốc";
            // The count alone could still match the previous segment's reply, so the wait also
            // requires the last api/history begin to equal this segment's first day.
            waitFor(() -> text(R.id.txtSum).startsWith(expected) && server.lastRequest("api/history") != null
                    && server.lastRequest("api/history").params.get("begin").equals(day((Date) segment[1]) + "T00:00:00"));
            assertEquals(day(new Date()) + "T23:59:59", server.lastRequest("api/history").params.get("end"));
        }
    }

    @Test
    public void customRangeUnderAWeekOnly() throws Exception {
        open();
        screen.findViewById(R.id.btnKhac).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSetTime).getVisibility());
        // Six days back through today is accepted; seven days back is refused by the screen with a
        // toast.
        chooseRange(daysAgo(6), new Date());
        waitFor(() -> text(R.id.txtSum).startsWith("3 Cuốc"));
        assertEquals(day(daysAgo(6)) + "T00:00:00", server.lastRequest("api/history").params.get("begin"));

        AppServer.Request last = server.lastRequest("api/history");
        chooseRange(daysAgo(7), new Date());
        assertEquals("Vui lòng chọn khoảng thời gian không quá 1 tuần.", ShadowToast.getTextOfLatestToast());
        // The sleep gives any wrongly sent query time to arrive. assertSame then proves the same
        // Request object is still the last one, so no new query went out.
        Thread.sleep(300);
        assertSame(last, server.lastRequest("api/history"));
    }

    @Test
    public void shiftErrorThenRetryAndPullToRefreshWithoutPlate() throws Exception {
        // A plate the server does not know gives the not-found text naming that plate.
        app.licensePlate.setValue("99Z-000.00");
        open();
        waitFor(() -> text(R.id.txtNothing).equals("Không tìm thấy xe 99Z-000.00"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNothing).getVisibility());

        // an unreadable answer, or a refusal that gives no reason, shows the default text
        for (String reply : new String[]{"<html>", "{\"status\":0}"}) {
            // answerOnce serves this body once on the path. The first retry gets it and shows the
            // default error text; the second retry gets a normal reply and shows not-found again.
            answerOnce(server, "/t90/TripsInCurrentShift", reply);
            screen.findViewById(R.id.btnRetry).performClick();
            waitFor(() -> text(R.id.txtNothing).equals("Đã có lỗi xảy ra vui lòng thử lại sau!!!!"));
            screen.findViewById(R.id.btnRetry).performClick();
            waitFor(() -> text(R.id.txtNothing).equals("Không tìm thấy xe 99Z-000.00"));
        }

        app.licensePlate.setValue("51A-123.45");
        screen.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> screen.findViewById(R.id.llNothing).getVisibility() == View.GONE);
        // With a known plate the panel hides and the shift count, two here, is shown.
        assertTrue(text(R.id.txtSum).startsWith("2 Cuốc"));

        // A pull with no plate stored asks nothing and stops the spinner.
        app.licensePlate.setValue("");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
        // mListener is private in SwipeRefreshLayout, so it is read by reflection and onRefresh is
        // called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Even with nothing asked, the spinner must be turned off, or it would keep spinning.
        assertFalse(swipe.isRefreshing());
    }
}
