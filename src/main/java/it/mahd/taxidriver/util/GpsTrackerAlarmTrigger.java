/*
 * Keeps a repeating exact alarm going. Every broadcast this receiver gets schedules the next one
 * five seconds ahead, then posts the static alarmCallback's onUpdate to a Handler while holding a
 * partial wake lock. Scheduling and cancelling build matching PendingIntents, so cancelAlarm stops
 * the chain.
 */
package it.mahd.taxidriver.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

public class GpsTrackerAlarmTrigger extends BroadcastReceiver {
    private static final String TAG = "GpsTrackerAlarmTrigger";
    /**
     * Static, so the one value is shared by every receiver instance. While it is null, the alarms
     * still reschedule but no update runs.
     */
    public static AlarmCallback alarmCallback;
    private String timeTamp = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // restart alarmManager
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        scheduleExactAlarm(context, manager, 5);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GpsTrackerWakelock");
        wakeLock.acquire();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (alarmCallback != null) {
                    alarmCallback.onUpdate();
                }
            }
        });
        wakeLock.release();
    }

    public static void scheduleExactAlarm(Context context, AlarmManager alarmManager, int second) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, GpsTrackerAlarmTrigger.class).putExtra("interval", second), PendingIntent.FLAG_IMMUTABLE);
        // Subtracting the millisecond part of the current elapsed time aligns the alarm to a whole
        // second. At 12345 ms with 5 seconds, it fires at 12345 + 5000 - 345 = 17000 ms.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + second * 1000 - (SystemClock.elapsedRealtime() % 1000), pendingIntent);
    }

    public static void cancelAlarm(Context context, AlarmManager alarmManager) {
        // PendingIntent matching ignores extras, so this intent without the interval extra still
        // finds the one scheduled with request code 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, GpsTrackerAlarmTrigger.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    public interface AlarmCallback {
        void onUpdate();
    }

}
