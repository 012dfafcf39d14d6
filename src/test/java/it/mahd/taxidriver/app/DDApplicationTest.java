package it.mahd.taxidriver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import it.mahd.taxidriver.model.AppConfigs;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.util.SaveLogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DDApplicationTest {
    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();

    private static TaxiModelNew reply(String json) {
        return new Gson().fromJson(json, TaxiModelNew.class);
    }

    private static ThongTinDinhVi fix(double lat, double lng, ThongTinDongHo meter) {
        ThongTinDinhVi fix = new ThongTinDinhVi();
        fix.setLat(lat);
        fix.setLng(lng);
        fix.setThongTinDongHo(meter);
        return fix;
    }

    /** A8: the remote-config keys the code reads answer the defaults of res/xml/default_config. */
    @Test
    public void remoteConfigKeysAnswerTheirDefaults() {
        FirebaseRemoteConfig config = AppConfigs.getInstance().getConfig();
        assertTrue(config.getBoolean("login_user_self_setting_sotai"));
        assertTrue(config.getBoolean("ping_server_type"));
        assertEquals("127.0.0.1", config.getString("ping_test_url"));
    }

    /** D8: a log line written today is in today's log file. */
    @Test
    public void logLineWrittenTodayIsReadBack() throws Exception {
        app.Logs.writeLog("Login", "login", "Tài xế đăng nhập");
        String log = new String(Files.readAllBytes(SaveLogs.getLogToday().toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.startsWith(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date())));
        assertTrue(log, log.endsWith(" [Login] login: Tài xế đăng nhập\n"));
    }

    /** A Bluetooth fix alone: state/command 6/4 with meter data, 1/1 without; the bearing from the last fix. */
    @Test
    public void bluetoothFixSetsStateByMeterDataAndTheBearing() {
        ThongTinDinhVi first = fix(10.0, 106.0, null);
        first.setGps(false);
        TaxiModelNew root = app.megerData(first);
        assertEquals(1, root.getState());
        assertEquals(1, root.getCommand());
        assertTrue(root.isConnectBT() && root.isDataFrom());
        assertFalse(root.isGps());

        ThongTinDinhVi east = fix(10.0, 106.001, new ThongTinDongHo());
        assertSame(root, app.megerData(east));
        assertEquals(6, root.getState());
        assertEquals(4, root.getCommand());
        assertEquals(90, east.getAngle());
        assertSame(east, root.getThongTinDinhVi());
        assertEquals(106.001, root.getLng(), 0);
    }

    /** A server reply and the fix merge by time; an error reply never replaces the root. */
    @Test
    public void serverReplyAndFixMergeByTime() {
        // the first reply: no fix yet, so the server's position stands and the seeded fix is not flagged
        TaxiModelNew older = reply("{\"timeUpdate\":\"15/05/2024 09:59:59\",\"thongTinDinhVi\":{\"lat\":10.0,\"lng\":106.002}}");
        assertSame(older, app.megerData(older));
        assertFalse(older.isConnectBT() || older.isDataFrom());
        assertFalse(app.getThongTinDinhVi().isWrongTime());

        // a fix newer than the reply (as AdsunService.onFix merges it) takes the reply's place
        ThongTinDinhVi fix = fix(10.0, 106.001, null);
        fix.setCurrentTime("000010150524");
        app.setThongTinDinhVi(fix);
        assertSame(older, app.megerData(older));
        assertSame(fix, older.getThongTinDinhVi());
        assertTrue(older.isConnectBT() && older.isDataFrom());

        // a newer reply keeps its own position; the fix is flagged and turned from it (west)
        TaxiModelNew newer = reply("{\"timeUpdate\":\"15/05/2024 10:00:01\",\"thongTinDinhVi\":{\"lat\":10.0,\"lng\":106.002}}");
        assertSame(newer, app.megerData(newer));
        assertEquals(106.002, newer.getThongTinDinhVi().getLng(), 0);
        assertFalse(newer.isConnectBT() || newer.isDataFrom());
        assertTrue(fix.isWrongTime());
        assertEquals(270, fix.getAngle());

        TaxiModelNew error = reply("{\"isError\":true,\"timingStartToEnd\":42}");
        assertSame(newer, app.megerData(error));
        assertEquals(42, newer.getTimingStartToEnd());
        assertSame(newer, app.getRootTaxiModel());
    }

    /** getSetting: stored settings win; else defaults rebuilt from the current preferences; KDV has no cab number. */
    @Test
    public void settingsFallBackToDefaultsFromThePreferences() {
        app.SoTai.setValue("VT7");
        app.BtName.setValue("METER-2");
        assertEquals("VT7", app.getSetting().getSotai());
        assertEquals("METER-2", app.getSetting().getBluetoothName());
        app.SoTai.setValue("VT8");
        assertEquals("VT8", app.getSotai());

        app.setSetting(new Gson().fromJson("{\"sotai\":\"VT1\"}", SettingMode.class));
        assertEquals("VT1", app.getSotai());
        app.typeApp.setValue(DDApplication.KDV);
        assertEquals("", app.getSotai());
    }
}
