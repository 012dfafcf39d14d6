package it.mahd.taxidriver.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import it.mahd.taxidriver.activity.FullScannerActivity;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.CuocModel;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.ResultViaRoute;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.RequestServer;

/**
 * Static helpers: meter time text, distances, price tables, cards and app info.
 */
public class Util {
    /**
     * Clock text of the taximeter and of getCurentTimeÌnfo(): second, minute, hour, day, month,
     * two-digit year, so ThongTinDinhVi.DEFAULT_TIME_BLUETOOTH "415714200115" is 14:57:41 20/01/2015.
     */
    private static final String METER_TIME = "ssmmHHddMMyy";
    /**
     * Text given by parseTime1, and the format of TaxiModel.getTimeUpdate().
     */
    private static final String DISPLAY_TIME = "dd/MM/yyyy HH:mm:ss";
    private static final String GOOGLE_DIRECTIONS = "https://maps.googleapis.com/maps/api/directions/json";

    public interface CallbackScanQRCard {
        void onResult(ResultSCCCardModel m);
    }

    public interface CallbackResultDistance {
        void onResult(ResultViaRoute r);
    }

    /**
     * True when the app was installed from Google Play.
     */
    public static boolean isAppInGooglePlay() {
        DDApplication app = DDApplication.getInstance();
        return "com.android.vending".equals(app.getPackageManager().getInstallerPackageName(app.getPackageName()));
    }

    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getCurrentVersionApp(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Now, as meter clock text (see METER_TIME).
     */
    public static String getCurentTimeÌnfo() {
        return new SimpleDateFormat(METER_TIME, Locale.US).format(new Date());
    }

    /**
     * Meter clock text to a Date, or null when it does not parse.
     */
    public static Date parseTime(String meterTime) {
        return parse(meterTime, METER_TIME);
    }

    /**
     * Meter clock text as "dd/MM/yyyy HH:mm:ss", or "" when it does not parse.
     */
    public static String parseTime1(String meterTime) {
        Date date = parseTime(meterTime);
        return date != null ? new SimpleDateFormat(DISPLAY_TIME, Locale.US).format(date) : "";
    }

    /**
     * True when the server's update time ("dd/MM/yyyy HH:mm:ss") is later than the meter's fix
     * time, or the fix time is unknown: the server position is the newer one.
     */
    public static boolean CompareTime(String serverTimeUpdate, Date meterTime) {
        Date server = parse(serverTimeUpdate, DISPLAY_TIME);
        if (server == null) return false;
        return meterTime == null || server.after(meterTime);
    }

    /**
     * Seconds left of timeoutSeconds counted from timeCreate (meter clock text); 0 when the text
     * does not parse.
     */
    public static int getSecondTimeExist(String timeCreate, int timeoutSeconds) {
        Date create = parseTime(timeCreate);
        if (create == null) return 0;
        return timeoutSeconds - (int) ((System.currentTimeMillis() - create.getTime()) / 1000);
    }

    /**
     * Time between two parseTime1 texts as "HH:mm:ss"; "" when either does not parse.
     */
    public static String timeTrip(String begin, String end) {
        Date from = parse(begin, DISPLAY_TIME);
        Date to = parse(end, DISPLAY_TIME);
        if (from == null || to == null) return "";
        return UtilView.formatTimeFromSecond(Math.max(0, (to.getTime() - from.getTime()) / 1000));
    }

    private static Date parse(String value, String pattern) {
        if (value == null) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Date picker text "yyyy-M-d" to a Date at 00:00.
     */
    public static Date StringtoDate(String date) {
        return parse(date, "yyyy-M-d");
    }

    /**
     * Whole days from begin to end.
     */
    public static long differenceTwoDate(Date begin, Date end) {
        return (end.getTime() - begin.getTime()) / (24 * 60 * 60 * 1000L);
    }

    /**
     * Monday of this week, 00:00.
     */
    public static Date getFirstDayOfWeek() {
        Calendar calendar = startOfToday();
        // Monday gives 0 days back, Sunday 6.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar.getTime();
    }

    /**
     * First day of this month, 00:00.
     */
    public static Date getFirstDayOfMonth() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Bearing in degrees (0 to 360) from the first point to the second; null when they are the
     * same point.
     */
    public static Float getBearing(double lat1, double lng1, double lat2, double lng2) {
        if (lat1 == lat2 && lng1 == lng2) return null;
        float[] results = new float[2];
        android.location.Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return (results[1] + 360) % 360;
    }

    /**
     * Distance in metres.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return getDistanceTo(lat1, lng1, lat2, lng2);
    }

    /**
     * Distance in metres.
     */
    public static float getDistanceTo(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        android.location.Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Id of the field called name in an R class, -1 when there is none.
     */
    public static int getResId(String name, Class<?> rClass) {
        try {
            return rClass.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Title of a sound in the media store, null when the Uri is not one.
     */
    public static String getNameRingtone(Uri uri, Context context) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Label of a stored trip sound: a ringtone Uri, a music File, or null for the default.
     */
    public static String getNameAudio(Object audio, Context context) {
        if (audio instanceof File) {
            return ((File) audio).getName();
        }
        if (audio instanceof Uri) {
            String name = getNameRingtone((Uri) audio, context);
            if (name != null) return name;
        }
        return "Mặc định";
    }

    /**
     * Drops empty meter records (no begin time).
     */
    public static ArrayList<CuocModel> filterCuocTrongCa(ArrayList<CuocModel> list) {
        ArrayList<CuocModel> result = new ArrayList<>();
        for (CuocModel cuoc : list) {
            if (cuoc != null && cuoc.getBeginTime() != null && !cuoc.getBeginTime().isEmpty()) {
                result.add(cuoc);
            }
        }
        return result;
    }

    /**
     * A price row fits the car when its model is empty or equals the car's model (whole, or the
     * part before the first "_", ignoring case) and its seat count is 0 or equals the car's.
     */
    private static boolean dungLoaiXe(String modelGia, int soGheGia, String model, int socho) {
        boolean dungModel = modelGia == null || modelGia.isEmpty() || modelGia.equalsIgnoreCase(model)
                || (model != null && model.indexOf('_') > 0 && modelGia.equalsIgnoreCase(model.substring(0, model.indexOf('_'))));
        return dungModel && (soGheGia == 0 || soGheGia == socho);
    }

    public static ArrayList<BangGiaTuyen> filterBanggiaTuyen(ArrayList<BangGiaTuyen> list, String model, int socho) {
        ArrayList<BangGiaTuyen> result = new ArrayList<>();
        for (BangGiaTuyen bangGia : list) {
            if (dungLoaiXe(bangGia.getModel(), bangGia.getSoGhe(), model, socho)) {
                result.add(bangGia);
            }
        }
        return result;
    }

    /**
     * Promotion bands for this car; null when there are none.
     */
    public static ArrayList<ConditionModel> filterConditionModel(List<ConditionModel> list, String model, int socho) {
        if (list == null) return null;
        ArrayList<ConditionModel> result = new ArrayList<>();
        for (ConditionModel condition : list) {
            if (dungLoaiXe(condition.getModel(), condition.getSoGhe(), model, socho)) {
                result.add(condition);
            }
        }
        return result;
    }

    /**
     * The server's price for this car, null when it has none.
     */
    public static Double getPricefromServer(UpdatePrice price, String model, int socho) {
        if (price == null || price.getPrices() == null) return null;
        for (UpdatePrice.Price gia : price.getPrices()) {
            if (dungLoaiXe(gia.getModel(), gia.getSoGhe(), model, socho)) {
                return gia.getPrice();
            }
        }
        return null;
    }

    /**
     * Rows (title, unit, amount) of a fixed-route price table.
     */
    public static ArrayList<DetailTuyenModel> getItemBangGiaTuyen(BangGiaTuyen bangGia) {
        ArrayList<DetailTuyenModel> rows = new ArrayList<>();
        rows.add(new DetailTuyenModel("Giá 1 chiều", "VND", UtilView.getFormatNumble().format(bangGia.getTien1Chieu())));
        rows.add(new DetailTuyenModel("Km khống chế", "Km", UtilView.getFormatNumble1().format(bangGia.getKmKhongChe() / 1000.0)));
        rows.add(new DetailTuyenModel("Thời gian khống chế 1 chiều", "phút", String.valueOf(bangGia.getThoiGianKhongChe1Chieu() / 60)));
        rows.add(new DetailTuyenModel("Tiền quá Km", "VND/Km", UtilView.getFormatNumble().format(bangGia.getTienQuaKm())));
        rows.add(new DetailTuyenModel("Tiền quá thời gian", "VND/phút", UtilView.getFormatNumble().format(bangGia.getTienQuaThoiGian())));
        return rows;
    }

    /**
     * The server's drop-off points with the done flags the driver saved for the same points.
     */
    public static List<Location> mergeListDiemTra(List<Location> dsDiemTra, List<Location> dsDaLuu) {
        if (dsDiemTra == null) return dsDaLuu;
        if (dsDaLuu == null) return dsDiemTra;
        for (Location diem : dsDiemTra) {
            for (Location daLuu : dsDaLuu) {
                if (diem.getLat() == daLuu.getLat() && diem.getLng() == daLuu.getLng()) {
                    diem.setSuccess(daLuu.isSuccess());
                    break;
                }
            }
        }
        return dsDiemTra;
    }

    /**
     * Route between two points from the directions service (AppConfig.RouteUrl when set, else
     * Google, with MapAPI's key); the callback gets null when there is no route.
     */
    public static void getDistanceAndDuration(AppConfig config, LatLng from, LatLng to, final CallbackResultDistance callback) {
        String base = config.getRouteUrl() != null && !config.getRouteUrl().isEmpty() ? config.getRouteUrl() : GOOGLE_DIRECTIONS;
        String url = base + "?origin=" + from.latitude + "," + from.longitude
                + "&destination=" + to.latitude + "," + to.longitude
                + "&sensor=false&units=metric&mode=driving";
        if (config.getMapAPIConfig() != null && config.getMapAPIConfig().getApiKey() != null && !config.getMapAPIConfig().getApiKey().isEmpty()) {
            url += "&key=" + config.getMapAPIConfig().getApiKey();
        }
        new RequestServer(1, null, null, null, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                ResultViaRoute route = null;
                try {
                    if (result != null) {
                        String points = new JSONObject(result).getJSONArray("routes").getJSONObject(0)
                                .getJSONObject("overview_polyline").getString("points");
                        route = new ResultViaRoute(decodePolyline(points));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    route = null;
                }
                callback.onResult(route);
            }
        }).execute(url);
    }

    /**
     * Decodes an encoded polyline (5 decimal places).
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * Unit part of the cab number: the letters before its first digit ("VT123" gives "VT"), or the
     * whole number when it starts with a digit.
     */
    public static String splitSoTaiToDonVi(String sotai) {
        int i = 0;
        while (i < sotai.length() && !Character.isDigit(sotai.charAt(i))) {
            i++;
        }
        return i > 0 ? sotai.substring(0, i) : sotai;
    }

    /**
     * Scans a prepaid card's QR code with FullScannerActivity. The code holds the card as JSON
     * (ResultSCCCardModel's fields: id, money, limit, code). The callback gets the card, or null
     * when the scan is closed or the code is not a card. The scanner's callback set before is put
     * back first.
     */
    public static void scanQRCard(final Activity activity, DDApplication app, final CallbackScanQRCard callback) {
        final FullScannerActivity.CallBack previous = FullScannerActivity.callBack;
        FullScannerActivity.callBack = new FullScannerActivity.CallBack() {
            @Override
            public void onResult(QRCodeModel m) {
            }

            @Override
            public void onResult(QRCodeCardModel m) {
                FullScannerActivity.callBack = previous;
                ResultSCCCardModel card = null;
                if (m != null) {
                    try {
                        card = new Gson().fromJson(m.getCode(), ResultSCCCardModel.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (card == null || card.getCode() == null) {
                        card = null;
                        Toast.makeText(activity, "Mã QR không phải thẻ trả trước, vui lòng quét lại", Toast.LENGTH_LONG).show();
                    }
                }
                callback.onResult(card);
            }
        };
        Intent intent = new Intent(activity, FullScannerActivity.class);
        intent.putExtra("TypeThanhToan", 2);
        activity.startActivity(intent);
    }

    /**
     * The card codes joined with ",".
     */
    public static String toQRCodeString(ArrayList<ResultSCCCardModel> cards) {
        StringBuilder codes = new StringBuilder();
        for (ResultSCCCardModel card : cards) {
            if (codes.length() > 0) codes.append(",");
            codes.append(card.getCode());
        }
        return codes.toString();
    }

    public static double totalMoneyCard(ArrayList<ResultSCCCardModel> cards) {
        double total = 0;
        for (ResultSCCCardModel card : cards) {
            total += card.getMoney();
        }
        return total;
    }

    /**
     * A Vietnamese mobile number: 0 and nine more digits.
     */
    public static boolean validatePhoneNumber(String digits) {
        return digits != null && digits.matches("0\\d{9}");
    }

    /**
     * Checksum of a meter command given without its final '|': three digits, the sum of the
     * UTF-8 bytes of text and that '|', mod 256 ("*$$$$$$,METER|STOP" gives "233").
     */
    public static String calcuAdsunChecksum(String text) {
        int sum = '|';
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sum += b & 0xFF;
        }
        return String.format(Locale.US, "%03d", sum % 256);
    }
}
