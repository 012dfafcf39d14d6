package it.mahd.taxidriver.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.history.CuocHistoryModel;
import it.mahd.taxidriver.model.BangGiaTuyen;

/**
 * Dialogs, time texts and number formats for the screens.
 */
public class UtilView {
    /**
     * Time text exchanged with the server (trip start/end, pickup time); a 'T' in place of the
     * space is also read.
     */
    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
    private static Dialog dialogBattery;

    public UtilView() {
    }

    /**
     * Loading dialog with a message.
     */
    public Dialog DialogLoadingWithContent(String content, Activity activity) {
        return getDialogLoading(content, activity);
    }

    // ---------------------------------------------------------------- dialogs

    public static void showDialogWithContent(Context context, String title, String content) {
        showDialogWithContent(context, title, content, null);
    }

    public static void showDialogWithContent(Context context, String title, String content, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("Đóng", null)
                .create();
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        dialog.show();
    }

    public static void showDialogOnTop(Context context, String title, String content) {
        showDialogWithContent(context, title, content, null);
    }

    /**
     * Success or failure notice.
     */
    public static void showDialogState(Context context, boolean isSuccess, String content) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setIcon(isSuccess ? R.drawable.accept : R.drawable.cancel)
                .setTitle(isSuccess ? "Thành công" : "Không thành công")
                .setMessage(content)
                .setPositiveButton("Đóng", null)
                .show();
    }

    /**
     * Asks for confirmation; only the confirm button reaches the listener (BUTTON_POSITIVE).
     */
    public static void showDialogComfirm(Context context, String title, String content, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("Đồng ý", listener)
                .setNegativeButton("Hủy", null)
                .show();
    }

    /**
     * One button, and the dialog cannot be closed otherwise.
     */
    public static void showDialogComfirmNotCancel(Context context, String title, String content, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("Đồng ý", listener)
                .show();
    }

    /**
     * Settings (BUTTON_POSITIVE), exit the app (BUTTON_NEGATIVE) or later (BUTTON_NEUTRAL), all
     * given to the listener; it cannot be closed otherwise.
     */
    public static void showDialogComfirmLogoutExit(Context context, String title, String content, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("Cài đặt", listener)
                .setNegativeButton("Thoát ứng dụng", listener)
                .setNeutralButton("Để sau", listener)
                .show();
    }

    /**
     * Asks, at the bottom of the screen, to exempt the app from battery optimisation; "Không nhắc
     * lại" is remembered in skipBatterySetting. Not shown twice at once.
     */
    public static void showDialogSettingBatteryOnBottom(final Activity activity, final DDApplication app) {
        if (dialogBattery != null && dialogBattery.isShowing()) return;
        dialogBattery = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle("Tối ưu pin")
                .setMessage("Để ứng dụng chạy ổn định khi tắt màn hình, vui lòng cho phép ứng dụng không bị tối ưu pin.")
                .setPositiveButton("Cài đặt", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Không nhắc lại", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.skipBatterySetting.setValue(true);
                    }
                })
                .create();
        dialogBattery.getWindow().setGravity(Gravity.BOTTOM);
        dialogBattery.show();
    }

    /**
     * Spinner only; not cancelable.
     */
    public static Dialog getDialogLoadingDot(Context context) {
        return getDialogLoading(null, context);
    }

    public static Dialog getDialogLoadingDotWithCancel(Activity activity, boolean cancelable) {
        Dialog dialog = getDialogLoading(null, activity);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Spinner with a message (none when null); not cancelable. The caller shows it.
     */
    public static Dialog getDialogLoading(String content, Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        if (content != null) {
            layout.setBackgroundColor(Color.WHITE);
            TextView text = new TextView(context);
            text.setText(content);
            text.setTextColor(Color.BLACK);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        return dialog;
    }

    // ---------------------------------------------------------------- time texts

    private static String now(String pattern) {
        return toStringWithFormat(new Date(), pattern);
    }

    public static String getCurentTimeInfo() {
        return now("dd/MM/yyyy HH:mm:ss");
    }

    public static String getCurentTimeInfo2() {
        return now("dd/MM/yyyy HH:mm");
    }

    public static String getCurentTimeInfo4() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Now in the server's time format.
     */
    public static String getCurentTimeInfoServer() {
        return now(SERVER_TIME);
    }

    public static String getCurentTime_Hour() {
        return now("HH:mm");
    }

    public static String DateToStringServer(Date date) {
        return toStringWithFormat(date, SERVER_TIME);
    }

    public static String toStringWithFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String value, String pattern) {
        if (value == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date parseServer(String value) {
        return value == null ? null : parse(value.replace('T', ' '), SERVER_TIME);
    }

    /**
     * value read with inPattern and written with outPattern; value itself ("" for null) when it
     * does not parse.
     */
    public static String stringToDateTime(String value, String inPattern, String outPattern) {
        Date date = parse(value, inPattern);
        if (date == null) return value == null ? "" : value;
        return toStringWithFormat(date, outPattern);
    }

    private static String fromServer(String value, String outPattern) {
        Date date = parseServer(value);
        if (date == null) return value == null ? "" : value;
        return toStringWithFormat(date, outPattern);
    }

    /**
     * Server time as "HH:mm".
     */
    public static String StringDateToTring(String value) {
        return fromServer(value, "HH:mm");
    }

    /**
     * Server time as "dd/MM/yyyy".
     */
    public static String StringDateToTring2(String value) {
        return fromServer(value, "dd/MM/yyyy");
    }

    /**
     * Server time as "HH:mm dd/MM/yyyy".
     */
    public static String StringToDateString7(String value) {
        return fromServer(value, "HH:mm dd/MM/yyyy");
    }

    /**
     * Orders two times; text that does not parse counts as the earliest.
     */
    public static int compareStringDateTime(String a, String patternA, String b, String patternB) {
        Date dateA = parse(a, patternA);
        Date dateB = parse(b, patternB);
        return Long.compare(dateA != null ? dateA.getTime() : 0, dateB != null ? dateB.getTime() : 0);
    }

    /**
     * Orders two times by their day only.
     */
    public static int compareStringDate(String a, String patternA, String b, String patternB) {
        return stringToDateTime(a, patternA, "yyyyMMdd").compareTo(stringToDateTime(b, patternB, "yyyyMMdd"));
    }

    /**
     * Seconds from begin to end (server times); 0 when either does not parse.
     */
    public static int timeTripMin(String begin, String end) {
        Date from = parseServer(begin);
        Date to = parseServer(end);
        if (from == null || to == null) return 0;
        return (int) ((to.getTime() - from.getTime()) / 1000);
    }

    /**
     * Time from begin to end (server times) as "HH:mm:ss"; "" when either does not parse.
     */
    public static String timeTrip(String begin, String end) {
        if (parseServer(begin) == null || parseServer(end) == null) return "";
        return formatTimeFromSecond(Math.max(0, timeTripMin(begin, end)));
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String formatTimeFromSecond(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static CharSequence fromHtml(String html) {
        if (html == null) return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    // ---------------------------------------------------------------- numbers and others

    /**
     * Whole amounts with "," grouping ("1,234,567"); callers parse these texts with Locale.US.
     */
    public static DecimalFormat getFormatNumble() {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * Up to one decimal ("12.5").
     */
    public static DecimalFormat getFormatNumble1() {
        return new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * Up to two decimals ("12.35").
     */
    public static DecimalFormat getFormatNumble2() {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * Fixed-route fare before promotion for km: one-way price plus the km over the limit.
     */
    public static double getTuyenMoney(BangGiaTuyen bangGia, double km) {
        double kmQua = km - bangGia.getKmKhongChe() / 1000.0;
        if (kmQua < 0) {
            kmQua = 0;
        }
        return bangGia.getTien1Chieu() + kmQua * bangGia.getTienQuaKm();
    }

    /**
     * Amount after the promotion (percent or amount, not below 0) plus the surcharge.
     */
    public static double getPromotionMoney(CuocHistoryModel cuoc) {
        double giam = cuoc.isSubPercent() ? cuoc.getMoney() * cuoc.getMoneySellOff() / 100.0 : cuoc.getMoneySellOff();
        return Math.max(0, cuoc.getMoney() - giam) + cuoc.getPhuPhi();
    }

    /**
     * Lines of "lng ; lat" to points.
     */
    public static List<LatLng> getPosition(String text) {
        List<LatLng> points = new ArrayList<>();
        for (String line : text.split("\n")) {
            String[] parts = line.split(";");
            if (parts.length == 2) {
                points.add(new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim())));
            }
        }
        return points;
    }

    /**
     * The drawable as a bitmap with text written in white across its upper part.
     */
    public static Bitmap drawTextToBitmap(Context context, int drawableRes, String text) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() / 3f);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() * 0.4f + bounds.height() / 2f, paint);
        return bitmap;
    }

    /**
     * The view of the tab at position, e.g. to enable or disable it.
     */
    public static View getTabView(TabLayout tabLayout, int position) {
        return tabLayout.getTabAt(position).view;
    }
}
