/*
 * A process-wide singleton that posts, replaces and clears the app's status-bar notifications.
 * Most posting methods reuse notification id 10, so each new one replaces the one shown before.
 * The stored title, content and priority let createBigtextNotification and
 * createButtonCallNotification skip repeats and refuse to overwrite a higher-priority message, and
 * remove resets that state. getInstance must run first, because it creates the instance and the
 * shared NotificationManager that the instance methods post through. On API 26 and above the
 * builders use CHANNEL_ID_1, a channel that createChannel can register; below that
 * NotificationCompat is used.
 */
package it.mahd.taxidriver.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.activity.NhanDiemActivity;
import it.mahd.taxidriver.activity.NhanDiemActivityKDV;
import it.mahd.taxidriver.app.DDApplication;

import java.util.List;
import java.util.Random;

public class NotificationHandler {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static NotificationHandler nHandler;
    /**
     * Last title and content posted by the repeat-checking methods. They start as empty strings so
     * the equals() checks work before anything has been posted.
     */
    private String title;
    private String content;
    /**
     * Priority of the notification shown now. It starts at 0, the same as PRIORITIZE_STATUS, and
     * only remove lowers it again.
     */
    private int prioritize;
    /**
     * Fetched once from the application context in getInstance and shared by all instance methods.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Equals the id that both createExpandableNotification overloads post under.
     */
    public static final int NOTIFICATION_KET_THUC = 11;

    /**
     * Priorities are compared as numbers, and a request below the stored value is dropped. For
     * example, while a PRIORITIZE_LOST_DATA (100) message is shown, a PRIORITIZE_DON_KHACH (1)
     * request is ignored until remove is called with 100 or more.
     */
    public final static int PRIORITIZE_STATUS = 0;
    public final static int PRIORITIZE_DON_KHACH = 1;
    public final static int PRIORITIZE_LOST_GPS = 2;
    public final static int PRIORITIZE_LOST_DATA = 100;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private NotificationHandler () {}

    /**
     * The context is used only on the first call. The manager comes from its application context,
     * so it does not depend on the lifetime of the passed activity or service.
     */
    public static NotificationHandler getInstance(Context context) {

        if (nHandler == null) {
            nHandler = new NotificationHandler();
            nHandler.setContent("");
            nHandler.setTitle("");
            mNotificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return nHandler;
    }

    /**
     * Posts with default sound, vibration and lights only when the title or the content differs
     * from the last stored pair. Tapping it opens LoginActivity. Unlike the big-text and call
     * variants, it neither checks nor updates the stored priority.
     */
    public void createSimpleNotification(
            Context context,
            String title,
            String content)
    {
        if ((!nHandler.content.equals(content)) || (!nHandler.title.equals(title))) {
            Intent mIntent = new Intent(context, LoginActivity.class);
            TaskStackBuilder mStackBuilder = TaskStackBuilder.create(context);
            mStackBuilder.addNextIntent(mIntent);
            PendingIntent mPendingIntent = mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "vn.adsun.ladodriver")
                            .setSmallIcon(R.mipmap.ic_notification)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setContentIntent(mPendingIntent)
                            .setDefaults(Notification.DEFAULT_ALL);

            // Id 10 is shared with the big-text, button and call notifications, so this replaces
            // whichever of those is showing.
            mNotificationManager.notify(10, mBuilder.build());
            nHandler.content = content;
            nHandler.title = title;
        }
    }

    public static  String CHANNEL_ID_1 = "my_channel_01";
    /**
     * NotificationChannel exists only from API 26, so older devices return at once and their
     * notifications carry no channel.
     */
    public static  void createChannel(Context context, String channelId, String channelName, boolean isBadge) {
        // create android channel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel androidChannel = new NotificationChannel( channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        // Importance is LOW and lights and vibration are disabled. The colour and pattern set
        // below are stored on the channel but have no effect while those switches stay off.
        androidChannel.setDescription("");
        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(false);
        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.RED);
        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(false);
        // Sets the vibration pattern for notifications posted to this channel
        androidChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        androidChannel.setShowBadge(isBadge);

        notificationManager.createNotificationChannel(androidChannel);
    }

    /**
     * The checks run in this order: null text, the user's show-notification setting, priority,
     * then an exact repeat. Trace with a stored priority of 2: a call with priority 1 returns; a
     * call with 2 and the same text returns; a call with 100 and new text posts and stores 100.
     */
    public void createBigtextNotification(
            Context context,
            String title,
            String content,
            DDApplication application, int prioritize)
    {
        Log.d("Main", "tieu de thong bao = " + title);

        if (title == null || content == null || !application.getSettingUser().isShowNoti())
            return;
        if (prioritize < this.prioritize)
            return;
        if ((nHandler.content.equals(content)) && (nHandler.title.equals(title)))
            return;

        // Recorded before posting, so the next call with the same title and content is skipped.
        nHandler.content = content;
        nHandler.title = title;


        // The tap target is Main by default. Titles are compared case-insensitively against two
        // fixed strings to switch to LoginActivity or to one of the two NhanDiem screens, chosen
        // by application.isKDV().
        Intent mIntent = new Intent(context, Main.class);
        Log.d("createBigtextNotification" ,"Main");
        if(title.toLowerCase().equals("XE ĐĂNG XUẤT".toLowerCase())) {
            Log.d("Main", "khoi dong activity main");
            mIntent = new Intent(context, LoginActivity.class);
            Log.d("createBigtextNotification" ,"LoginActivity");
        }
        if (title.toLowerCase().equals("NHẤN VÀO ĐỂ MỞ MÀN HÌNH ĐIỀU XE".toLowerCase())) {
            Log.d("Main", "khoi dong activity dieu xe");
            if(application.isKDV()) {
                mIntent = new Intent(context, NhanDiemActivityKDV.class);
                Log.d("createBigtextNotification" ,"NhanDiemActivityKDV");
            }
            else {
                mIntent = new Intent(context, NhanDiemActivity.class);
                Log.d("createBigtextNotification" ,"NhanDiemActivity");
            }

        }
        // setFlags replaces the whole flag set, so after the second call only
        // FLAG_ACTIVITY_REORDER_TO_FRONT is set on the intent.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder mStackBuilder = TaskStackBuilder.create(context);
        mStackBuilder.addNextIntent(mIntent);
        PendingIntent mPendingIntent = mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

        // Both branches post an ongoing notification, which the user cannot swipe away. The API
        // 26+ branch shows plain content text, while the older one uses BigTextStyle so long
        // content can expand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID_1)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(mPendingIntent)
                    .setColor(context.getColor(android.R.color.transparent))
                    .setOngoing(true);
            mNotificationManager.notify(10, builder.build());
        } else {

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "vn.adsun.ladodriver");
            mBuilder.setSmallIcon(R.mipmap.ic_notification);
            mBuilder.setColor(context.getResources().getColor(android.R.color.transparent));
            mBuilder.setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setOngoing(true)
                    .setContentIntent(mPendingIntent);
            mNotificationManager.notify(10, mBuilder.build());
        }
        // Stored only after posting, so the filtered early returns leave the current priority
        // unchanged.
        this.prioritize = prioritize;
    }

    /**
     * Builds a LoginActivity-targeted notification and returns it without posting. It does no
     * repeat or priority check and does not mark the notification ongoing. It touches no instance
     * state, so it works before getInstance.
     */
    public static Notification createBigtextNotification(
            Context context,
            String title,
            String content)
    {
        Intent mIntent = new Intent(context, LoginActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder mStackBuilder = TaskStackBuilder.create(context);
        mStackBuilder.addNextIntent(mIntent);
        PendingIntent mPendingIntent = mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        Notification mNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID_1)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(mPendingIntent)
                    .setColor(context.getColor(android.R.color.transparent));
            mNotification = builder.build();
        } else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "vn.adsun.ladodriver");
            mBuilder.setSmallIcon(R.mipmap.ic_notification);
            mBuilder.setColor(context.getResources().getColor(android.R.color.transparent));
            mBuilder.setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setContentIntent(mPendingIntent);
            mNotification = mBuilder.build();
        }

        return mNotification;
    }

    /**
     * Splits the text at every period, one inbox line per piece; "Start. Stop" gives the lines
     * "Start" and " Stop". It posts under id 11, so it does not replace the id-10 notification.
     */
    public void createExpandableNotification(Context context, String content) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String[] events = content.split("\\.");
        inboxStyle.setBigContentTitle("This is a big title");
        for (String line: events) {
            inboxStyle.addLine(line);
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "vn.adsun.ladodriver")
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle("Expandable notification")
                        .setContentText("This is an example of an expandable notification")
                        .setStyle(inboxStyle)
                        .setDefaults(Notification.DEFAULT_ALL);
        mNotificationManager.notify(11, mBuilder.build());
    }

    /**
     * Same inbox layout as the String overload, but each list element becomes one line as given.
     */
    public void createExpandableNotification(Context context, List<String> content) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("This is a big title");
        for (String line : content) {
            inboxStyle.addLine(line);
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "vn.adsun.ladodriver")
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle("Expandable notification")
                        .setContentText("This is an example of an expandable notification")
                        .setStyle(inboxStyle)
                        .setDefaults(Notification.DEFAULT_ALL);
        mNotificationManager.notify(11, mBuilder.build());
    }


    /**
     * Shows a demo progress notification in three stages. onPreExecute posts an indeterminate bar.
     * doInBackground waits 5 s, then posts 21 updates (0, 5, …, 100 %) 500 ms apart. onPostExecute
     * posts the finished state.
     */
    public void createProgressNotification(Context context) {

        // The id is random in 0–999, so separate calls usually get separate notifications, though
        // two calls can draw the same id.
        final int progresID = new Random().nextInt(1000);
        final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "vn.adsun.ladodriver")
                .setSmallIcon(R.drawable.refresh)
                .setContentTitle("Progres notification")
                .setContentText("Now waiting")
                .setTicker("Progress notification created")
                .setUsesChronometer(true)
                .setProgress(100, 0, true);
        /*
         * nBuilder.setProgress(max,progress,true) => display an animation
         * nBuilder.setProgress(max,progress,false) => display progress bar
         * */
        new AsyncTask<Integer, Integer, Integer>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mNotificationManager.notify(progresID, nBuilder.build());
            }
            @Override
            protected Integer doInBackground(Integer... params) {
                try {
                    Thread.sleep(5000);
                    for (int i=0; i<101; i=i+5) {
                        nBuilder.setContentTitle("Progress running...")
                                .setContentText("Now running...")
                                .setProgress(100, i, false)
                                .setSmallIcon(R.drawable.download)
                                .setContentInfo(i + " %");
                        mNotificationManager.notify(progresID, nBuilder.build());
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer i) {
                super.onPostExecute(i);
                nBuilder.setContentText("Progress finished :D")
                        .setContentTitle("Progress finished !!")
                        .setTicker("Progress finished !!!")
                        .setSmallIcon(R.drawable.accept)
                        .setUsesChronometer(false);

                mNotificationManager.notify(progresID, nBuilder.build());
            }
        }.execute();
    }

    /**
     * Below API 26 the notification gets two action buttons, both firing the same LoginActivity
     * intent. The API 26+ branch has no buttons and only a grey accent. It runs no repeat or
     * priority checks.
     */
    public void createButtonNotification(Context context, String title, String content) {

        Intent mIntent = new Intent(context, LoginActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Built directly with getActivity instead of a TaskStackBuilder, so no back stack is
        // synthesised for LoginActivity.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID_1)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(mPendingIntent)
                    .setColor(context.getColor(R.color.md_grey_400));

            mNotificationManager.notify(10, builder.build());
        } else {

            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "vn.adsun.ladodriver")
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker("Showing button notification")
                    .addAction(R.drawable.accept, "Đăng nhập", mPendingIntent)
                    .addAction(R.drawable.cancel, "Bỏ qua", mPendingIntent);
            mNotificationManager.notify(10, nBuilder.build());
        }
    }

    /**
     * Uses the same gating and state updates as the instance createBigtextNotification. It adds a
     * button that opens the dialer with the given number filled in, while tapping the body opens
     * LoginActivity.
     */
    public void createButtonCallNotification(
            Context context,
            DDApplication application,
            String title,
            String content,
            String phoneNumber,
            int prioritize)
    {

        if (title == null || content == null || !application.getSettingUser().isShowNoti())
            return;
        if (prioritize < this.prioritize)
            return;
        if ((nHandler.content.equals(content)) && (nHandler.title.equals(title)))
            return;

        nHandler.content = content;
        nHandler.title = title;

        // ACTION_DIAL only opens the dialer and places no call itself, so this intent needs no
        // call permission.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel: " + phoneNumber));
        Intent mIntent = new Intent(context, LoginActivity.class);
        TaskStackBuilder mStackBuilder = TaskStackBuilder.create(context);
        mStackBuilder.addNextIntent(mIntent);
        PendingIntent mPendingIntent = mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        // This shares request code 0 with the content intent, but the two wrapped intents differ,
        // so the system keeps them as separate PendingIntents.
        PendingIntent call = PendingIntent.getActivity(context, 0, callIntent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Action action =
                    new Notification.Action.Builder(
                            Icon.createWithResource(context, R.drawable.ic_call_notification),
                            "GỌI KHÁCH HÀNG",
                            call).build();
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID_1)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .addAction(action)
                    .setColor(context.getColor(android.R.color.transparent));

            mNotificationManager.notify(10, builder.build());
        } else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "vn.adsun.ladodriver");
            mBuilder.setSmallIcon(R.mipmap.ic_notification);
            mBuilder.setColor(context.getResources().getColor(android.R.color.transparent));
            // The small icon is set a second time here with the same resource, so the earlier call
            // has no extra effect.
            mBuilder.setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .addAction(R.drawable.ic_call_notification, "GỌI KHÁCH HÀNG", call)
                    .setContentIntent(mPendingIntent);
            mNotificationManager.notify(10, mBuilder.build());
        }
        this.prioritize = prioritize;
    }

    /**
     * Clears only when the stored priority is at or below the given one: remove(1) leaves a
     * priority-100 message in place, while remove(100) clears it. cancelAll removes every
     * notification from this app, including the id-11 and progress ones.
     */
    public void remove(int prioritize) {
        if(this.prioritize <= prioritize) {
            mNotificationManager.cancelAll();
            // Resetting the text and priority lets the next post go through even if it repeats the
            // old text or has the lowest priority.
            content = "";
            title = "";
            this.prioritize = PRIORITIZE_STATUS;
        }
    }

    /**
     * Cancels only the given id and leaves the stored title, content and priority as they are. A
     * later identical big-text request is therefore still skipped, and lower priorities stay
     * blocked until remove is called.
     */
    public void cancel(int id){
        mNotificationManager.cancel(id);
    }
}
