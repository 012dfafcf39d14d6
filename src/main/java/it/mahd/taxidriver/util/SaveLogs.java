package it.mahd.taxidriver.util;

import android.content.Context;

import com.binmobile.network.util.HttpParamsList;
import com.binmobile.util.Log;
import com.google.gson.Gson;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Daily log files in the "logs" folder of the app's files directory, one file per day named
 * log_yyyy-MM-dd.txt. The same folder holds setting.txt, the backup of the SettingMode JSON that
 * ReadFile returns. The constructor only stores the context, so the field can be built before the
 * Application has a base context.
 */
public class SaveLogs {
    private static final String TAG = "SaveLogs";
    private static final String LOG_DIR = "logs";
    private static final String SETTING_FILE = "setting.txt";
    private final Context context;

    public SaveLogs(Context context) {
        this.context = context;
    }

    private static File logDir(Context context) {
        return new File(context.getFilesDir(), LOG_DIR);
    }

    private static File logFile(Context context, Date day) {
        String name = "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day) + ".txt";
        return new File(logDir(context), name);
    }

    /**
     * Today's log file, which may not exist yet.
     */
    public static File getLogToday() {
        return logFile(DDApplication.getInstance(), new Date());
    }

    /**
     * Appends one line "dd/MM/yyyy HH:mm:ss.SSS [tag] method: msg" to today's file. Callers run on
     * several threads, so writes take one lock.
     */
    public void writeLog(String tag, String method, String msg) {
        Date now = new Date();
        String line = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US).format(now)
                + " [" + tag + "] " + method + ": " + msg + "\n";
        synchronized (SaveLogs.class) {
            File file = logFile(context, now);
            file.getParentFile().mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the SettingMode JSON kept in setting.txt, or "" when there is none.
     */
    public String ReadFile() {
        return readText(new File(logDir(context), SETTING_FILE)).trim();
    }

    private static String readText(File file) {
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return GetDistanceandTimeAsyncTask.getStringFromInputStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Posts today's log to the server as the JSON body {"log": text, "extra": extra}, with the
     * driver's token as the "token" header. Nothing is sent when there is no log today.
     */
    public void uploadLogs(Context context, String token, String extra) {
        File file = logFile(context, new Date());
        if (!file.exists()) {
            return;
        }
        Map<String, String> body = new LinkedHashMap<>();
        body.put("log", readText(file));
        body.put("extra", extra);
        new RequestServer(0, HttpParamsList.putQuick("token", token), new Gson().toJson(body), null,
                new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        Log.d(TAG, "uploadLogs: " + (result != null ? result : "failed"));
                    }
                }).execute(Url.uploadLogs(context));
    }
}
