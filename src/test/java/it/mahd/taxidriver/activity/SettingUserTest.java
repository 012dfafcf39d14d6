/*
 * Opens the SettingUser screen, works its spinners, switches and sound menus, and checks what the
 * application stores. The pick-up mode spinner is stored at once, while the switches and the
 * interval spinner are stored only on save. Turning notifications off and changing the portrait
 * switch clears posted notifications and restarts at LoginActivity. For sounds, MediaProvider
 * answers the "media" authority with one ringtone and one music file, and pickMenu and
 * pickRingtone drive the popup menu and the ringtone dialog as the driver would.
 */
package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Helpers.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingUserModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SettingUserTest {

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();

    private SettingUser open() {
        ActivityController<SettingUser> controller = Robolectric.buildActivity(SettingUser.class).setup();
        // Spinner selection events are posted, so idling lets the ones from setup run before a
        // test changes anything.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void switchesAndIntervalSavedOnSavePickUpModeAtOnce() {
        SettingUser screen = open();
        ((Spinner) screen.findViewById(R.id.CachNhanDiem)).setSelection(1);
        // The new selection's listener is posted too, so the looper is idled before the stored
        // value is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getSettingUser().getCachNhanDiem());

        ((SwitchCompat) screen.findViewById(R.id.sw_on_vibrator)).setChecked(true);
        ((SwitchCompat) screen.findViewById(R.id.sw_on_sound_batdau_cuoc)).setChecked(false);
        ((Spinner) screen.findViewById(R.id.chose_time_interval)).setSelection(4);
        ShadowLooper.idleMainLooper();
        // The vibrator switch is not stored yet; only the save button writes it.
        assertFalse(app.getSettingUser().isVibrator());

        screen.findViewById(R.id.btn_save_setting_user).performClick();
        SettingUserModel saved = app.getSettingUser();
        assertTrue(saved.isVibrator());
        // Unchecking sw_on_sound_batdau_cuoc is stored as isNotSoundKetthuc true.
        assertTrue(saved.isNotSoundKetthuc());
        assertEquals(4, saved.getTypeTimeInterval());
        assertEquals(1, saved.getCachNhanDiem());
        // A plain save keeps the screen open, unlike the portrait change in the next test.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void portraitChangeRestartsTheAppAndNotificationsOffClearsThem() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification, id 7, gives the save something to clear.
        manager.notify(7, new NotificationCompat.Builder(app, "x").setSmallIcon(R.mipmap.ic_notification).build());
        SettingUser screen = open();
        ((SwitchCompat) screen.findViewById(R.id.sw_on_only_portrait)).toggle();
        ((SwitchCompat) screen.findViewById(R.id.sw_on_notification)).setChecked(false);
        screen.findViewById(R.id.btn_save_setting_user).performClick();

        assertEquals(0, shadowOf(manager).size());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so no older screen stays under LoginActivity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    /**
     * Serves one internal ringtone, id 5, to RingtoneManager and Util.getNameRingtone, and one music
     * file (its _data path) to the file picker; nothing else.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets the path before
         * the file picker queries.
         */
        static String musicPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any query whose first column is _data gets the music path row, whatever the URI.
            if (projection[0].equals("_data")) cursor.addRow(new Object[]{musicPath});
            // URIs outside internal audio stop here, so they see at most the music row.
            if (!uri.getPath().startsWith("/internal/audio/media")) return cursor;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // _id gives 5, a quoted column name gives its own text without quotes, and every
                // other column gives the ringtone title. For example, the column "\"x\"" yields x.
                row[i] = projection[i].equals("_id") ? 5 : projection[i].startsWith("\"")
                        ? projection[i].replace("\"", "") : "Chuông thử";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the sound menu of a label and picks entry n (0 default, 1 file, 2 ringtone). */
    private void pickMenu(SettingUser screen, int labelId, int n) {
        screen.findViewById(labelId).performClick();
        ShadowLooper.idleMainLooper();
        List<View> lists = new ArrayList<>();
        // The popup menu is a separate window, so the views of every window are searched and the
        // first ListView found is used.
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
        for (View root : windows.getViews()) {
            lists.addAll(views(root, v -> v instanceof ListView));
        }
        ListView list = (ListView) lists.get(0);
        // The row's view, position and id are all n.
        list.performItemClick(list.getChildAt(n), n, n);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the ringtone of that name (the silent entry is "Im lặng") for a label. */
    private void pickRingtone(SettingUser screen, int labelId, String name) {
        pickMenu(screen, labelId, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            // Clicks each entry whose text equals name; if none matches, nothing is clicked before
            // OK.
            if (name.equals(choices.getItemAtPosition(i))) shadowOf(choices).performItemClick(i);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ringtoneAndMusicFileAreKeptAndSilentClearsThem() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        SettingUser screen = open();
        pickRingtone(screen, R.id.txtBeginAudio, "Chuông thử");
        // The ringtone's _id of 5 becomes the last segment of the stored URI.
        assertEquals(Uri.parse("content://media/internal/audio/media/5"), app.getBeginAudio());
        assertEquals("Chuông thử", ((TextView) screen.findViewById(R.id.txtBeginAudio)).getText().toString());
        // Menu entry 0, the default, clears the stored begin sound.
        pickMenu(screen, R.id.txtBeginAudio, 0);
        assertNull(app.getBeginAudio());

        // The permission is granted so the file entry goes on to open the file list.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File music = File.createTempFile("nhac", ".mp3");
        music.deleteOnExit();
        MediaProvider.musicPath = music.getPath();
        pickMenu(screen, R.id.txtEndAudio, 1);
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the first ListView in the file dialog is the music row MediaProvider serves.
        shadowOf((ListView) views(files.getWindow().getDecorView(), v -> v instanceof ListView).get(0)).performItemClick(0);
        files.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The stored end sound is the file itself, and the label shows its file name.
        assertEquals(music, app.getEndAudio());
        assertEquals(music.getName(), ((TextView) screen.findViewById(R.id.txtEndAudio)).getText().toString());

        // Choosing the silent entry clears the stored file, while the label shows that entry's
        // name.
        pickRingtone(screen, R.id.txtEndAudio, "Im lặng");
        assertNull(app.getEndAudio());
        assertEquals("Im lặng", ((TextView) screen.findViewById(R.id.txtEndAudio)).getText().toString());
    }
}
