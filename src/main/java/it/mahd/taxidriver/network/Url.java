package it.mahd.taxidriver.network;

import android.content.Context;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;

/**
 * Addresses of the app server. They all start with the string resource server_url.
 */
public class Url {

    private static String server(Context context) {
        return context.getString(R.string.server_url);
    }

    /** A file the server hands out, e.g. the app config or a price-board picture. */
    public static String getImageUrl(String fileName) {
        return server(DDApplication.getInstance()) + "images/" + fileName;
    }

    /** Fixed-route price tables for a vehicle model and seat count. */
    public static String layBangGiaTuyenTheoXe(Context context) {
        return server(context) + "api/banggiatuyen";
    }

    /** The driver's picture; DownLoadImage adds the driver id. */
    public static String getAvata(Context context) {
        return server(context) + "api/avatar";
    }

    /** The server-side settings (ConfigServer). */
    public static String getConfig(Context context) {
        return server(context) + "api/config";
    }

    /** The driver's trips between two times. */
    public static String getHistory(Context context) {
        return server(context) + "api/history";
    }

    /** The fare for a trip's distance, recalculated by the server. */
    public static String getPrice(Context context) {
        return server(context) + "api/price";
    }

    /** The final meter money and distance of a trip. */
    public static String getUpdatetaximeter(Context context) {
        return server(context) + "api/taximeter";
    }

    /** The final meter money and distance of a trip, paid online. */
    public static String getUpdatetaximeterVer2(Context context) {
        return server(context) + "api/taximeter2";
    }

    /** Creates a street trip with the money actually charged. */
    public static String taocuocvanglaiCotienthucte(Context context) {
        return server(context) + "api/cuocvanglai";
    }

    /** Confirms an online payment with its transaction id and code. */
    public static String xacThucThanhToan(Context context) {
        return server(context) + "api/pay/verify";
    }

    /** Sends the payment code to the customer again. */
    public static String resendPayCode(Context context) {
        return server(context) + "api/pay/resend";
    }

    /** Pays a trip with scanned prepaid cards. */
    public static String thanhToanQRCode(Context context) {
        return server(context) + "api/pay/qrcode";
    }

    /** Asks for a ViettelPay QR code for a trip. */
    public static String GetQrCodeVietel(Context context) {
        return server(context) + "api/pay/viettel";
    }

    /** Receives a log file. */
    public static String uploadLogs(Context context) {
        return server(context) + "api/logs";
    }

    /** Signs a driver in and returns the token. */
    public static String login(Context context) {
        return server(context) + "api/login";
    }

    /** The periodic sync: the car's position out, the trip/vehicle status in. */
    public static String sync(Context context) {
        return server(context) + "api/sync";
    }

    /** A numbered driver command (ServiceEvent command). */
    public static String command(Context context) {
        return server(context) + "api/command";
    }

    /** Signs the driver out. */
    public static String logout(Context context) {
        return server(context) + "api/logout";
    }

    /** The latest version name of the app. */
    public static String getLatestVersion(Context context) {
        return server(context) + "api/version";
    }
}
