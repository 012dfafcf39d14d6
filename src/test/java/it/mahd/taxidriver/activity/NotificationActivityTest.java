/*
 * Queues notices in the application with addThongBaoChuaHien, opens NotificationActivity, and
 * follows a tap into ThongBaoActivity and back. Each list row is the notice time reformatted as
 * hour:minute then day/month/year, a newline, and the HTML content as plain text, with the newest
 * first. Pausing and resuming the list reloads it. After the first tap both copies of that notice
 * are gone, and after the last tap the empty text shows.
 */
package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.MessageImageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private static MessageImageModel notice(String time, String html, float size) {
        // The JSON is built by concatenation, so html must contain no double quotes. A size of 0
        // is given for the older notice.
        return new Gson().fromJson("{\"type\":0,\"time\":\"" + time + "\",\"content\":\"" + html + "\",\"textSize\":" + size + "}",
                MessageImageModel.class);
    }

    /** C4: the newest notice is listed first; a tap shows it full screen and takes it (and a twin sent again) off the list. */
    @Test
    public void noticeOpensFullScreenAndLeavesTheList() {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        app.addThongBaoChuaHien(notice("2024-05-01 08:00:00", "<b>Cũ</b>", 0));
        app.addThongBaoChuaHien(notice("2024-05-02 09:30:00", "<b>Giá mới</b> từ 1/6", 20));
        // An identical copy of the newer notice, so it counts three rows but goes away together
        // with its twin.
        app.addThongBaoChuaHien(notice("2024-05-02 09:30:00", "<b>Giá mới</b> từ 1/6", 20));

        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lvNotification);
        assertEquals(3, list.getAdapter().getCount());
        // The later time sorts first; its time string is reshown in the list's format, and the
        // bold tags are dropped.
        assertEquals("09:30 02/05/2024\nGiá mới từ 1/6", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThongBaoActivity.class.getName(), shown.getComponent().getClassName());
        // The text size travels as a float extra; a delta of 0 demands exactly 20.
        assertEquals(20f, shown.getFloatExtra("Extra_Data_Text_Size", 0), 0);
        ActivityController<ThongBaoActivity> fullScreen = Robolectric.buildActivity(ThongBaoActivity.class, shown).setup();
        ThongBaoActivity full = fullScreen.get();
        assertEquals("Giá mới từ 1/6", ((TextView) full.findViewById(R.id.server_info_cotent)).getText().toString());
        assertEquals("09:30 02/05/2024", ((TextView) full.findViewById(R.id.txtTime)).getText().toString());
        // closed, so it leaves no EventBus subscriber behind for later tests
        fullScreen.pause().stop().destroy();

        // Pause and resume make the list reload, and both copies of the tapped notice are gone, so
        // three rows become one.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("08:00 01/05/2024\nCũ", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        controller.pause().resume();
        // Once the last notice is tapped and the list reloads, the empty text is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNothing).getVisibility());
    }
}
