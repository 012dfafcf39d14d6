/*
 * Serves as the Android application object and as a process-wide store for the driver app.
 * onCreate records the singleton that getInstance returns, sets up Firebase and a crash handler,
 * and starts a Remote Config fetch. Most fields each wrap a single preference key, and most
 * methods convert model objects to and from Gson JSON, either through those wrappers or directly
 * in the default SharedPreferences under fixed key names. Other fields hold in-memory state for
 * the running process, which the two megerData methods combine from server data and Bluetooth
 * positioning into rootTaxiModel. isKDV, driven by the stored typeApp, switches credentials,
 * orientation and menu entries between the two app modes.
 */
package it.mahd.taxidriver.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.binmobile.ui.app.kbase.core_app.KBaseAppManager;
import com.binmobile.ui.app.kbase.core_app.KBaseApplication;
import com.binmobile.util.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.engine.ArrayPrefs;
import it.mahd.taxidriver.engine.BooleanPrefs;
import it.mahd.taxidriver.engine.IntegerPrefs;
import it.mahd.taxidriver.engine.LongPrefs;
import it.mahd.taxidriver.engine.StringPrefs;
import it.mahd.taxidriver.event.BluetoothEvent;
import it.mahd.taxidriver.history.HistoryChotCaItem;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.AppConfigs;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.ChotCaItem;
import it.mahd.taxidriver.model.CommonPayModel;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.model.LocationByDistance;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.NavDrawerItem;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.ProgressCurrentCuoc;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.SubFeeModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.ThongTinKhachHang2;
import it.mahd.taxidriver.model.TichLuyDongHo;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.util.SaveLogs;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields initialised with this run during construction, before onCreate, and getInstance returns
 * null until onCreate has stored the instance.
 */
public class DDApplication extends KBaseApplication {
    public static final String ICON_BIKE = "BIKE";
    public static final String ICON_TAXI = "TAXI";
    /**
     * File name and key for the separate SharedPreferences set used by savePrefs, addPrefs,
     * getPrefs and removeSmsInput. This set is kept apart from the default preferences that the
     * map helpers below use.
     */
    public static final String PREFS_NAME = "QueuePrefs_infoCuoc";
    public static final String PREFS_INFO = "QueueInfoCuoc";
    /**
     * Passed to the Remote Config fetch as the cache expiry in seconds. With zero, a cached result
     * is never fresh enough, so each fetchConfig call asks the server again.
     */
    private static final long CONFIG_EXPIRE_SECOND = 0;
    /**
     * Values compared against typeApp. isKDV is true only when typeApp equals KDV, so CDV (0,
     * which is also typeApp's default) and any other stored number mean the non-KDV mode.
     */
    public static final int CDV = 0;
    public static final int KDV = 1;
    /**
     * Set in onCreate and read by getInstance. Because it is static, any class in the process can
     * reach the preferences and state held here.
     */
    private static DDApplication mInstance;
    /**
     * Each prefs field below binds one preference key to a default value through the engine prefs
     * wrappers. The key string is what ties a stored value to the field, so changing a key leaves
     * the old value behind under the old key.
     */
    public final BooleanPrefs IsAdminLogin = new BooleanPrefs(this, "is_login", false);
    public final StringPrefs DriverName = new StringPrefs(this, "drive_name", "");
    public final StringPrefs Password = new StringPrefs(this, "password", "");
    public final StringPrefs SoTai = new StringPrefs(this, "drive_sn", "");
    public final StringPrefs MaCongTy = new StringPrefs(this, "ma_cong_ty", "4370");
    /**
     * Coordinates, angle and speed are kept as strings, not numbers. Lat and Long share their
     * default pair with InfoLat and InfoLong.
     */
    public final StringPrefs Lat = new StringPrefs(this, "lat", "10.77688");
    public final StringPrefs Angle = new StringPrefs(this, "angle", "0");
    public final StringPrefs Long = new StringPrefs(this, "long", "106.68963");
    public final StringPrefs Speed = new StringPrefs(this, "speed", "0");
    /**
     * Holds a time as formatted text in the day/month/year hour:minute:second layout its default
     * uses.
     */
    public final StringPrefs TimeUpDate = new StringPrefs(this, "time", "11/11/2015 10:17:03");
    public final StringPrefs MaTaiXe = new StringPrefs(this, "ma_taixe", "");
    public final IntegerPrefs Style = new IntegerPrefs(this, "style", 1);
    public final StringPrefs Token = new StringPrefs(this, "token", "");
    public final StringPrefs User = new StringPrefs(this, "user_name", "");
    public final StringPrefs MatKhau = new StringPrefs(this, "mat_khau", "");
    public final StringPrefs InfoAddress = new StringPrefs(this, "address_info", "");
    public final StringPrefs InfoPhone = new StringPrefs(this, "phone_info", "");
    public final StringPrefs InfoName = new StringPrefs(this, "name_info", "");
    public final StringPrefs InfoNote = new StringPrefs(this, "note_info", "");
    public final StringPrefs InfoLat = new StringPrefs(this, "lat_info", "10.77688");
    public final StringPrefs InfoLong = new StringPrefs(this, "long_info", "106.68963");
    public final StringPrefs Type = new StringPrefs(this, "type", "0");

    public final BooleanPrefs IsSellOff = new BooleanPrefs(this, "isselloff", false);
    public final StringPrefs SellOffCode = new StringPrefs(this, "selloffcode", "7TETAMLICH");
    public final StringPrefs MoneySellOff = new StringPrefs(this, "moneyselloff", "0");
    public final BooleanPrefs IsPercent = new BooleanPrefs(this, "ispercent", false);
    public final IntegerPrefs Index1 = new IntegerPrefs(this, "index1", 0);
    public final IntegerPrefs Index2 = new IntegerPrefs(this, "index2", 0);
    public final IntegerPrefs Index3 = new IntegerPrefs(this, "index3", 0);
    public final IntegerPrefs Value1 = new IntegerPrefs(this, "value1", 0);
    public final IntegerPrefs Value2 = new IntegerPrefs(this, "value2", 0);
    public final BooleanPrefs IsSaleNew = new BooleanPrefs(this, "is_sale_new", false);

    /**
     * Battery level and plug state default to full and plugged, so nothing reads as low battery
     * before a real value is written.
     */
    public final IntegerPrefs LevelPin = new IntegerPrefs(this, "level_pin", 100);
    public final BooleanPrefs IsPlug = new BooleanPrefs(this, "is_plug", true);
    public final StringPrefs CountDown = new StringPrefs(this, "count_down", "20");
    public final BooleanPrefs IsRotate = new BooleanPrefs(this, "is_rotate", true);
    public final StringPrefs TimeSync = new StringPrefs(this, "time_sync", "5");
    public final BooleanPrefs IsTungDiem = new BooleanPrefs(this, "tung_diem", false);
    /**
     * Bluetooth address and name that getSetting copies into a default SettingMode when no
     * settings are stored.
     */
    public final StringPrefs BtAddress = new StringPrefs(this, "BtAddress", "EB:02:FA:B8:6D:07");
    public final StringPrefs BtName = new StringPrefs(this, "BtName", "ADSUN");
    public final BooleanPrefs isConnectBT = new BooleanPrefs(this, "is_connect_bt", false);
    public final BooleanPrefs IsGPS = new BooleanPrefs(this, "is_gps", false);
    public final StringPrefs DriverNameBT = new StringPrefs(this, "driver_name_bt", "");
    public final StringPrefs DriverLicense = new StringPrefs(this, "driver_license", "");
    public final IntegerPrefs AngleBT = new IntegerPrefs(this, "angle_bt", 0);
    public final BooleanPrefs isUseBluetooth = new BooleanPrefs(this, "is_use_bluetooth", false);
    public final BooleanPrefs old_UseBluetooth = new BooleanPrefs(this, "old_use_bleutooth", true);
    public final BooleanPrefs IsSongSong = new BooleanPrefs(this, "is_song_song", false);
    public final BooleanPrefs isUseUsb = new BooleanPrefs(this, "is_use_usb", true);
    public final StringPrefs StartAddress = new StringPrefs(this, "start_address", "");
    public final StringPrefs endAddress = new StringPrefs(this, "end_address", "");
    public final StringPrefs timeStart = new StringPrefs(this, "time_start", "");
    public final BooleanPrefs IsLostConnectSound = new BooleanPrefs(this, "is_lost_connect_sound", false);
    public final StringPrefs beginLostConnect = new StringPrefs(this, "begin_lost_connect", "");
    public final BooleanPrefs isAutoConnect = new BooleanPrefs(this, "is_auto_connect", true);
    public final ArrayPrefs ArrayFile = new ArrayPrefs(this, "array_file", "abcd");
    public final LongPrefs DownloadId = new LongPrefs(this, "download_id", 0);
    public final LongPrefs DownloadGPSId = new LongPrefs(this, "download_gps_id", 0);
    public final BooleanPrefs IsExit = new BooleanPrefs(this, "is_exit", false);
    public final BooleanPrefs IsHandleLogout = new BooleanPrefs(this, "is_handle_logout", true);
    public final BooleanPrefs IsNotDisplayBluetooth = new BooleanPrefs(this, "is_not_display_bluetootj", false);
    public final BooleanPrefs IsCheckDistance = new BooleanPrefs(this, "is_check_distance", true);
    /**
     * Must stay declared before isWhatNew. Instance fields initialise in source order and
     * isWhatNew reads this array, which would still be null if declared later.
     */
    public String[] what_new = {
            "- Nếu trong quá trinh điều xe mà không hiện màn hình nhận điểm (chỉ có âm thanh) vui lòng kéo thanh thông báo và nhấn vào thông báo để hiện lại màn hình nhận điểm.\r\n"
    };
    /**
     * Uses the joined what_new text itself as the preference key. Any change to the note text
     * produces a new key, whose value starts at false again.
     */
    public final BooleanPrefs isWhatNew = new BooleanPrefs(this, TextUtils.join(";", what_new), false);
    public final BooleanPrefs isAutoOffScreen = new BooleanPrefs(this, "auto_off_screen", true);
    public final BooleanPrefs isEditDiemDen = new BooleanPrefs(this, "is_edit_diemden", false);
    public final BooleanPrefs isBatDauCuocDisplay = new BooleanPrefs(this, "is_bat_dau_cuoc_display", false);
    public final BooleanPrefs isBatDauCuoc = new BooleanPrefs(this, "is_bat_dau_cuoc", false);
    public final BooleanPrefs isOfflineMode = new BooleanPrefs(this, "is_offline_mode", false);
    /**
     * App mode compared with KDV by isKDV. The default 0 equals CDV.
     */
    public final IntegerPrefs typeApp = new IntegerPrefs(this, "type_application", 0);
    public final IntegerPrefs LastIdCuocSuccess = new IntegerPrefs(this, "last_id_cuoc_success", 0);
    public final BooleanPrefs isThanhToanThanhCong = new BooleanPrefs(this, "is_thanhtoan_thanhcong", false);
    public final BooleanPrefs skipBatterySetting = new BooleanPrefs(this, "skip_battery_setting", false);
    public final StringPrefs userAdmin = new StringPrefs(this, "user_name_admin", "");
    public final StringPrefs licensePlate = new StringPrefs(this, "license_plate_check_bluetooth", "");//biển số xe khi active
    public final StringPrefs licensePlateSave = new StringPrefs(this, "license_plate_save_bluetooth", "");//biển số xe sau khi cập nhật setting xong
    /**
     * This field shares its name with the model class TichLuyDongHo. In expressions such as
     * TichLuyDongHo.setValue, the name means this field; in declarations, new and .class, it means
     * the class, because Java prefers a variable over a type for an ambiguous name. The same holds
     * for ProgressCurrentCuoc, AppConfig and ThongTinKhachHang below.
     */
    public final StringPrefs TichLuyDongHo = new StringPrefs(this, "tich_luy_dong_ho", "");
    public final StringPrefs TichLuyDongHoOld = new StringPrefs(this, "tich_luy_dong_ho_old", "");
    /**
     * JSON copy of a TaxiModelNew, written by saveRootTaximodel and read by getRootTaximodelSave.
     * It is separate from the in-memory rootTaxiModel field, and megerData updates that field
     * without touching this preference.
     */
    public final StringPrefs RootTaxiModel = new StringPrefs(this, "root_taxi_model", "");
    public final StringPrefs ConfigfromServer = new StringPrefs(this, "config_from_server", "");
    public final StringPrefs CreateTimeHandlerBaoBan = new StringPrefs(this, "create_time_handler_bao_ban", "");
    public final StringPrefs InfoCuoc = new StringPrefs(this, "info_cuoc", "");
    /**
     * JSON of a SettingMode, written by setSetting and by getSetting's file fallback. While it is
     * empty, getSetting falls back further.
     */
    public final StringPrefs Setting = new StringPrefs(this, "setting1234_vn.adsun.ladodriver", "");
    /**
     * Can hold the literal text null, which getAppConfig treats like an empty value.
     */
    public final StringPrefs AppConfig = new StringPrefs(this, "AppConfig_from_resource", "");
    /**
     * Holds a ProgressCurrentCuoc as JSON, or is empty when saveProgressCurrentCuoc was given
     * null. updateProgressCurrentCuoc does nothing while it is empty.
     */
    private StringPrefs ProgressCurrentCuoc = new StringPrefs(this, "progress_current_cuoc", "");
    public final StringPrefs SettingUser = new StringPrefs(this, "setting_user", "");
    public final StringPrefs ArrayListKeyFee = new StringPrefs(this, "array_list_key_fee", "");
    /**
     * JSON array of MessageImageModel items, changed by addThongBaoChuaHien and
     * deleteThongBaoChuaHien and read by getListThongBaoChuaHien.
     */
    private final StringPrefs ThongBaoChuaHien = new StringPrefs(this, "thong_bao_chua_hien", "");
    /**
     * JSON list of HistoryChotCaItem, which saveChotCa keeps at ten entries or fewer.
     */
    public final StringPrefs ArrayChotCa = new StringPrefs(this, "array_chot_ca", "");
    //lịch sử chốt cước trong ca
    private StringPrefs ChotCaCuoi = new StringPrefs(this, "chot_ca_cuoi", "");
    //chot ca cuối cùng trong ca
    private StringPrefs CuocBiTroi = new StringPrefs(this, "cuoc_bi_troi_khong_nhan", "");
    /**
     * JSON of a PayOnlineModel, or empty after savePayOnlineInfo(null), which makes
     * getPayOnlineInfo return null.
     */
    private StringPrefs PayOnlineInfo = new StringPrefs(this, "pay_online_info_save", "");
    /**
     * Point stored as JSON by saveDiemDau. That method ignores null, so it replaces this value but
     * does not clear it.
     */
    public StringPrefs LocationDiemDau = new StringPrefs(this, "location_diem_dau", "");
    public StringPrefs LocationDiemDen = new StringPrefs(this, "location_diem_den", "");
    public IntegerPrefs IdCamera = new IntegerPrefs(this, "id_camera", -1);
    /**
     * Plain in-memory flags such as this one start at their declared values each time the process
     * starts.
     */
    private boolean isShowConsoleBluetooth = false;
    public final IntegerPrefs IdThongbao = new IntegerPrefs(this, "id_thong_bao_forceground", 0);
    /**
     * Besides writing logs, ReadFile on this object is getSetting's second source of settings.
     */
    public SaveLogs Logs = new SaveLogs(this);
    public boolean isShowThongBao = true;
    /**
     * The fields from here to rootTaxiModel live only in memory and are lost when the process
     * ends. megerData reads and replaces thongTinDinhVi, taxiModelNew and rootTaxiModel.
     */
    private ThongTinDongHo oldThongTinDongHo;
    private ThongTinDinhVi thongTinDinhVi;
    private TaxiModelNew taxiModelNew;
    private TaxiModelNew rootTaxiModel;
    /**
     * Static maps shared by the whole process, one keyed by Integer and one by String. They are
     * not persisted, and each is a plain HashMap.
     */
    public static Map<Integer, Boolean> infoCustomeShowed = new HashMap<>();
    public static Map<String, Boolean> infoCuocShowed = new HashMap<>();

    /**
     * Customer info JSON, which getThongTinKhachHang reads back as ThongTinKhachHang2.
     */
    public StringPrefs ThongTinKhachHang = new StringPrefs(this, "thong_tin_khach_hang", "");
    public StringPrefs ThongTinKhachHangLog = new StringPrefs(this, "thong_tin_khach_hang_log", "");
    private BluetoothEvent.BluetoothCommand bluetoothCommand;
    private boolean isUserBaoBan;
    private DieuXeModel cuocNhan;
    /**
     * In-memory value behind getProgDieuxe and setProgDieuxe. It is 0 after each process start.
     */
    private long progDieuxe;
    private float distanceToDriver;
    private String idCuoc;
    //lưu chuoi ma Qrcode viettel
    public final StringPrefs stringQRCodeViettel = new StringPrefs(this, "string_qrcode_viettel", "");
    public final StringPrefs versionGooglePlay = new StringPrefs(this, "version_google_play", "0");

    public StringPrefs pathAudioBatDauCuoc = new StringPrefs(this, "path_audio_bat_dau_cuoc", "");//uri nhac chuong bat dau cuoc
    public StringPrefs pathAudioKetThucCuoc = new StringPrefs(this, "path_audio_ket_thuc_cuoc", "");//uri nhac chuong ket thuc cuoc
    public boolean ignoreScanBT;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so code reached from the following steps can already call getInstance.
        mInstance = this;
        // Firebase must be initialised before fetchConfig, because
        // FirebaseRemoteConfig.getInstance needs the default FirebaseApp.
        FirebaseApp.initializeApp(this);
        // Replaces the process-wide handler for uncaught exceptions on every thread with one built
        // on the application context.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(getApplicationContext()));
        // Forces the distance check back on at each start, whatever the previous run stored.
        IsCheckDistance.setValue(true);
        fetchConfig();
    }

    @Override
    protected KBaseAppManager onCreateAppManager(Context appContext) {
        return new DDAppManager(getApplicationContext());
    }

    public void fetchConfig() {
        // Hands the Remote Config instance to AppConfigs before fetching. Until a fetch completes
        // and is activated, values read through AppConfigs, such as the one getSetting uses, come
        // from the XML defaults.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        AppConfigs.getInstance().setConfig(mFirebaseRemoteConfig);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // The defaults from this resource answer every read until fetched values are activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.default_config);

        try {
            // The fetch runs asynchronously. The catch covers only exceptions thrown while
            // starting the fetch; failures are reported through the task.
            mFirebaseRemoteConfig.fetch(CONFIG_EXPIRE_SECOND)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Fetched values take effect only after activateFetched. A failed
                            // fetch leaves the earlier active values or the defaults in place.
                            if (task.isSuccessful()) {
                                AppConfigs.getInstance().getConfig().activateFetched();
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed as soon as the base context exists, before onCreate. This lets
        // classes in secondary dex files load on platforms without native multidex support.
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    /**
     * Synchronised static accessor. It returns null if called before onCreate has run.
     */
    public static synchronized DDApplication getInstance() {
        return mInstance;
    }

    public String getImei() {
        Context c = getApplicationContext();
        String imei = "";
        // From Android Q onward, this reads the Settings.Secure ANDROID_ID, since TelephonyManager
        // device identifiers are restricted there. Earlier versions return the telephony device
        // id, which needs the phone-state permission, and fall back to ANDROID_ID when that id is
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imei = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager.getDeviceId() != null) {
                imei = telephonyManager.getDeviceId();
            } else {
                imei = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return imei;
    }

    public String getMacAddress() {
        // Turns Wi-Fi on as a side effect before reading the connection info. It returns whatever
        // MAC string the platform reports.
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        manager.setWifiEnabled(true);
        WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
    }

    public String convertHexToString(String hex) {
        // Reads the input two characters at a time and appends each pair's decimal value with no
        // separator, so the result is a string of digits, not text. For example, "4c6f" gives 76
        // then 111 and returns "76111". The loop bound stops before a lone last character, so
        // "4c6" returns "76". A pair that is not hex makes Integer.parseInt throw
        // NumberFormatException.
        StringBuilder sb = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //append the decimal value
            sb.append(decimal);
        }
        // The result is also printed to standard output before it is returned.
        System.out.println("Decimal : " + sb.toString());
        return sb.toString();
    }

    public boolean isShowConsoleBluetooth() {
        return isShowConsoleBluetooth;
    }

    public void setShowConsoleBluetooth(boolean showConsoleBluetooth) {
        isShowConsoleBluetooth = showConsoleBluetooth;
    }

    public BluetoothEvent.BluetoothCommand getBluetoothCommand() {
        return bluetoothCommand;
    }

    public void setBluetoothCommand(BluetoothEvent.BluetoothCommand bluetoothCommand) {
        this.bluetoothCommand = bluetoothCommand;
    }

    public void savePrefs(Set<String> contacts) {
        // Writes the whole set under PREFS_INFO, replacing any earlier set. It uses commit, which
        // writes synchronously, where the map helpers below use apply.
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(PREFS_INFO, contacts);
        editor.commit();
    }

    public void addPrefs(String value) {
        // Read-modify-write on the copy from getPrefs. It writes only when the value is new, so
        // adding a duplicate leaves storage untouched.
        Set<String> contacts = getPrefs();
        if (!contacts.contains(value)) {
            contacts.add(value);
            savePrefs(contacts);
        }
    }

    public Set<String> getPrefs() {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A copy, as the preferences' own set must not be changed: the editor would see no change.
        return new HashSet<>(sp.getStringSet(PREFS_INFO, new HashSet<String>()));
    }

    public void removeSmsInput(String value) {
        // Counterpart of addPrefs. It removes one value from the stored set and writes only if
        // that value was present.
        Set<String> contacts = getPrefs();
        if (contacts.contains(value)) {
            contacts.remove(value);
            savePrefs(contacts);
        }
    }

    // lưu danh sách TTKH
    public void saveHashMapTTKH(String key, Object obj) {
        // Stores obj as JSON under the fixed key thong_tin_khach_hang in the default preferences.
        // getHashMapTTKH reads that key back as a map from Integer to ThongTinKhachHang, so obj is
        // expected to be such a map.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("thong_tin_khach_hang", gson.toJson(obj));
        editor.apply();
    }

    //lưu thông tin tích lũy đồng hồ
    public void saveTichLuyDongHo(TichLuyDongHo tichLuyDongHo) {
        // Null is stored as an empty string, which getTichLuyDongHo maps back to null.
        if (tichLuyDongHo != null) {
            TichLuyDongHo.setValue(new Gson().toJson(tichLuyDongHo));
        } else {
            TichLuyDongHo.setValue("");
        }
    }

    //lấy lưu thông tin tích lũy đồng hồ
    public TichLuyDongHo getTichLuyDongHo() {
        if (!TichLuyDongHo.getValue().isEmpty()) {
            return new Gson().fromJson(TichLuyDongHo.getValue(), TichLuyDongHo.class);
        }
        return null;
    }

    public void saveTichLuyDongHoOld(TichLuyDongHo tichLuyDongHo) {
        // Same scheme as saveTichLuyDongHo but on a separate key, so the two values are kept side
        // by side. Null clears only this one.
        if (tichLuyDongHo != null) {
            TichLuyDongHoOld.setValue(new Gson().toJson(tichLuyDongHo));
        } else {
            TichLuyDongHoOld.setValue("");
        }
    }

    //lấy lưu thông tin tích lũy đồng hồ
    public TichLuyDongHo getTichLuyDongHoOld() {
        if (!TichLuyDongHoOld.getValue().isEmpty()) {
            return new Gson().fromJson(TichLuyDongHoOld.getValue(), TichLuyDongHo.class);
        }
        return null;
    }

    //lưu danh sách tích lũy đồng hồ
    public void saveHashMapTLDH(Object obj) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Serialises the whole map on every call. apply updates the in-memory preferences at once
        // and writes to disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("tich_luy_dong_ho_hashmap", gson.toJson(obj));
        editor.apply();
    }

    //put value xuống
    public void putHashMapTLDH(TichLuyDongHo tichLuyDongHo) {
        // Loads the stored map, or starts a new one when nothing readable is stored. It then puts
        // the entry under its total count and writes the whole map back. An entry with an equal
        // total count replaces the earlier one, e.g. two items both at 12.0 leave only the second.
        HashMap<Double, TichLuyDongHo> hashMapTLDH = getHashMapTLDH();
        if (hashMapTLDH == null) {
            hashMapTLDH = new HashMap<>();
        }
        hashMapTLDH.put(tichLuyDongHo.getTotalCount(), tichLuyDongHo);
        saveHashMapTLDH(hashMapTLDH);
    }

    //lấy danh sách tích lũy đồng hồ
    public HashMap<Double, TichLuyDongHo> getHashMapTLDH() {
        try {
            // Returns null when nothing is stored, because Gson yields null for an empty string.
            // It also returns null for unparseable JSON, because the exception is caught. The
            // Double keys come back from JSON object names, which are strings.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("tich_luy_dong_ho_hashmap", "");
            // getString is given an empty default, so this test also passes for a missing key. The
            // empty case is then handled by Gson returning null.
            if (picketJson != null) {
                return gson.fromJson(picketJson, new TypeToken<HashMap<Double, TichLuyDongHo>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //lưu thông tin taximodelnew root
    public void saveRootTaximodel(TaxiModelNew taxiModelNew) {
        // Null clears the saved copy, so getRootTaximodelSave then returns null.
        if (taxiModelNew != null) {
            RootTaxiModel.setValue(new Gson().toJson(taxiModelNew));
        } else {
            RootTaxiModel.setValue("");
        }
    }

    //lấy thông tin taximodelnew root
    public TaxiModelNew getRootTaximodelSave() {
        if (!RootTaxiModel.getValue().isEmpty()) {
            return new Gson().fromJson(RootTaxiModel.getValue(), TaxiModelNew.class);
        }
        return null;
    }

    //lấy lưu thông tin đồng hồ
    public HashMap<String, ThongTinDongHo> getHashMapTTDH() {
        try {
            // Same reading scheme as getHashMapTLDH: null for missing, empty or unreadable data.
            // saveHashMapTTDT writes this key and stores an empty string for null, which reads
            // back as null.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("thong_tin_dong_ho", "");
            if (picketJson != null) {
                return gson.fromJson(picketJson, new TypeToken<HashMap<String, ThongTinDongHo>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // lưu thông tin đồng hồ
    public void saveHashMapTTDT(Object obj) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("thong_tin_dong_ho", obj == null ? "" : gson.toJson(obj));
        editor.apply();
    }

    // lấy danh sách thẻ QR thanh toán
    public HashMap<Integer, ResultSCCCardModel> getHashMapAddQRCard() {
        try {
            // Reads the map that saveHashMapAddQRCard writes. It returns null for a missing, empty
            // or unreadable value.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("list_qr_card_pay", "");
            if (picketJson != null) {
                return gson.fromJson(picketJson, new TypeToken<HashMap<Integer, ResultSCCCardModel>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // lưu danh sách thẻ QR thanh toán
    public void saveHashMapAddQRCard(Object obj) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("list_qr_card_pay", obj == null ? "" : gson.toJson(obj));
        editor.apply();
    }

    //lấy dữ liệu danh sách thông tin khách hàng
    public HashMap<Integer, ThongTinKhachHang> getHashMapTTKH() {
        // Unlike the readers above, this one has no try/catch, so malformed stored JSON throws
        // Gson's JsonSyntaxException to the caller. A missing or empty value returns null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String picketJson = prefs.getString("thong_tin_khach_hang", "");
        return gson.fromJson(picketJson, new TypeToken<HashMap<Integer, ThongTinKhachHang>>() {
        }.getType());
    }

    //lưu bảng giá tuyến theo id cuốc
    public void saveHashMapBGT(Object obj) {
        // Null stores an empty string, which getHashMapBGT reads back as null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("bang_gia_tuyen", obj == null ? "" : gson.toJson(obj));
        editor.apply();
    }

    //lấy dữ liệu bảng giá tuyến theo id cuốc
    public HashMap<Integer, BangGiaTuyen> getHashMapBGT() {
        // Like getHashMapTTKH, this has no catch: malformed JSON throws, while missing or empty
        // data gives null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String picketJson = prefs.getString("bang_gia_tuyen", "");
        return gson.fromJson(picketJson, new TypeToken<HashMap<Integer, BangGiaTuyen>>() {
        }.getType());
    }

    //lấy dữ liệu config từ server đưa xuống
    public ConfigServer getConfigServer() {
        // With nothing stored, it returns a new ConfigServer that is not saved, so callers get an
        // object instead of null.
        if (!ConfigfromServer.getValue().isEmpty()) {
            return new Gson().fromJson(ConfigfromServer.getValue(), ConfigServer.class);
        } else {
            return new ConfigServer();
        }
    }

    //lấy dữ liệu thông tin cuốc đã lưu
    public final ThongTinKhachHang getInfoCuoc() {
        // Deserialises as ThongTinKhachHang2, so the object built is of that type even though the
        // declared return type is ThongTinKhachHang.
        if (!InfoCuoc.getValue().isEmpty()) {
            return new Gson().fromJson(InfoCuoc.getValue(), ThongTinKhachHang2.class);
        }
        return null;
    }

    public SettingMode getSetting() {
        // Resolves settings in three steps. First comes the stored JSON. If that is empty, the log
        // file's content is copied into Setting and parsed when the file has content and
        // Util.isAppInGooglePlay() is true, so later calls take the first step. Otherwise it
        // builds a SettingMode from fixed values and current preferences, which is returned but
        // not saved.
        if (!Setting.getValue().isEmpty()) {
            return new Gson().fromJson(Setting.getValue(), SettingMode.class);
        }
        // ReadFile runs twice in this branch: once to test for content and once to copy it.
        if (!Logs.ReadFile().isEmpty() && Util.isAppInGooglePlay()) {
            Setting.setValue(Logs.ReadFile());
            return new Gson().fromJson(Setting.getValue(), SettingMode.class);
        }


        SettingMode settingMode = new SettingMode();
        // A fixed company code for the default settings, set independently of MaCongTy's stored
        // value.
        settingMode.setMacongty("2E65");
        settingMode.setSotai(SoTai.getValue());
        settingMode.setCheckBluetooth(false);
        settingMode.setUseBluetooth(isUseBluetooth.getValue());
        settingMode.setBluetoothName(BtName.getValue());
        settingMode.setBluetoothAddress(BtAddress.getValue());
        settingMode.setUserSettingBT(false);
        settingMode.setHardScreenBrightess(false);
        settingMode.setSongSong(IsSongSong.getValue());
        // Reads a Remote Config boolean. AppConfigs must already hold the config, which
        // fetchConfig arranges during onCreate, and the value is the XML default until a fetched
        // config is activated.
        settingMode.setUserSetSoTai(AppConfigs.getInstance().getConfig().getBoolean("login_user_self_setting_sotai"));
        settingMode.setNameWifi("");
        settingMode.setPassWifi("");
        settingMode.setDriverName("");
        return settingMode;
    }

    public AppConfig getAppConfig() {
        // Gson writes a null object as the text null. That text is therefore treated like an empty
        // value, and a new AppConfig is returned instead of null.
        if (AppConfig.getValue() != null && !AppConfig.getValue().isEmpty() && !AppConfig.getValue().equals("null")) {
            return new Gson().fromJson(AppConfig.getValue(), AppConfig.class);
        } else {
            return new AppConfig();
        }

    }

    public void saveProgressCurrentCuoc(ThongTinKhachHang thongTinKhachHang) {
        // Wraps the customer info with the current time from UtilView.getCurentTimeInfo4 before
        // storing it. Null clears the stored progress, which getProgressCurrentCuoc then reports
        // as null.
        if (thongTinKhachHang != null) {
            ProgressCurrentCuoc progressCurrentCuoc = new ProgressCurrentCuoc(thongTinKhachHang, UtilView.getCurentTimeInfo4());
            ProgressCurrentCuoc.setValue(new Gson().toJson(progressCurrentCuoc));
        } else {
            ProgressCurrentCuoc.setValue("");
        }
    }

    public ProgressCurrentCuoc getProgressCurrentCuoc() {
        if (!ProgressCurrentCuoc.getValue().isEmpty()) {
            return new Gson().fromJson(ProgressCurrentCuoc.getValue(), ProgressCurrentCuoc.class);
        }
        return null;
    }

    public void updateProgressCurrentCuoc(String user) {
        // Does nothing when no progress is stored. Otherwise it parses the progress, sets the
        // accepting user and writes it back, keeping the time recorded by saveProgressCurrentCuoc.
        if (ProgressCurrentCuoc.getValue().isEmpty()) {
            return;
        }
        ProgressCurrentCuoc progressCurrentCuoc = new Gson().fromJson(ProgressCurrentCuoc.getValue(), ProgressCurrentCuoc.class);
        progressCurrentCuoc.setUserAccept(user);
        ProgressCurrentCuoc.setValue(new Gson().toJson(progressCurrentCuoc));
    }

    public void setSetting(SettingMode setting) {
        // Overwrites the stored settings. From then on, getSetting returns a copy parsed from this
        // JSON and skips its file and default fallbacks.
        Setting.setValue(new Gson().toJson(setting));
    }

    public SettingUserModel getSettingUser() {
        // With nothing stored, it returns a new default set without saving it: notifications and
        // their sound on, one-touch on, sizes 22, 22 and 19, setCachNhanDiem(0), lost-connection
        // sound on. Each call builds this set again until SettingUser is written.
        if (!SettingUser.getValue().isEmpty()) {
            return new Gson().fromJson(SettingUser.getValue(), SettingUserModel.class);
        } else {
            SettingUserModel setting = new SettingUserModel();
            setting.setShowNoti(true);
            setting.setSoundNoti(true);
            setting.setOneTouch(true);
            setting.setSizeDonKhach(22);
            setting.setSizeDiemDen(22);
            setting.setCachNhanDiem(0);
            setting.setSizeNameCustomer(19);
            setting.setSoundLostConnect(true);
            setting.setNotSoundKetthuc(false);
            return setting;
        }
    }

    //lưu danh sách thông báo mà chủ xe chưa hiển thị trên màn hình
    public void addThongBaoChuaHien(MessageImageModel messageModel) {
        // Reads the pending list, appends the message and writes the whole list back. The null
        // check passes whenever the reader returns a list, and it returns one even for an empty
        // store.
        if (getListThongBaoChuaHien() != null) {
            ArrayList<MessageImageModel> list = getListThongBaoChuaHien();
            list.add(messageModel);
            ThongBaoChuaHien.setValue(new Gson().toJson(list));
        }
    }

    public ArrayList<MessageImageModel> getListThongBaoChuaHien() {
        // A new empty list is returned when nothing is stored, so callers can add to it directly.
        ArrayList<MessageImageModel> messageImageArrayList = new ArrayList<>();
        if (!ThongBaoChuaHien.getValue().isEmpty()) {
            return new Gson().fromJson(ThongBaoChuaHien.getValue(), new TypeToken<ArrayList<MessageImageModel>>() {
            }.getType());
        }
        return messageImageArrayList;

    }

    //xóa thông báo chưa hiển thị
    public void deleteThongBaoChuaHien(MessageImageModel messageImageModel) {
        // Removes every pending message whose time equals the given one, walking from the end so
        // that removing index i does not shift the items still to be checked. Entries without a
        // time are kept. Example: times [a, b, a] with a given removes index 2, then 0, leaving
        // [b].
        if (getListThongBaoChuaHien() != null) {
            ArrayList<MessageImageModel> list = getListThongBaoChuaHien();
            if (list != null && list.size() > 0) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getTime() != null && list.get(i).getTime().equals(messageImageModel.getTime())) {
                        list.remove(i);
                    }
                }
            }
            // The list is written back even when nothing matched.
            ThongBaoChuaHien.setValue(new Gson().toJson(list));
        }
    }

    //lưu thông tin cuốc
    public void saveInfoCuoc(ThongTinKhachHang thongTinKhachHang) {
        try {
            // A null argument is written as the text null, not as empty. getInfoCuoc's empty test
            // then passes, and Gson reads that text back as null.
            InfoCuoc.setValue(new Gson().toJson(thongTinKhachHang));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //lấy cuốc nhận
    public DieuXeModel getCuocNhan() {
        return this.cuocNhan;
    }

    //lưu cuốc nhận
    public void setCuocNhan(DieuXeModel cuocNhan) {
        this.cuocNhan = cuocNhan;

    }

    //lấy lịch sử chốt cước trong ca
    public ArrayList<HistoryChotCaItem> getArrayChotCaItem() {
        if (!ArrayChotCa.getValue().isEmpty()) {
            // Logs the raw JSON on every read. When nothing is stored, it returns a new empty
            // list.
            Log.d(TAG, ArrayChotCa.getValue());
            return new Gson().fromJson(ArrayChotCa.getValue(), new TypeToken<ArrayList<HistoryChotCaItem>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    // lưu lịch sử chốt cước trong ca
    public void saveChotCa(HistoryChotCaItem chotCaItem) {
        // Keeps ten entries at most by dropping the oldest when the list already holds exactly ten
        // before adding. With entries 1 to 10 stored, adding 11 leaves 2 to 11.
        ArrayList<HistoryChotCaItem> arrayList = getArrayChotCaItem();
        if (arrayList != null) {
            //giới hạng 10 cuốc lịch sử trong ca
            if (arrayList.size() == 10) {
                arrayList.remove(0);
            }
            arrayList.add(chotCaItem);
            ArrayChotCa.setValue(new Gson().toJson(arrayList));
        }
    }

    //lưu lại thông tin chót cước trong ca
    public void setChotCaCuoc(ChotCaItem chotCaItem) {
        // Null is ignored, so the last stored item stays. setSaveCuoc writes a HistoryChotCaItem
        // to the same ChotCaCuoi key, and getChotCaCuoc parses whichever was written last as
        // ChotCaItem.
        if (chotCaItem != null) {
            ChotCaCuoi.setValue(new Gson().toJson(chotCaItem));
        }
    }

    //lưu thông tin khách hàng
    public void saveThongTinKhachHang(ThongTinKhachHang thongTinKhachHang) {
        // Null is stored as an empty string; getThongTinKhachHang then passes that empty string to
        // Gson, which returns null.
        if (thongTinKhachHang != null) {
            ThongTinKhachHang.setValue(new Gson().toJson(thongTinKhachHang));
        } else {
            ThongTinKhachHang.setValue("");
        }
    }

    //cập nhật thông tin khách hàng nếu khác id cuốc đang lưu
    public void updateThongTinKhachHang(ThongTinKhachHang thongTinKhachHang) {
        // Skips the write when both the stored and the new info exist and their ids match, so
        // repeated updates for the same id keep the stored copy. A null argument clears the stored
        // info.
        ThongTinKhachHang savedThongTinKhachHang = getThongTinKhachHang();
        if (savedThongTinKhachHang != null && thongTinKhachHang != null && thongTinKhachHang.getId() == savedThongTinKhachHang.getId()) {
            return;
        }
        if (thongTinKhachHang != null) {
            ThongTinKhachHang.setValue(new Gson().toJson(thongTinKhachHang));
        } else {
            ThongTinKhachHang.setValue("");
        }
    }

    //lấy thông tin khách hàng đang lưu
    public ThongTinKhachHang getThongTinKhachHang() {
        // Tests only for null, not for empty. An empty stored value still reaches Gson, which
        // returns null for it.
        if (ThongTinKhachHang.getValue() != null) {
            return new Gson().fromJson(ThongTinKhachHang.getValue(), ThongTinKhachHang2.class);
        }
        return null;
    }

    //lưu thông tin khách hàng log
    public void saveThongTinKhachHangLog(ThongTinKhachHang thongTinKhachHang) {
        if (thongTinKhachHang != null) {
            ThongTinKhachHangLog.setValue(new Gson().toJson(thongTinKhachHang));
        } else {
            ThongTinKhachHangLog.setValue("");
        }
    }

    //lấy thông tin khách hàng log
    public ThongTinKhachHang getThongTinKhachHangLogs() {
        // Same as getThongTinKhachHang, but on the separate log key written by
        // saveThongTinKhachHangLog.
        if (ThongTinKhachHangLog.getValue() != null) {
            return new Gson().fromJson(ThongTinKhachHangLog.getValue(), ThongTinKhachHang2.class);
        }
        return null;
    }

    //lấy thông tin chốt ca hiện tại
    public ChotCaItem getChotCaCuoc() {
        // Returns whatever ChotCaCuoi holds parsed as ChotCaItem, including JSON that setSaveCuoc
        // wrote from a HistoryChotCaItem.
        if (!ChotCaCuoi.getValue().isEmpty()) {
            return new Gson().fromJson(ChotCaCuoi.getValue(), ChotCaItem.class);
        }
        return null;
    }

//lưu khoa cach tới điểm đang cho
    public float getDistanceToDriver() {
        return this.distanceToDriver;
    }

    public void setDistanceToDriver(float distanceToDriver) {
        this.distanceToDriver = distanceToDriver;
    }

    public boolean isUserBaoBan() {
        return this.isUserBaoBan;
    }

    //lưu respont bao ban

    public void setUserBaoBan(boolean flag) {
        this.isUserBaoBan = flag;
    }

    //lưu cuốc cước sau khi hoàn thành cuốc
    public void setSaveCuoc(HistoryChotCaItem chotCaCuoc) {
        // Shares the ChotCaCuoi key with setChotCaCuoc, so a later call to either one replaces the
        // other's value. Null is ignored.
        if (chotCaCuoc != null) {
            ChotCaCuoi.setValue(new Gson().toJson(chotCaCuoc));
        }
    }

    public ThongTinDinhVi getThongTinDinhVi() {
        return this.thongTinDinhVi;
    }

    public void setThongTinDinhVi(ThongTinDinhVi thongTinDinhVi) {
        this.thongTinDinhVi = thongTinDinhVi;
    }

    public ThongTinDongHo getOldThongTinDongHo() {
        return oldThongTinDongHo;
    }

    public void setOldThongTinDongHo(ThongTinDongHo oldThongTinDongHo) {
        this.oldThongTinDongHo = oldThongTinDongHo;
    }

    public TaxiModelNew getTaxiModelNew() {
        return this.taxiModelNew;
    }

    public void setTaxiModelNew(TaxiModelNew taxiModelNew) {
        this.taxiModelNew = taxiModelNew;
    }

    //convert dữ liệu từ server
    public TaxiModelNew megerData(TaxiModelNew taxiModelNew) {
        // A model flagged as an error does not replace rootTaxiModel, so the last good server
        // model is kept as the root.
        if (!taxiModelNew.isError()) {
            this.rootTaxiModel = taxiModelNew;
        }
        // When no Bluetooth positioning has arrived yet, the positioning is seeded from the server
        // model. After this step, the error flag alone decides whether the merge below runs.
        if (thongTinDinhVi == null) {
            thongTinDinhVi = new ThongTinDinhVi(taxiModelNew);
        }
        // Error models skip the merge; taxiModelNew is still stored further down.
        if ((this.thongTinDinhVi == null) || taxiModelNew.isError()) {
        } else {
            // Util.CompareTime chooses between the two sources by comparing the server update time
            // with the positioning time parsed by Util.parseTime.
            if (Util.CompareTime(taxiModelNew.getTimeUpdate(), Util.parseTime(this.thongTinDinhVi.getCurrentTime()))) {
                Logs.writeLog(TAG, "megerData", "Util.CompareTime(taxiModelNew.getTimeUpdate(), Util.parseTime(thongTinDinhVi.getCurrentTime()))");
                // The positioning is flagged as wrong time unless its time string equals one fixed
                // value.
                if (!this.thongTinDinhVi.getCurrentTime().equals("415714200115")) {
                    this.thongTinDinhVi.setWrongTime(true);
                }
                //tinh goc
                if (this.rootTaxiModel.getThongTinDinhVi() != null) {
                    // Bearing from the root model's stored position to the current positioning. It
                    // replaces the angle, rounded to an int, only when Util.getBearing returns a
                    // value.
                    Float angle = Util.getBearing(this.rootTaxiModel.getThongTinDinhVi().getLat(), this.rootTaxiModel.getThongTinDinhVi().getLng(), this.thongTinDinhVi.getLat(), this.thongTinDinhVi.getLng());
                    if (angle != null) {
                        // lay goc xoay dua theo lat long bluetooth
                        this.thongTinDinhVi.setAngle(Math.round(angle));
                    }
                }
                // Both setConnectBT and setDataFrom are set to false on the root model in this
                // branch.
                this.rootTaxiModel.setConnectBT(false);
                this.rootTaxiModel.setDataFrom(false);
            } else {
                // In the other branch, the root model takes over the current positioning, both
                // flags are set to true and the wrong-time flag is cleared.
                this.rootTaxiModel.setThongTinDinhVi(thongTinDinhVi);
                this.rootTaxiModel.setConnectBT(true);
                this.rootTaxiModel.setDataFrom(true);
                thongTinDinhVi.setWrongTime(false);
            }
        }
        // Each call stores the latest server model here, even an error one, while the returned
        // rootTaxiModel may be an older good model.
        this.taxiModelNew = taxiModelNew;
        Log.d("megerData", "merdataServer: " + new Gson().toJson(rootTaxiModel));
        if (rootTaxiModel != null) {
            // When a root model exists, the newest server model's start-to-end timing is copied
            // onto it on every call.
            rootTaxiModel.setTimingStartToEnd(taxiModelNew.getTimingStartToEnd());
        }
        return this.rootTaxiModel;
    }

    //lấy taxi model gốc
    public TaxiModelNew getRootTaxiModel() {
        return rootTaxiModel;
    }

    public void setRootTaxiModel(TaxiModelNew rootTaxiModel) {
        this.rootTaxiModel = rootTaxiModel;
    }

    //kết hợp dữ liệu lat long bluetooth và data từ server
    public TaxiModelNew megerData(ThongTinDinhVi thongTinDinhVi) {
        // Bluetooth path. On first use, it creates the root and server models, giving the new root
        // a fixed initial update time, before copying the new positioning in.
        if (rootTaxiModel == null) {
            rootTaxiModel = new TaxiModelNew();
            rootTaxiModel.setTimeUpdate("01/01/1970 00:00:00");
        }
        if (taxiModelNew == null) {
            taxiModelNew = new TaxiModelNew();
        }
        this.thongTinDinhVi = thongTinDinhVi;
        //tinh goc
        Float angle = Util.getBearing(rootTaxiModel.getThongTinDinhVi().getLat(), rootTaxiModel.getThongTinDinhVi().getLng(), this.thongTinDinhVi.getLat(), this.thongTinDinhVi.getLng());
        // The angle is overwritten only when Util.getBearing returns a value; otherwise the angle
        // the positioning arrived with is kept.
        if (angle != null) {
            // lay goc xoay dua theo lat long bluetooth
            this.thongTinDinhVi.setAngle(Math.round(angle));
        }
        // The root's positioning is replaced only after the bearing above was computed, so the old
        // position could still serve as the bearing's start.
        this.rootTaxiModel.setThongTinDinhVi(this.thongTinDinhVi);
        this.rootTaxiModel.setGps(this.thongTinDinhVi.isGps() ? 1 : 0);
        this.rootTaxiModel.setGsm(this.thongTinDinhVi.isGsm() ? 1 : 0);
        this.rootTaxiModel.setDriverName(this.thongTinDinhVi.getDriverName());
        // The presence of meter info selects the state: DANG_CHO_KHACH with command 4, otherwise
        // ROI with command 1.
        if (thongTinDinhVi.getThongTinDongHo() != null) {
            this.rootTaxiModel.setState(Book.DANG_CHO_KHACH);
            rootTaxiModel.setCommand(4);
        } else {
            this.rootTaxiModel.setState(Book.ROI);
            rootTaxiModel.setCommand(1);
        }
        // Unlike the server path, this one always sets both flags to true and copies lat and lng
        // onto the root model itself.
        this.rootTaxiModel.setConnectBT(true);
        this.rootTaxiModel.setDataFrom(true);
        this.rootTaxiModel.setLat(thongTinDinhVi.getLat());
        this.rootTaxiModel.setLng(thongTinDinhVi.getLng());
        Log.d("megerData", "merdataBluetooth: " + new Gson().toJson(rootTaxiModel));

        return this.rootTaxiModel;
    }

    //lưu cước bị trôi
    public void saveCuocBiTroi(ThongTinKhachHang cuoc) {
        if (cuoc != null) {
            // Stamps the creation time on the passed object itself before storing it, so the
            // caller's object changes too.
            cuoc.setCreateTime(Util.getCurentTimeÌnfo());
            CuocBiTroi.setValue(new Gson().toJson(cuoc));
        } else {
            CuocBiTroi.setValue("");
        }
    }

    //lấy cước bị trôi
    public ThongTinKhachHang getCuocBiTroi() {
        if (!CuocBiTroi.getValue().isEmpty()) {
            // Read as plain ThongTinKhachHang, whereas getThongTinKhachHang builds
            // ThongTinKhachHang2.
            return new Gson().fromJson(CuocBiTroi.getValue(), ThongTinKhachHang.class);
        }
        return null;
    }

    //lưu thông tin để check thanh toán online
    public void savePayOnlineInfo(PayOnlineModel payOnlineModel) {
        // Null clears the stored value, and getPayOnlineInfo then returns null.
        if (payOnlineModel != null) {
            PayOnlineInfo.setValue(new Gson().toJson(payOnlineModel));
        } else {
            PayOnlineInfo.setValue("");
        }
    }

    public PayOnlineModel getPayOnlineInfo() {
        if (!PayOnlineInfo.getValue().isEmpty()) {
            return new Gson().fromJson(PayOnlineInfo.getValue(), PayOnlineModel.class);
        }
        return null;
    }

    /**
     * Declared next to its accessors, yet still initialised during construction along with the
     * other prefs fields, because it is an instance field.
     */
    private StringPrefs ViettelPayInfo = new StringPrefs(this, "viettel_pay_info_save", "");

    public void saveViettelPayInfo(ResQRCodeViettel qrCodeViettel) {
        // Stores the QR-code response model as JSON; null clears it.
        if (qrCodeViettel != null) {
            ViettelPayInfo.setValue(new Gson().toJson(qrCodeViettel));
        } else {
            ViettelPayInfo.setValue("");
        }
    }

    public ResQRCodeViettel getViettelPayInfo() {
        if (!ViettelPayInfo.getValue().isEmpty()) {
            return new Gson().fromJson(ViettelPayInfo.getValue(), ResQRCodeViettel.class);
        }
        return null;
    }

    //lưu prog điều xe
    public long getProgDieuxe() {
        return progDieuxe;
    }

    public void setProgDieuxe(long progDieuxe) {
        this.progDieuxe = progDieuxe;
    }

    //lưu lại diêm đầu
    public void saveDiemDau(Point point) {
        // Null is ignored rather than clearing, unlike saveLocationDiemDen, which clears on null.
        if (point != null) {
            LocationDiemDau.setValue(new Gson().toJson(point));
        }
    }

    //khôi phục điểm đầu
    public Point restoreDiemDau() {
        if (!LocationDiemDau.getValue().isEmpty()) {
            return new Gson().fromJson(LocationDiemDau.getValue(), Point.class);
        }
        return null;
    }

    //lưu điểm đến
    public void saveLocationDiemDen(Location point) {
        if (point != null) {
            LocationDiemDen.setValue(new Gson().toJson(point));
        } else {
            LocationDiemDen.setValue("");
        }
    }

    //lấy điểm đến
    public Location getLocationDiemDen() {
        if (!LocationDiemDen.getValue().isEmpty()) {
            return new Gson().fromJson(LocationDiemDen.getValue(), Location.class);
        }
        return null;
    }

    //lấy userName theo loại ứng dụng
    public String getUser_2() {
       // Each of these three accessors calls getSetting, which may parse JSON or read the log file
       // on every call. In KDV mode the Kdv credentials are used, and getSotai returns an empty
       // string.
       return isKDV() ? getSetting().getUserKdv() : getSetting().getUser();
    }

    //lấy sotai
    public String getSotai() {
        return isKDV() ? "" : getSetting().getSotai();
    }

    //lấy passWord theo loại ứng dụng
    public String getPass() {
        return isKDV() ? getSetting().getPasswordKdv() : getSetting().getPassword();
    }

    //lưu thông tin của cuốc chủ xe nhận
    public String getIdCuoc() {
        return idCuoc;
    }

    public void setIdCuoc(String idCuoc) {
        this.idCuoc = idCuoc;
    }

    public HashMap<String, Integer> getHashMapNhacKhach() {
        // Reads the map that saveHashMapNhacKhach writes. It returns null for missing, empty or
        // unreadable data.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("nhac_khach_cuoc", "");
            if (picketJson != null) {
                return gson.fromJson(picketJson, new TypeToken<HashMap<String, Integer>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // kiểm tra có phải KDV
    public boolean isKDV() {
        boolean isCngoc = false;
        // True only when the stored typeApp equals KDV. Any other value, including the default
        // CDV, gives false.
        if (typeApp.getValue() == KDV){
            isCngoc = true;
        }else {
            isCngoc = false;
        }
        return isCngoc;
    }

    public boolean isShowThongBao() {
        return isShowThongBao;
    }

    public void setShowThongBao(boolean isShowThongBao) {
        this.isShowThongBao = isShowThongBao;
    }

    //chỉ cho màn hình dọc nếu cài đặt chỉ dọc hoặc là KDV
    public int getRequestedOrientation(){
        // Portrait is forced when the user setting asks for it or in KDV mode. Otherwise the
        // orientation is left to the system.
        if (getSettingUser().isOnlyportrait()) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (isKDV()) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    //lưu nhắc khách
    public void saveHashMapNhacKhach(Object obj) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // Writes the whole map. Null stores an empty string, which getHashMapNhacKhach reads back
        // as null.
        editor.putString("nhac_khach_cuoc", obj == null ? "" : gson.toJson(obj));
        editor.apply();
    }

    //lưu trạng thái nhận đơn về màn menu theo id cuốc
    public void saveHashMapNhanDon(Integer id, boolean status) {
        // Builds a new map holding only this id, so each save replaces any earlier id. Saving for
        // trip 7 after trip 5 leaves only 7, and getHashMapNhanDon(5) then returns false. The
        // per-trip save methods below follow the same one-entry scheme, each under its own key.
        HashMap<Integer, Boolean> integerBooleanHashMap = new HashMap<>();
        integerBooleanHashMap.put(id, status);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("nhan_don_dang_don_khach", gson.toJson(integerBooleanHashMap));
        editor.apply();
    }

    //lấy trạng thái nhận đơn về màn menu theo id cuốc
    public boolean getHashMapNhanDon(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("nhan_don_dang_don_khach", "");
            if (picketJson != null) {
                HashMap<Integer, Boolean> integerBooleanHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, Boolean>>() {
                }.getType());
                // A missing id or a stored null gives false, instead of a NullPointerException
                // from unboxing.
                return (integerBooleanHashMap != null && integerBooleanHashMap.get(id) != null) ? integerBooleanHashMap.get(id) : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //lưu danh sách điểm trả khách
    public void saveHashMapListDiemTra(Integer id, List<Location> location) {
        HashMap<Integer, List<Location>> locationHashMap = new HashMap<>();
        // One-entry map: the stored list belongs only to the id saved last.
        locationHashMap.put(id, location);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("list_diem_trakhach_theo_iccuoc", gson.toJson(locationHashMap));
        editor.apply();
    }

    //lấy danh sách điểm trả khách
    public List<Location> getHashMapListDiemTra(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("list_diem_trakhach_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, List<Location>> locationHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, List<Location>>>() {
                }.getType());
                // Null when the id is not the one stored, or when its list is null.
                return (locationHashMap != null && locationHashMap.get(id) != null) ? locationHashMap.get(id) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //lưu danh sách điểm trả khách được chọn cuối cùng
    public void saveHashMapSelectDiemTra(Integer id, Integer pos) {
        HashMap<Integer, Integer> integerIntegerHashMap = new HashMap<>();
        // Only the last saved id and its position are kept.
        integerIntegerHashMap.put(id, pos);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("selected_diem_trakhach_theo_iccuoc", gson.toJson(integerIntegerHashMap));
        editor.apply();
    }

    //lấy danh sách điểm trả khách được chọn cuối cùng
    public int getHashMapSelectDiemTra(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("selected_diem_trakhach_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, Integer> integerIntegerHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, Integer>>() {
                }.getType());
                // Returns position 0 when the id is not the one stored, which callers cannot tell
                // apart from a saved 0.
                return (integerIntegerHashMap != null) && (integerIntegerHashMap.get(id) != null) ? integerIntegerHashMap.get(id) : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //lưu thời gian đón khách đầu tiên
    public void saveHashMapTimeDonKhach(Integer id, String timeDonkhach) {
        HashMap<Integer, String> timeDonkhachHashMap = new HashMap<>();
        timeDonkhachHashMap.put(id, timeDonkhach);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("thoi_gian_donkhach_theo_iccuoc", gson.toJson(timeDonkhachHashMap));
        editor.apply();
    }

    //lấy thời gian đón khách đầu tiên
    public String getHashMapTimeDonKhach(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("thoi_gian_donkhach_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, String> timeDonkhachHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, String>>() {
                }.getType());
                // An empty string when the id differs from the last one saved or nothing is
                // stored.
                return (timeDonkhachHashMap != null) && (timeDonkhachHashMap.get(id) != null) ? timeDonkhachHashMap.get(id) : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //lưu địa chỉ đàu tiên
    public void saveHashMapStartAddress(Integer id, Location startAddress) {
        HashMap<Integer, Location> locationHashMap = new HashMap<>();
        // Saving another id's start address replaces this one.
        locationHashMap.put(id, startAddress);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("diachi_batdau_theo_iccuoc", gson.toJson(locationHashMap));
        editor.apply();
    }

    //lưu lưu lịch sử thanh toán
    public void saveHashMapCommonPay(Integer id, CommonPayModel commonPayModel) {
        HashMap<Integer, CommonPayModel> commonPayModelHashMap = new HashMap<>();
        // Keeps only the payment model of the id saved last.
        commonPayModelHashMap.put(id, commonPayModel);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("save_hash_map_common_pay", gson.toJson(commonPayModelHashMap));
        editor.apply();
    }

    //lấy lịch sử thanh toán
    public CommonPayModel getHashMapCommonPay(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("save_hash_map_common_pay", "");
            if (picketJson != null) {
                HashMap<Integer, CommonPayModel> commonPayModelHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, CommonPayModel>>() {
                }.getType());
                // Null for any id other than the one saved last.
                return (commonPayModelHashMap != null) && (commonPayModelHashMap.get(id) != null) ? commonPayModelHashMap.get(id) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //lấy địa chỉ đầu tiên
    public Location getHashMapStartAddress(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("diachi_batdau_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, Location> locationHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, Location>>() {
                }.getType());
                // Null for any id other than the one saved last, or when nothing readable is
                // stored.
                return (locationHashMap != null) && (locationHashMap.get(id) != null) ? locationHashMap.get(id) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //lưu số khoảng cách xác nhận của từng chuyến xe theo id cuốc
    public void saveHashMapDistanceWithIdCuoc(Integer id, double distance) {
        HashMap<Integer, Double> doubleHashMap = new HashMap<>();
        doubleHashMap.put(id, distance);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("quang_duong_xacnhan_theo_iccuoc", gson.toJson(doubleHashMap));
        editor.apply();
    }

    //lưu lấy khoảng cách xác nhận của từng chuyến xe theo id cuốc
    public double getHashMapDistanceWithIdCuoc(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("quang_duong_xacnhan_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, Double> doubleHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, Double>>() {
                }.getType());
                // 0 is returned for an unknown id, which is indistinguishable from a stored
                // distance of 0.
                return (doubleHashMap != null) && (doubleHashMap.get(id) != null) ? doubleHashMap.get(id) : 0D;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0d;
    }

    //lưu lưu lịch toa độ của chuyến xe ứng với idcuốc
    public void saveHashMapCalcuDistanceWithIdCuoc(Integer id, LocationByDistance distance) {
        // Logs the distance rounded to the nearest integer, e.g. 1234.6 logs 1235. distance must
        // not be null, because getDistace is called before anything is stored.
        Log.d(TAG, "Quang duong uong tinh " + (int) Math.round(distance.getDistace()));
        HashMap<Integer, LocationByDistance> integerLocationByDistanceHashMap = new HashMap<>();
        integerLocationByDistanceHashMap.put(id, distance);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("quang_duong__thuc_te_toado_theo_idcuoc", gson.toJson(integerLocationByDistanceHashMap));
        editor.apply();
    }

    //lưu lấy lịch toa độ của chuyến xe ứng với idcuốc
    public LocationByDistance getHashMapCalcuDistanceWithIdCuoc(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("quang_duong__thuc_te_toado_theo_idcuoc", "");
            if (picketJson != null) {
                HashMap<Integer, LocationByDistance> locationByDistanceHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, LocationByDistance>>() {
                }.getType());
                // Returns the entry for the id, or null when the id is not the one stored.
                return locationByDistanceHashMap != null ? locationByDistanceHashMap.get(id) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //lưu số tien khoảng cách xác nhận của từng chuyến xe theo id cuốc
    public void saveHashMapMoneyWithIdCuoc(Integer id, double money) {
        HashMap<Integer, Double> doubleHashMap = new HashMap<>();
        // As with the distance map, only the id saved last keeps its amount, and other ids read
        // back as 0.
        doubleHashMap.put(id, money);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("sotien_xacnhan_theo_iccuoc", gson.toJson(doubleHashMap));
        editor.apply();
    }

    //lấy số tiền xác nhận của từng chuyến xe theo id cuốc
    public double getHashMapMoneyWithIdCuoc(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("sotien_xacnhan_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, Double> doubleHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, Double>>() {
                }.getType());
                return (doubleHashMap != null) && (doubleHashMap.get(id) != null) ? doubleHashMap.get(id) : 0D;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0d;
    }

    //lưu danh sách phụ phí đã nhập theo id cuốc
    public void saveHashMapListPhuPhi(Integer id, List<SubFeeModel> subFeeModels) {
        HashMap<Integer, List<SubFeeModel>> subFeeModelHashMap = new HashMap<>();
        subFeeModelHashMap.put(id, subFeeModels);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // The key contains a space and must match getHashMapListPhuPhi's key exactly.
        editor.putString("list_phu phi_da_nhap_theo_iccuoc", gson.toJson(subFeeModelHashMap));
        editor.apply();
    }

    //lưu lấy danh sách phụ phí đã nhập theo id cuốc
    public List<SubFeeModel> getHashMapListPhuPhi(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("list_phu phi_da_nhap_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, List<SubFeeModel>> subFeeModelHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, List<SubFeeModel>>>() {
                }.getType());
                return (subFeeModelHashMap != null) && (subFeeModelHashMap.get(id) != null) ? subFeeModelHashMap.get(id) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //lưu trang thai phụ phí theo id
    public void saveHashMapStatusPhuPhi(Integer id, Integer statusPhuPhi) {
        HashMap<Integer, Integer> integerIntegerHashMap = new HashMap<>();
        // Only the last saved id keeps its status; getHashMapStatusPhuPhi gives 0 for any other
        // id.
        integerIntegerHashMap.put(id, statusPhuPhi);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("status_phu_phi_theo_iccuoc", gson.toJson(integerIntegerHashMap));
        editor.apply();
    }

    //lưu lấy trang thai phụ phí theo id
    public int getHashMapStatusPhuPhi(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("status_phu_phi_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, Integer> integerIntegerHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, Integer>>() {
                }.getType());
                return (integerIntegerHashMap != null) && (integerIntegerHashMap.get(id) != null) ? integerIntegerHashMap.get(id) : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //lưu hoàn thành cuột ứng với id cuốc
    public void saveHashMapHoanThanh(Integer id, boolean status) {
        HashMap<Integer, Boolean> integerBooleanHashMap = new HashMap<>();
        // Only the id saved last is kept, so getHashMapHoanThanh returns false for any earlier id.
        integerBooleanHashMap.put(id, status);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("status_hoanthanh_cuoc_theo_iccuoc", gson.toJson(integerBooleanHashMap));
        editor.apply();
    }

    //lưu khoảng cách thật theo id cuốc
    public void saveHashMapRealDistanceById(Integer id, double doubleRealDistance) {
        HashMap<Integer, Double> doubleHashMap = new HashMap<>();
        // One-entry map like the others: the distance stored here belongs to the last id saved.
        doubleHashMap.put(id, doubleRealDistance);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("khoang_cach_that_theo_iccuoc", gson.toJson(doubleHashMap));
        editor.apply();
    }

    //lấy khoảng cách thật theo id cuốc
    public double getHashMapRealDistanceById(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("khoang_cach_that_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, Double> doubleHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, Double>>() {
                }.getType());
                // Falls back to 0 for an unknown id or unreadable data.
                return (doubleHashMap != null) && (doubleHashMap.get(id) != null) ? doubleHashMap.get(id) : 0D;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0d;
    }

    //lấy hoàn thành cuốc ứng với id cuốc
    public boolean getHashMapHoanThanh(Integer id) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String picketJson = prefs.getString("status_hoanthanh_cuoc_theo_iccuoc", "");
            if (picketJson != null) {
                HashMap<Integer, Boolean> integerBooleanHashMap = gson.fromJson(picketJson, new TypeToken<HashMap<Integer, Boolean>>() {
                }.getType());
                // A missing id, a stored null or unreadable JSON all give false.
                return (integerBooleanHashMap != null) && (integerBooleanHashMap.get(id) != null) ? integerBooleanHashMap.get(id) : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Nhạc chuông bắt đầu cuốc
    public Object getBeginAudio() {
        String uri = pathAudioBatDauCuoc.getValue();
        if (uri != null && !uri.isEmpty() && !uri.equalsIgnoreCase("null")) {
            Uri beginAudioRi = Uri.parse("content://media/" + uri);
            boolean isNameRingtone = beginAudioRi != null && Util.getNameRingtone(beginAudioRi, this) != null;
            return isNameRingtone ? beginAudioRi : new File(uri);
        }
        return null;
    }

    //Nhạc chuông kết thúc cuốc
    public Object getEndAudio() {
        // Same resolution as getBeginAudio, but using pathAudioKetThucCuoc.
        String uri = pathAudioKetThucCuoc.getValue();
        if (uri != null && !uri.isEmpty() && !uri.equalsIgnoreCase("null")) {
            Uri endAudioUri = Uri.parse("content://media/" + uri);
            boolean isNameRingtone = endAudioUri != null && Util.getNameRingtone(endAudioUri, this) != null;
            return isNameRingtone ? endAudioUri : new File(uri);
        }
        return null;
    }

    //data menu
    public List<NavDrawerItem> getDataMenu() {
        // Items are added in a fixed order, and the wallet and info_ca items never appear
        // together. KDV mode gets history, wallet, restart, logout and exit (5 items); non-KDV
        // mode with IsSongSong on gets history, info_ca, restart, logout and exit (5); otherwise
        // there are 4. Code that maps positions to actions has to follow the same conditions.
        List<NavDrawerItem> menuList = new ArrayList<>();
        // This is the only title given as a literal string rather than a string resource.
        menuList.add(new NavDrawerItem("Lịch sử cuốc trong ca", R.drawable.cloud_download));
        //kiểm tra xem là kdv hay cdv để show ví hệ thống
        if (isKDV()){
            menuList.add(new NavDrawerItem(getString(R.string.wallet), R.drawable.wallet_icon));
        }
        if (IsSongSong.getValue()&&!isKDV()){
            menuList.add(new NavDrawerItem(getString(R.string.info_ca), R.drawable.info_ca_icon));
        }
        menuList.add(new NavDrawerItem(getString(R.string.restart_app), R.drawable.icon_restart));
        menuList.add(new NavDrawerItem(getString(R.string.logout_title), R.drawable.icon_logout));
        menuList.add(new NavDrawerItem(getString(R.string.exit_app), R.drawable.icon_exit));
        return menuList;
    }

}
