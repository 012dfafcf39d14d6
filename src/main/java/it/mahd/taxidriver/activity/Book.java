package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.snackbar.Snackbar;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.AudioPlayer;
import it.mahd.taxidriver.util.Controllers;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.ServerRequest;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.AppConfigs;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Util;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.animation.TranslateAnimation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import it.mahd.taxidriver.event.BluetoothEvent;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import com.binmobile.network.util.HttpParamsList;
import com.huhx0015.hxaudio.audio.HXSound;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.util.BlinkTextView;
import it.mahd.taxidriver.util.RippleBackground;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import com.google.android.gms.maps.CameraUpdateFactory;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.util.InfoListviewAdapter;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.DiaChiBatDau;
import it.mahd.taxidriver.model.DiaChiKetThuc;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.util.Geocode;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.util.widget.AutoFitEditText;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import it.mahd.taxidriver.model.RespoCuocVangLai;
import it.mahd.taxidriver.model.UpdateTaxiMeterVer2;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.util.PhoneNumberTextWatcher;
import org.json.JSONObject;
import android.app.ActivityOptions;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.PayQRCodeModel;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.RootRespModel;
import it.mahd.taxidriver.util.widget.PinEntryEditText;
import java.util.concurrent.TimeUnit;
import it.mahd.taxidriver.model.LocationByDistance;
import it.mahd.taxidriver.model.UpdateDistance;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.util.DistanceModel;
import it.mahd.taxidriver.util.GetDistanceandTimeAsyncTask;
import it.mahd.taxidriver.util.widget.androidtagview.TagView;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import it.mahd.taxidriver.Dialog.TabbedDialog;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.model.ResultViaRoute;
import it.mahd.taxidriver.model.ThongTinKhachHang2;
import it.mahd.taxidriver.util.widget.ListAddressAdapter;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import java.util.Timer;
import java.util.TimerTask;
import androidx.appcompat.app.AlertDialog;
import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.PlaceAutocomplete.AutoCompleteLocation;
import it.mahd.taxidriver.PlaceAutocomplete.CountryPicker;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;
import it.mahd.taxidriver.app.AdsunService;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import android.os.IBinder;
import it.mahd.taxidriver.model.ConfigServer;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {


    public static final String KEY_PUT = "serialize_data";

    //data kéo về
    public static final int CAP_NHAT = 100;
    /**
     * Compared with ServiceToBookEvent.getCommand().
     */
    public static final int TUNG_DIEM_SUCCESS = 101;
    public static final int TUNG_DIEM_FAILURE = 102;
    public static final int TUNG_DIEM_ERROR = 103;
    public static final int CONNECTED_LOCATION = 104;


    //marker type
    public static final int POLYLINE_DIEMDON = 0;
    /**
     * Polyline types 0 and 1 must stay distinct; the default of the type field below is 0, the
     * same value as POLYLINE_DIEMDON.
     */
    public static final int POLYLINE_DIEMDEN = 1;


    //id trạng thái của cuốc xe
    public static final int DANG_XUAT = 0;
    /**
     * Trip state ids run from 0 to 6 and must stay distinct from one another.
     */
    public static final int ROI = 1;
    public static final int BAN = 2;
    public static final int XEP_TAI = 3;
    public static final int NHAN_DIEU_XE = 4;
    public static final int DANG_DON_KHACH = 5;
    public static final int DANG_CHO_KHACH = 6;


    // địa chỉ google maps
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    public static final int ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 3;
    private static final int SCAN_QR_CODE = 1;
    private static final String TAG = "BookFragment";
    private static final String TAG_XACNHAN_DON = "xac_nhan_don_khach";
    /**
     * Read as milliseconds, 600000 is 10 minutes.
     */
    private static final int DIM_TIME_DELAY = 600000;
    /**
     * Static, so the current trip outlives this fragment and is shared by every instance.
     */
    private static DieuXeModel curentCuoc;
    public static boolean isBookRunning = false;
    /**
     * Read as milliseconds, 300000 is 5 minutes, half of DIM_TIME_DELAY.
     */
    public static final int DIM_TIME_DELAY_SCREEN = 300000;
    //time connecting to server
    static final int TIMEOUT = 3000;
    /**
     * Read as milliseconds, 100000 is 100 seconds, about 33 times TIMEOUT.
     */
    static final int MAXTIME = 100000;
    /**
     * Static, so the final money and distance outlive the fragment and are shared by every
     * instance. The confirm button in showComfirmMoneyMeter assigns both just before starting
     * KetThucCuocActivity, and the "KẾT THÚC" handler in the KDV case reads them after the dialog
     * has closed.
     */
    public static double moneyFinal, distanceFinal;
    SharedPreferences pref;
    // cap nhat trang thai mang 3G trong title
    Snackbar snackbarBluetooth;

    Controllers conf = new Controllers();
    ServerRequest sr = new ServerRequest();
    private UtilView utilView = new UtilView();
    private CameraPosition cameraPosition;



    private Dialog dialogLoading, dialogLostConect, infoCuocDialog, infoTuyenDialog, dialogComfirmMoneyMeter, LoadingDialogbySync, loadingTinhLai;
    private boolean isShowed = false;
    //-------------------------------------------------------------------load dialog-------------------------------------------------------------------------
    Handler handlerDismissDialog = new Handler();
    /**
     * Both checks are needed. When this task runs, the loading dialog may never have been built,
     * or may already be closed.
     * A fallback that closes the loading dialog if no response dismisses it first.
     */
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing())
                dialogLoading.dismiss();
        }
    };
    String test = "";
    private String timeInfoServer = "";
    private View dialogContentView;
    /**
     * Id of the last customer whose destination was handled; 0 until the first one.
     */
    private int idCuoc, idThongbao, idCuocDiemDen;

    /**
     * Last measured height of cardViewInfoCustomer. It is 0 until the first layout pass.
     */
    private int width, height, heightCustome;
    Marker mPositionMarker;
    private LatLng addressLatLong;

    private RelativeLayout rootView;

    private ImageButton btnClearAddress;

    private CardView cardView;

    //map
    /***
     * Controll map
     */
    private GoogleMap mMap;
    MapView mMapView;
    private UiSettings mUiSettings;
    private boolean isMapReady = false;

    private boolean isLoadedImage;

    private TaxiModel OldTaximodel;

    private CountDownTimer countTimer;
    String lastOfferId = "";
    private ExpansionLayout expansionLayout;
    private TextView txtViTien, txtPromotionMoney;
    private AutofitTextView txtNetMoney;
    private ImageView imgDataFrom;

    //View Address
    private CardView cardViewAddress;
    private View viewVi, viewAddress;
    private TextView txtVote, txtRank,txtContentDonKhach;
    private LinearLayout llDonKhach;
    private ListView listView;

    private Button btnHired, btnDonKhach;

    //switcher
    private ViewFlipper switcherState;
    // LAYOUT CONTROL CUSTOMER
    private LinearLayout llControlKhachHang, llCancelByCustomer, llEstimateMoney, llCancel, llNhacKhach;
    //LAYOUT INFO CUSTOMER

    private RelativeLayout cardViewInfoCustomer;
    private LinearLayout cvInfoDriver;
    private LinearLayout llInfoDriver, llFaceMeter;
    public boolean isClickSearchAddress;
    private AutofitTextView txtSoTai;
    private TextView txtDistanceMeter, txtEstimateMoney, txtCuocDuocNhan;
    private EditText txtMeterMoney;
    private TextView txtTimeTrip;
    private TextView txtNow, txtStartTime, txtEndAddress;

    private TextView txtSubTitle1, txtSubTitle2;
    private AutofitTextView txtUserName;


    //time wait customer

    private TextView txtTimeWaitMeter;


    private LocationManager locManager;


    private Location oldLocationPolyline;

    /**
     * This is the four-letter text "null", not a null reference, so an equals check against it
     * matches only that text.
     */
    private String oldInfo = "null";

    private String oldIdCuoc = "";
    private boolean isUpdateInfoCuoc = true;
    private boolean isUpdateInfoTuyen = true;

    /**
     * Set to true only from the dialog's show listener, and reset to false whenever a close or a
     * successful payment dismisses the dialog.
     */
    public boolean isShowDialogPayOnline = false;
    /**
     * Cards chosen for the current payment, keyed by card id. Holds one entry per int key: putting
     * a second card under the same key replaces the first, so the same card cannot be counted
     * twice. The map is persisted after every change.
     */
    public HashMap<Integer, ResultSCCCardModel> listQRCode = new HashMap<>();



    // direction finding
    private LatLngBounds latlngBounds;
    /**
     * Markers for stop points on the map. It is cleared whenever the view is rebuilt.
     */
    private List<Marker> listStopPoint = new ArrayList<>();
    /**
     * Holds one polyline per int key. Putting a new one under an existing key replaces the old
     * entry in the map, but the old line stays drawn unless it is removed from the map view.
     */
    private HashMap<Integer, Polyline> hashMapPolylineDiemDon = new HashMap<>();
    /**
     * Destination polylines keyed by customer id; a missing entry is what allows a new destination
     * to be drawn.
     */
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();
    private int type = 0;


    private LocationMarker locationMarker = new LocationMarker();


    int testMoveIndex = 0;
    ArrayList<Polyline> listPolyline = new ArrayList<>();
    private List<Polyline> listPolylineTrip = new ArrayList<>();

    private TextView txtNhanCuoc;

    private TextView txtPhoneNumber, txtName;

    private LinearLayout llActionCall;
    public AudioPlayer audio;

    // nhung thong tin kem theo
    private TextView txtNote, txtDonVi1, txtDonVi2, txtMoneyMeter;

    private ImageButton btnNavigationDiemDen, btnNavigationDiemDon;

    private TextView txtHuyCuoc;

    // View layout chuc nang chinh
    private CircularImageView imgUser;

 // layout hien thi thong tin tren taximetter
 //co icon thay doi neu du lieu tu home hoa soc
 // cap nhat trang thai bluetooth trong title
    private TextView txtStatusApp, txtStatusGsm, txtStatusGPS, txtStatusIR, txtStatus3G,txtStatusBluetooth;


    //diem den
    private TextView txtDiemKhachDen;

    private LinearLayout llAddressDiemDen, llAddressDiemDon;
    // Button cho cac trang thai (State)
    private Button btnStateDonkhachByDonduockhach, btnStateDonkhachByKhachhuy,btnStateDonkhachByHired,btnStateDonkhachByNhackhach, btnStateDonkhachByLaixehuy, btnStateChokhachPrint, btnStateChokhachStop, btnStateBanByHuybaoban, btnStateRoiByBaoban
            , btnStateRoiByXeptai, btnStateXeptaiByHuyxeptai, btnStateXeptaiByKhachvay, btnStateDieuxeByTuchoi, btnStateDieuxeByNhandiem, btnStateRoiByKhachvay, btnStateChokhachByKetthuc;
    private TextView txtMarquee;

    private DieuXeDialog DieuxeDialog;
    private boolean isDirectionFinding = false;


    private boolean isAnimating = false;


    //góc quay gần nhất của xe
    private float lastRorate = 0;


    private LatLng addressDonKhach;
    private LinearLayout llDetailTuyen, llStatusConnect;
    public ExpansionLayout llInfoCustomer;
    private TagContainerLayout tagGroup;

    private View view1;
    private UnlockBar unlockBar;

    private LinearLayout llStatusCustomer;

    private Polyline diemdonPolyline, diemdenPolyline;
    private Marker positionCustomer, positionDestination;
    private Marker positionCarMarker1, positionCarMarker2;

    private Place placeDienDen = null;
    private boolean isEditDiemDen = false;

    private List<LatLng> position;


    Handler handlerResetMapIdle = new Handler();
    /**
     * isMapIdle starts false and stays false until this task has run.
     */
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };
    private boolean isMapIdle = false;


    private ActionBar actionBar;


    public Dialog dialogPayOnline;
    public double moneyDialogPayOnline, discountDialogPayOnline;
    public int idCuocDialogPayOnline;
    /**
     * Remaining milliseconds of the countdown, updated on every tick and set to 0 when it
     * finishes.
     */
    public long timeoutDialogPayOnline;

    public int typeThanhToan;


    /**
     * Does nothing unless the hard-brightness setting is on. The value follows
     * WindowManager.LayoutParams.screenBrightness: 0 to 1, with a negative value meaning the
     * user's own level. Only exactly 0.0F hides the window; 0.01F dims it but keeps alpha at 1. It
     * reads getActivity()'s window, so call it only while the fragment is attached.
     */
    public void setScreenBrightess(float screenBrightness) {
        if (getApp().getSetting().isHardScreenBrightess()) {
            WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
            attributes.screenBrightness = screenBrightness;
            // độ sáng 0 thì ẩn hẳn cửa sổ
            if (screenBrightness == 0.0F) {
                attributes.alpha = 0.0F;
            } else {
                attributes.alpha = 1.0F;
            }
            getActivity().getWindow().setAttributes(attributes);
        }
    }

    /**
     * The fixed route is built here, once per fragment instance and before any view exists. Each
     * line puts longitude before latitude, the reverse of LatLng's (latitude, longitude) argument
     * order, so added points must keep the "lng ; lat" form. All 72 entries are kept as written,
     * including near-duplicate neighbours such as 105.648094 ; 21.317960 appearing three times.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // danh sách điểm tuyến cố định, mỗi dòng "kinh độ ; vĩ độ"
        position = UtilView.getPosition("105.484344 ; 21.503311\n105.504906 ; 21.485123\n105.522690 ; 21.464922\n105.530830 ; 21.440762\n105.550285 ; 21.426962\n105.570938 ; 21.407894\n105.592422 ; 21.390020\n105.596184 ; 21.385967\n105.596191 ; 21.385983\n105.596222 ; 21.386013\n105.595909 ; 21.386005\n105.595909 ; 21.386004\n105.595909 ; 21.385998\n105.605911 ; 21.372322\n105.606033 ; 21.357313\n105.605553 ; 21.356201\n105.628250 ; 21.340313\n105.648094 ; 21.317960\n105.648095 ; 21.317961\n105.648094 ; 21.317960\n105.648095 ; 21.317961\n105.648094 ; 21.317960\n105.660500 ; 21.290686\n105.684280 ; 21.272020\n105.709572 ; 21.255554\n105.739273 ; 21.253035\n105.739708 ; 21.252848\n105.739792 ; 21.252810\n105.740112 ; 21.252642\n105.765259 ; 21.240160\n105.777077 ; 21.217365\n105.777489 ; 21.217037\n105.804031 ; 21.212680\n105.833130 ; 21.202980\n105.824936 ; 21.175640\n105.819351 ; 21.146368\n105.832878 ; 21.124622\n105.850395 ; 21.107145\n105.853752 ; 21.102594\n105.873600 ; 21.078337\n105.888800 ; 21.054422\n105.906914 ; 21.033250\n105.934891 ; 21.022448\n105.938820 ; 21.020730\n105.939600 ; 21.020208\n105.939602 ; 21.020209\n105.939603 ; 21.020208\n105.939604 ; 21.020207\n105.948318 ; 21.013967\n105.958200 ; 21.006720\n105.979042 ; 20.985521\n105.996185 ; 20.961775\n106.012505 ; 20.949383\n106.021843 ; 20.945286\n106.022339 ; 20.945074\n106.051430 ; 20.934746\n106.080940 ; 20.926743\n106.109261 ; 20.915089\n106.139854 ; 20.920006\n106.168877 ; 20.927440\n106.196762 ; 20.934757\n106.225479 ; 20.936460\n106.256706 ; 20.933900\n106.288704 ; 20.936201\n106.311478 ; 20.947739\n106.315361 ; 20.949995\n106.344600 ; 20.948008\n106.368256 ; 20.958946\n106.394119 ; 20.975416\n106.423683 ; 20.978752\n106.452583 ; 20.969112\n106.481812 ; 20.973562");
    }


    /**
     * Builds the whole screen each time the view is created. The instance is retained across
     * configuration changes, so fields keep their old values between calls; the flags, dialogs and
     * lists below are reset explicitly for that reason.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("BookFragment", "khoi tao lai ui");
        View contentView;
        contentView = inflater.inflate(R.layout.book_new, container, false);
        // Keeps this fragment object across configuration changes. onCreateView still runs again,
        // so every view reference below is re-bound to the new layout.
        setRetainInstance(true);
        rootView = (RelativeLayout) contentView.findViewById(R.id.root_view);

        // The cast requires this fragment to be hosted by Main, which is also needed for
        // reloadConfig below.
        actionBar = ((Main) getActivity()).getSupportActionBar();
        setTitle("XE SẴN SÀNG ĐÓN KHÁCH");

        switcherState = (ViewFlipper) contentView.findViewById(R.id.switcher_state);
        pref = getActivity().getSharedPreferences("AppTaxiDriver", Context.MODE_PRIVATE);

        mMapView = (MapView) contentView.findViewById(R.id.mapView);

        txtStatus3G = (TextView) contentView.findViewById(R.id.txt_status_3g);
        txtStatusGPS = (TextView) contentView.findViewById(R.id.txt_status_gps);
        txtStatusGsm = (TextView) contentView.findViewById(R.id.txt_status_gsm);
        txtStatusBluetooth = (TextView) contentView.findViewById(
                R.id.txt_status_blutooth);
        txtStatusIR = (TextView) contentView.findViewById(R.id.txt_status_IR);
        txtStatusIR.setVisibility(View.GONE);
        // The Bluetooth status is shown only when Bluetooth is enabled in settings and the app is
        // not in KDV mode.
        if (getApp().getSetting().isUseBluetooth() && !getApp().isKDV()) {
            txtStatusBluetooth.setVisibility(View.VISIBLE);
        } else {
            txtStatusBluetooth.setVisibility(View.GONE);
        }
        // The digital font is applied only to the three meter readouts: money, distance and
        // waiting time.
        Typeface typeface = Typeface.createFromAsset(getActivity()
                .getAssets(), "digital.ttf");

        txtMarquee = (TextView) rootView.findViewById(R.id.TextView03);
        // A marquee TextView scrolls only while it is selected or focused, so without this the
        // text stays still.
        txtMarquee.setSelected(true);
        txtMoneyMeter = (TextView) rootView.findViewById(R.id.txt_money_meter);
        imgDataFrom = (ImageView) rootView.findViewById(R.id.imgDataFrom);
        txtMoneyMeter.setTypeface(typeface);
        txtDistanceMeter = (TextView) rootView.findViewById(R.id.txt_distance_meter);
        txtDistanceMeter.setTypeface(typeface);
        txtTimeWaitMeter = (TextView) rootView.findViewById(R.id.txt_time_meter);
        txtTimeWaitMeter.setTypeface(typeface);

        btnHired = (Button) rootView.findViewById(R.id.btn_state_roi_hired);
        btnDonKhach = (Button) rootView.findViewById(R.id.btn_state_roi_donkhach);
        // The hired and pick-up buttons and the face meter start hidden. Later state changes
        // decide when they appear.
        btnHired.setVisibility(View.GONE);
        btnDonKhach.setVisibility(View.GONE);
        llFaceMeter = (LinearLayout) contentView.findViewById(R.id.ll_face);
        llFaceMeter.setVisibility(View.GONE);
        btnHired.setOnClickListener(this);
        btnDonKhach.setOnClickListener(this);

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            int orientation = getResources().getConfiguration().orientation;
        }
        cardView = (CardView) contentView.findViewById(R.id.cardview);
        btnStateRoiByBaoban = (Button) contentView
                .findViewById(R.id.btn_state_roi_baoban);
        Log.d("onCreateView", btnStateRoiByBaoban.toString());

        btnStateRoiByKhachvay = (Button) contentView
                .findViewById(R.id.btn_state_roi_khachvay);
        btnStateRoiByXeptai = (Button) contentView.findViewById(R.id.btn_state_roi_xeptai);
        btnStateBanByHuybaoban = (Button) contentView
                .findViewById(R.id.btn_state_ban_huybaoban);
        btnStateXeptaiByHuyxeptai = (Button) contentView
                .findViewById(R.id.btn_state_xeptai_huyxeptai);
        btnStateXeptaiByKhachvay = (Button) contentView
                .findViewById(R.id.btn_state_xeptai_khachvay);
        btnStateDonkhachByDonduockhach = (Button) contentView
                .findViewById(R.id.btn_state_donkhach_donduockhach);
        btnStateDonkhachByNhackhach = (Button) contentView
                .findViewById(R.id.btn_state_donkhach_nhackhach);
        btnStateDonkhachByKhachhuy = (Button) contentView
                .findViewById(R.id.btn_state_donkhach_khachhuy);
        btnStateDonkhachByHired = (Button) contentView.findViewById(R.id.btn_state_donkhach_hired);
        btnStateDonkhachByLaixehuy = (Button) contentView
                .findViewById(R.id.btn_state_donkhach_laixehuy);
        btnStateChokhachByKetthuc = (Button) contentView
                .findViewById(R.id.btn_state_chokhach_ketthuc);
        btnStateChokhachStop = (Button) contentView.findViewById(R.id.btn_state_chokhach_stop);
        btnStateChokhachPrint = (Button) contentView.findViewById(R.id.btn_state_chokhach_print);
        // Stop and print start hidden. They still get click listeners below, so they work once
        // shown.
        btnStateChokhachStop.setVisibility(View.GONE);
        btnStateChokhachPrint.setVisibility(View.GONE);

        txtStatusApp = (TextView) contentView.findViewById(R.id.txt_status_app);
        txtStatusApp.setVisibility(View.GONE);

        cvInfoDriver = (LinearLayout) contentView.findViewById(R.id.InfoDriver);
        txtViTien = (TextView) contentView.findViewById(R.id.txt_vitaikhoan);
        txtVote = (TextView) contentView.findViewById(R.id.txt_vote);

        txtHuyCuoc = (TextView) contentView.findViewById(R.id.txt_tylehuy);
        txtNhanCuoc = (TextView) contentView.findViewById(R.id.txt_tylenhan);
        viewVi = (View) rootView.findViewById(R.id.viewVi);

        expansionLayout = (ExpansionLayout) contentView.findViewById(R.id.expansionLayout);
        expansionLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout expansionLayout, boolean isExpanded) {
                // When expanded, the control row is hidden so the panel can use the space. The
                // header text depends on IsSongSong in both states.
                if(isExpanded) {
                    contentView.findViewById(R.id.llRootControl).setVisibility(View.GONE);
                    if (getApp().IsSongSong.getValue())
                        ((TextView) contentView.findViewById(R.id.txtTitleExpansionHeader)).setText("Bảng giá");
                    else
                        ((TextView) contentView.findViewById(R.id.txtTitleExpansionHeader)).setText("");
                }
                else {
                    contentView.findViewById(R.id.llRootControl).setVisibility(View.VISIBLE);
                    if (getApp().IsSongSong.getValue())
                        ((TextView) contentView.findViewById(R.id.txtTitleExpansionHeader)).setText("Thông tin");
                    else
                        ((TextView) contentView.findViewById(R.id.txtTitleExpansionHeader)).setText("Thống kê nhanh trong ngày");

                }
            }
        });
        // model and sotai default to "" when the settings or the field is null, so the file name
        // can still be built. Spaces in the model become underscores.
        String model = "";
        if (getApp().getSetting() != null && getApp().getSetting().getModel() != null)
            model = getApp().getSetting().getModel().replace(" ", "_");
        String sotai = "";
        if (getApp().getSetting() != null && getApp().getSetting().getSotai() != null)
            sotai = getApp().getSetting().getSotai();
        Log.d("BookFragment", "url la: " + Url.getImageUrl("banggia_" + Util.splitSoTaiToDonVi(sotai) + "_" + model + ".png.jpg"));
        // The price-board name must be built the same way here, in the log above and in the load
        // below. For model "Vios G" the name is "banggia_" + splitSoTaiToDonVi(sotai) +
        // "_Vios_G.png.jpg". Invalidating Picasso's entry first, together with the NO_CACHE
        // policies, makes the image come from the network every time.
        Picasso.with(getActivity()).invalidate(Url.getImageUrl("banggia_" + Util.splitSoTaiToDonVi(sotai) + "_" + model + ".png.jpg"));

        // The price board is shown only outside KDV mode and when IsSongSong is set.
        if (!getApp().isKDV() && getApp().IsSongSong.getValue()) {
            rootView.findViewById(R.id.imgBangGia).setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(Url.getImageUrl("banggia_" + Util.splitSoTaiToDonVi(sotai) + "_"+ model + ".png.jpg"))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into((ImageView) contentView.findViewById(R.id.imgBangGia));
        }
        txtRank = (TextView) contentView.findViewById(R.id.txt_rank_number);
        imgUser = (CircularImageView) contentView.findViewById(R.id.img_user);

        txtUserName = (AutofitTextView) contentView.findViewById(R.id.txt_user_name);
        txtUserName.setText(getApp().DriverName.getValue());
        txtSoTai = (AutofitTextView) contentView.findViewById(R.id.txt_user_sotai);
        txtSoTai.setVisibility(View.GONE);
        txtSoTai.setText("Số tài: " + getApp().getSetting().getSotai());
        txtContentDonKhach = (TextView) contentView.findViewById(R.id.content_address_person);
        txtContentDonKhach.setText("");


        txtName = (TextView) contentView.findViewById(R.id.txt_name);
        txtNote = (TextView) contentView.findViewById(R.id.txt_note);
        llDonKhach = (LinearLayout) contentView.findViewById(R.id.ll_don_khach);
        llActionCall = (LinearLayout)contentView.findViewById(R.id.llActionCall);
        llNhacKhach = (LinearLayout) contentView.findViewById(R.id.ll_nhac_khach);
        llCancelByCustomer = (LinearLayout) contentView.findViewById(R.id.ll_khach_huy);
        llCancel = (LinearLayout) contentView.findViewById(R.id.ll_cancel_cuoc);
        llStatusCustomer = (LinearLayout) contentView.findViewById(R.id.llStatusCustomer);
        txtPhoneNumber = (TextView) contentView.findViewById(R.id.txtPhoneNumber);
        btnNavigationDiemDon = (ImageButton) contentView.findViewById(R.id.btnNavigationDiemDon);
        btnNavigationDiemDen = (ImageButton) contentView.findViewById(R.id.btnNavigationDiemDen);
        cardViewInfoCustomer = (RelativeLayout) contentView.findViewById(R.id.info_customer);
        llAddressDiemDon = (LinearLayout) contentView.findViewById(R.id.llAddressDiemDon);
        llAddressDiemDen = (LinearLayout) contentView.findViewById(R.id.llAddressDiemDen);
        llAddressDiemDen.setOnClickListener(this);

        cardViewAddress = (CardView) contentView.findViewById(R.id.cardViewAddress);
        // The address card starts hidden until there is an address to show.
        cardViewAddress.setVisibility(View.GONE);
        viewAddress = (View) contentView.findViewById(R.id.viewAddress);
        unlockBar = (UnlockBar) contentView.findViewById(R.id.slide_to_select);
        llStatusConnect = (LinearLayout) contentView.findViewById(R.id.ll_status);

        llInfoDriver = (LinearLayout) contentView.findViewById(R.id.llInfoDriver);
        llInfoCustomer = (ExpansionLayout) contentView.findViewById(R.id.llInfoCustomer);
        llInfoCustomer.setVisibility(View.GONE);
        llInfoCustomer.setOnClickListener(this);

        llControlKhachHang = (LinearLayout) contentView.findViewById(R.id.llControlDonKhach);
        tagGroup = (TagContainerLayout) contentView.findViewById(R.id.tag_group);
        tagGroup.setTheme(-1);
        // 0 as an ARGB color is fully transparent, so the tags draw no background.
        tagGroup.setTagBackgroundColor(0);
        llControlKhachHang.setVisibility(View.GONE);
        view1 = (View) contentView.findViewById(R.id.view1);
        view1.setVisibility(View.GONE);
        llDonKhach.setOnClickListener(this);
        llActionCall.setOnClickListener(this);
        llNhacKhach.setOnClickListener(this);
        llCancelByCustomer.setOnClickListener(this);
        llCancel.setOnClickListener(this);
        btnNavigationDiemDon.setOnClickListener(this);
        btnNavigationDiemDen.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so the plain click listener on the
        // same button (set below) also fires when the finger lifts.
        btnStateChokhachPrint.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String bs = getApp().getSetting().getBs();
                    // In KDV mode the print info uses the KDV vehicle number instead of the normal
                    // one.
                    String sotai = (!getApp().isKDV()) ? getApp().getSetting().getSotai() : getApp().getSetting().getSotaiKdv();
                    UtilView.showDialogWithContent(getActivity(), "Thông tin in", getApp().getAppConfig().getCompanyInfo().toInfo(bs, sotai));
                    return false;
                }
            });
        if (unlockBar != null) {
            unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {

                @Override
                public void onUnlock() {
                    // Start and end of a trip share one slider, and the label text decides which
                    // runs. If the label equals unlock_instructions, commands 9 and then 105 are
                    // pushed in that order and a loading dialog is shown. Any other label ends the
                    // trip. A change to either label or to that string resource changes this
                    // branch.
                    if (unlockBar.getTextLabel().equals(getString(R.string.unlock_instructions))) {
                        Log.d("BookFragment", "da unlock bat dau cuoc");
                        pushServerCommand(9);
                        pushServerCommand(105);
                        showDialogLoading();
                    } else {
                        Log.d("BookFragment", "da unlock ket thuc cuoc");
                        checkKetthucCuoc();
                    }
                }
            });
        }
        txtDiemKhachDen = (TextView) contentView.findViewById(R.id.content_address_diemden);
        txtDiemKhachDen.setText("");

        btnClearAddress = (ImageButton) contentView.findViewById(R.id.btn_clear_address);
        btnClearAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order matters here: clear the text, drop the edit flag and the saved
                // destination, and only then refresh the address view and clear the destination.
                // This way the refresh sees the empty state.
                if (txtDiemKhachDen != null) {
                    txtDiemKhachDen.setText("");
                    getApp().isEditDiemDen.setValue(false);
                    getApp().saveLocationDiemDen(null);
                    updateViewAddress();
                    clearDiemDen();
                    getApp().Logs.writeLog("BookFragment",
                            "ocClick",
                            "Tai xe nhan xoa thong tin diemden");

                }
            }
        });


        //Chỉ hiện layout thông tin khách khi đã đo được chiều cao
        cardViewInfoCustomer.setVisibility(View.INVISIBLE);
        ViewTreeObserver vto = cardViewInfoCustomer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // This listener is never removed, so it runs on every layout pass and keeps
                // heightCustome current. The card starts INVISIBLE rather than GONE because a GONE
                // view is not measured and would keep reporting height 0. It is shown only once a
                // pass gives a height above 0.
                heightCustome = cardViewInfoCustomer.getHeight();
                if (heightCustome > 0)
                    cardViewInfoCustomer.setVisibility(View.VISIBLE);
            }
        });

        //Khoi tao dialog xac nhan dieu xe
        DieuxeDialog = new DieuXeDialog(getContext());

        btnStateRoiByBaoban.setOnClickListener(this);
        btnStateRoiByKhachvay.setOnClickListener(this);
        btnStateRoiByXeptai.setOnClickListener(this);
        btnStateBanByHuybaoban.setOnClickListener(this);
        btnStateXeptaiByHuyxeptai.setOnClickListener(this);
        btnStateXeptaiByKhachvay.setOnClickListener(this);
        btnStateDonkhachByDonduockhach.setOnClickListener(this);
        btnStateDonkhachByNhackhach.setOnClickListener(this);
        btnStateDonkhachByKhachhuy.setOnClickListener(this);
        btnStateDonkhachByLaixehuy.setOnClickListener(this);
        btnStateChokhachByKetthuc.setOnClickListener(this);
        btnStateChokhachStop.setOnClickListener(this);
        btnStateChokhachPrint.setOnClickListener(this);
        btnStateDonkhachByHired.setOnClickListener(this);
        llInfoCustomer.setOnClickListener(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapView);

        // A MapView used directly needs the fragment lifecycle forwarded to it. onCreate must get
        // the saved state before getMapAsync, and onResume is called here so the map renders
        // without waiting for the fragment's own resume.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();

        try {
            // A failure here is only printed. getMapAsync still runs afterwards.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onMapReady on this fragment is called once the map is available.
        mMapView.getMapAsync(this);

        // Drops any trip-info dialog kept by the retained instance, because it was tied to the
        // previous view.
        infoCuocDialog = null;

        // Both loading dialogs are rebuilt so they are bound to the current activity rather than
        // to one from before a recreation.
        LoadingDialogbySync = utilView.DialogLoadingWithContent(getString(R.string.dialog_loading_sync_content), getActivity());
        loadingTinhLai = UtilView.getDialogLoadingDot(getActivity());
        isLoadedImage = false;
        isDirectionFinding = false;

        // The stop-point markers belonged to the previous map instance, so the list starts empty
        // for the new one.
        listStopPoint.clear();

        //Reset 1 so thong tin mac dinh lay tu app
        getConfigParams();

        //Khởi tạo lại layout start home
        ((Main) getActivity()).reloadConfig();


        setDefaultView();

        // Pinging starts only when the ping_server_type config flag is true.
        if (AppConfigs.getInstance().getConfig().getBoolean("ping_server_type")) {
            startPing();
        }
        showTips();
        showWhatNew();
        return contentView;
    }


    private void showTips() {
        TextView txtTips = rootView.findViewById(R.id.txtTips);
        txtTips.setText("CÁCH XỬ LÝ KHI MẤT KẾT NỐI BLUETOOTH:\n- Thoát ứng dụng và mở lại.\n" +
                "- Nếu chờ lâu mà vẫn không thể kết nối bluetooth thành công vui lòng bật tắt lại bluetooth của điện thoại.\n" +
                "- Khởi động lại điện thoại");
    }

    private void setDefaultView() {
        // KDV hides llInfoDriver, while other modes hide cvInfoDriver.
        if (getApp().isKDV()) {
            llInfoDriver.setVisibility(View.GONE);
        } else {
            if (cvInfoDriver != null) {
                cvInfoDriver.setVisibility(View.GONE);
            }
        }
        if (unlockBar != null) {
            unlockBar.setVisibility(View.GONE);
        }
    }

    private void showOptimizations() {
        try {

            final String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // The settings request opens only when the app is not already exempt. Any failure,
            // including a detached fragment, is printed and ignored.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWhatNew() {
        if (!getApp().isWhatNew.getValue()) {
            String[] whatNew = getActivity().getResources().getStringArray(R.array.what_new);
            String content = "";
            // Entries are joined with no separator.
            for (int i = 0; i < whatNew.length; i++) {
                content += whatNew[i];
            }
            UtilView.showDialogWithContent(getContext(), "Có gì mới?", content);
            // Set after the dialog is shown, so the list appears once until the flag is cleared.
            getApp().isWhatNew.setValue(true);
        }
    }

    private void showDialogLoading() {
        if (dialogLoading == null) {
            dialogLoading = UtilView.getDialogLoadingDot(getContext());
            dialogLoading.setCancelable(false);
        }
        dialogLoading.show();
        // Each call posts another 10000 ms (10 s) timeout, so the dialog closes by itself if no
        // ServiceCMDEvent with status 1 or 2 arrives. That event handler removes every pending
        // timeout at once.
        handlerDismissDialog.postDelayed(runnableDismissDialog, 10000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events are received only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * New params replace all previous rules. Both variants stay right-aligned, and only the
     * vertical anchor changes.
     */
    private void setLayoutLLSwButton(boolean Face_Up) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Face_Up) {
            params.addRule(RelativeLayout.ABOVE, R.id.ll_face);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        switcherState.setLayoutParams(params);
    }

    /**
     * Returns null once detached. Callers here dereference it directly, so they must run while
     * attached.
     */
    public DDApplication getApp() {
        if (getActivity() != null) {
            return (DDApplication) getActivity().getApplication();
        } else {
            return null;
        }
    }

    /**
     * Sticky, so the latest model is delivered again on each register in onStart, and the screen
     * restores the last known state.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final TaxiModelNew taxiModel) {
        Log.d("BookFragment", "Data bluetooth" + new Gson().toJson(taxiModel));
        onSyncedData(taxiModel);
    }

    /**
     * Sticky as well, so the last posted event is delivered again on register. Unknown commands
     * show nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ServiceToBookEvent event) {
        if (event == null) return;
        switch (event.getCommand()) {
            case TUNG_DIEM_SUCCESS:
                UtilView.showDialogState(getContext(), true, getString(R.string.nhadiem_thanhcong));
                getApp().Logs.writeLog("BookFragment", "onEvent", "hiem giao dien tung diem thanh cong");
                break;
            case TUNG_DIEM_FAILURE:
                UtilView.showDialogState(getContext(), false, getString(R.string.nhandiem_khong_thanhcong_begin) + "\r\n" + getString(R.string.nhandiem_khong_thanhcong_end));
                getApp().Logs.writeLog("BookFragment", "ServiceToBookEvent", "Hien thong bao Đã có tài nhận trước");
                break;
            case TUNG_DIEM_ERROR:
                UtilView.showDialogState(getContext(), false, getString(R.string.nhandiem_khong_thanhcong_begin) + "\r\n" + getString(R.string.nhandiem_khong_thanhcong_error));
                getApp().Logs.writeLog("BookFragment", "ServiceToBookEvent", "Hien thong bao Đã xảy ra lỗi mạng trong quá trình gửi yêu cầu");
                break;
            case CONNECTED_LOCATION:
                closeThongBao(getString(R.string.location_google_error));
                break;
        }

    }


    public void showConsoleBluetooth(String textContent) {

        // With Bluetooth off, any non-null text is replaced by the Bluetooth-off message. Null
        // still clears and hides the console.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() == false && textContent != null) {
            textContent = "Bluetooth đã bị tắt bởi người dùng";
        }


        TextView txtConsole = rootView.findViewById(R.id.txtConsoleBluetooth);
        if (textContent != null) {
            TranslateAnimation transAnimation;
            // Slides right by the view's own width over 200 ms and then snaps back. Before layout
            // the width is 0, so there is no movement.
            transAnimation = new TranslateAnimation(0, txtConsole.getWidth(), 0, 0);

            transAnimation.setDuration(200);
            txtConsole.startAnimation(transAnimation);
            txtConsole.setText(textContent);
            if (txtConsole.getVisibility() != View.VISIBLE) {
                txtConsole.setVisibility(View.VISIBLE);
            }
        } else {
            txtConsole.setText("");
            txtConsole.setVisibility(View.GONE);
        }
    }

    /**
     * No threadMode means the handler runs on the posting thread. Each case label must equal the
     * whole command text, including the trailing \r\n. Type 1 shows the failure text and type 2
     * the sent text; other types show nothing.
     */
    @Subscribe
    public void onEvent(Command command) {
        Log.d("BookFragment", "command to book " + new Gson().toJson(command));
        switch (command.getCmd()) {
            case "*$$$$$$,METER|STOP|233#\r\n":
                if (command.getType() == 1) {
                    Snackbar.make(rootView, "Đã có lỗi vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                } else if (command.getType() == 2) {
                    // The message depends on the stop flag held in the root model when the reply
                    // arrives. Any missing link in the chain shows nothing.
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                        if (getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().isStop()) {
                            Snackbar.make(rootView, "Đã gửi lệnh tiếp tục tính tiền chờ", Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(rootView, "Đã gửi lệnh ngưng tính tiền chờ", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case "*$$$$$$,METER|HIRED|015#\r\n":
                if (command.getType() == 1) {
                    Snackbar.make(rootView, "Bắt đầu cuốc không thành công, vui lòng thử lại", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else if (command.getType() == 2) {
                    Snackbar.make(rootView, "Bắt đầu cuốc thành công", Snackbar.LENGTH_LONG).show();
                }
                break;
            case "*$$$$$$,METER|VACANT|096#\r\n":
                if (command.getType() == 1) {
                    Snackbar.make(rootView, "Kết thúc cuốc không thành công, vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                } else if (command.getType() == 2) {
                    Snackbar.make(rootView, "Đã gửi lệnh kết thúc, đồng hồ sẽ ngưng tính tiền", Snackbar.LENGTH_LONG).show();
                }
                break;
        }
        // PRINT is matched by prefix because the rest of that command varies.
        if (command.getCmd().startsWith("*$$$$$$,METER|PRINT|")) {
            if (command.getType() == 1) {
                Snackbar.make(rootView, "Gửi lệnh in không thành công, vui lòng thử lại", Snackbar.LENGTH_LONG).show();
            } else if (command.getType() == 2) {
                Snackbar.make(rootView, "Đã gửi lệnh in thành công", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ServiceCMDEvent event) {
        // Status 1 and status 2 both close the loading dialog and cancel its timeout. Any other
        // status leaves it until the timeout fires.
        if (event.getStatus() == 2) {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            handlerDismissDialog.removeCallbacks(runnableDismissDialog);
        } else if (event.getStatus() == 1) {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            handlerDismissDialog.removeCallbacks(runnableDismissDialog);
        }
    }

    //Đồng bộ với máy chủ
    public void onSyncedData(TaxiModelNew taxiModel) {
        try {
            if (taxiModel.getThongTinDinhVi() != null) {
                setIR(taxiModel.getThongTinDinhVi().getIR());
            } else {
                setIR(null);
            }
            setGPS(taxiModel.isGps());
            setBluetooth(taxiModel.isConnectBT());
            checkLockMeter(taxiModel);
            // Error path. The lost-connection dialog is created only once per outage (isShowed),
            // and the outage start time is recorded only while empty, so the first failure time is
            // kept. The method returns here and skips the rest of the sync.
            if (taxiModel.isError()) {
                if (!isShowed) {
                    dialogLostConect = UtilView.getDialogLoading(getString(R.string.notyfication_off_data), getContext());
                    dialogLostConect.setCancelable(true);
                    dialogLostConect.show();
                    if (getApp().beginLostConnect.getValue().isEmpty()) {
                        getApp().Logs.writeLog("AdsunService", "DongBoserver", "xay ra loi trong qua trinh dong bo tu luc: " + UtilView.getCurentTimeInfo());
                        getApp().beginLostConnect.setValue(UtilView.getCurentTimeInfo());
                    }
                    isShowed = true;
                }
                showThongBao(getString(R.string.thongbao_off_data));
                getApp().isOfflineMode.setValue(true);
                // Parallel mode only, non-KDV and Bluetooth connected. The state is 6 when meter
                // info exists and 1 otherwise, and changeState runs only with a non-zero position.
                if (taxiModel != null && taxiModel.getThongTinDinhVi() != null && getApp().IsSongSong.getValue() && (!getApp().isKDV()) && taxiModel.isConnectBT()) {
                    if (taxiModel.getThongTinDinhVi().getThongTinDongHo() != null) {
                        taxiModel.setState(DANG_CHO_KHACH);
                        displayToMeter(taxiModel.getThongTinDinhVi().getThongTinDongHo());
                    } else {
                        taxiModel.setState(ROI);
                    }
                    if (taxiModel.getThongTinDinhVi().getLat() != 0 && taxiModel.getThongTinDinhVi().getLng() != 0) {
                        changeState(taxiModel);
                    }
                }
                return;
            }
            getCurentTime();


            closeThongBao(getString(R.string.thongbao_off_data));
            //dong dialog neu ket noi toi server thanh cong

            if (isShowed) {
                isShowed = false;
                Log.w("BookFragment", "xoa thong tin loi ket noi");
                if (!getApp().beginLostConnect.getValue().isEmpty()) {
                    getApp().beginLostConnect.setValue("");
                }
                if (dialogLostConect != null && dialogLostConect.isShowing()) {
                    dialogLostConect.dismiss();
                }
            }
            if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
                // The sync dialog stays open until the device itself reports a connection.
                if (Util.isConnected(getActivity())) {
                    LoadingDialogbySync.dismiss();
                }
            }
            // Command 0 stops after the indicator and connection handling. Driver info, GSM, zone
            // and state are left as they were.
            if (taxiModel.getCommand() == 0) {
                return;
            }
            updateInfoDriver(taxiModel);
            setGSM(taxiModel.isGsm());
            setZone(taxiModel);
            Log.d("BookFragment", "trang thai den " + new Gson().toJson(taxiModel));
            getApp().DriverName.setValue(taxiModel.getDriverName());
            ((Main) getActivity()).setUserName(taxiModel.getDriverName());
            ((Main) getActivity()).setBienSo(taxiModel.getThongTinDinhVi() != null ? taxiModel.getThongTinDinhVi().getBienSo() : "");
            // The avatar is downloaded at most once per fragment instance. An id spelled "null"
            // counts as no id.
            if (!isLoadedImage && taxiModel.getDriverId() != null && !taxiModel.getDriverId().isEmpty() && !taxiModel.getDriverId().equals("null")) {
                new DownLoadImage(getContext(), this).execute(Url.getAvata(getContext()), taxiModel.getDriverId());
                isLoadedImage = true;
            }

            if (taxiModel.getDriverName() != null) {
                txtUserName.setText(taxiModel.getDriverName());
            }
            txtSoTai.setText("Số tài: " + getApp().getSetting().getSotai());
            changeState(taxiModel);
            // Commands 33 and 34 call pushServerCommand(0) first. The dialog appears only for type
            // 0 and a time different from the one last shown. Because dismissing resets
            // timeInfoServer, repeated syncs cannot stack the same message while it is open, but
            // it can show again after dismissal.
            if (taxiModel.getCommand() == 33 || taxiModel.getCommand() == 34) {
                pushServerCommand(0);
                MessageImageModel messageImageModel = taxiModel.getMessageImageModel();
                if (messageImageModel != null) {
                    if (messageImageModel.getType() == 0 && (!timeInfoServer.equals(messageImageModel.getTime()))) {
                        UtilView.showDialogWithContent(getContext(), getString(R.string.info_server_title), taxiModel.getMsg(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                timeInfoServer = "";
                            }
                        });
                        timeInfoServer = messageImageModel.getTime();
                        getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao lenh 33: " + taxiModel.getMsg());
                    }
                }
            }
            if (taxiModel.getCommand() == 35) {
                // Gson returns null for empty text. Malformed JSON throws, and the outer catch
                // then skips the meter-lost check below.
                MessageImageModel messageImageModel = new Gson().fromJson(taxiModel.getMsg(), MessageImageModel.class);
                if (messageImageModel != null) {
                    if (messageImageModel.getType() == 0 && (!timeInfoServer.equals(messageImageModel.getTime()))) {
                        UtilView.showDialogWithContent(getContext(), "Thông báo từ server", messageImageModel.getContent(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                timeInfoServer = "";
                            }
                        });
                        timeInfoServer = messageImageModel.getTime();
                    }
                    // Logged for every parsed message, even when no dialog is shown.
                    getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao lenh 35: " + new Gson().toJson(messageImageModel));
                }
            }

            if (taxiModel != null) {
                // The meter-lost notice is shown or closed on every sync that gets this far.
                if (taxiModel.isMatDongHo()) {
                    showThongBao(getString(R.string.thongbao_mat_dongho));
                    getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao mat dong ho ");
                } else {
                    closeThongBao(getString(R.string.thongbao_mat_dongho));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setTitle(String title) {
        if (((Main) getActivity()).Title == null) return;
        // The text is set only when it changes. setSelected(true) lets a marquee TextView scroll.
        if (!((Main) getActivity()).Title.getText().toString().equals(title)) {
            ((Main) getActivity()).Title.setText(title);
            ((Main) getActivity()).Title.setSelected(true);
        }
    }

    private void changeState(TaxiModel taxi) {
        // Markers are refreshed for every state, including those filtered out below; moving this
        // after the state check would leave markers stale for the other states.
        updatePositionMarker(taxi);
        // A dispatch offer (state 4) opens the offer dialog, once per offer id.
        if (taxi.getState() == NHAN_DIEU_XE) {
            NhanDieuXe(taxi);
        }
        // only states 1, 2, 3, 5 and 6 update the screen
        if (taxi.getState() != ROI && taxi.getState() != BAN
                && taxi.getState() != XEP_TAI && taxi.getState() != DANG_DON_KHACH && taxi.getState() != DANG_CHO_KHACH) {
            return;
        }
        updateViewAddress();
        // The cast assumes every model in states 1, 2, 3, 5 and 6 is a TaxiModelNew; any other
        // subtype throws ClassCastException here.
        TaxiModelNew taxiModelNew = (TaxiModelNew) taxi;

        updateViewKhachHang(taxiModelNew.getThongTinKhachHang());
        if (taxi.getState() == DANG_CHO_KHACH) {
            //set lai title box dia chi
            ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.diem_den));
        } else {
            ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.tim_duong));
        }
        // Passes null in states 5 and 6, otherwise true only in state 2.
        if (taxi.getState() == DANG_CHO_KHACH || taxi.getState() == DANG_DON_KHACH) {
            ((Main) getActivity()).setStateBaoBan(null);
        } else {
            ((Main) getActivity()).setStateBaoBan(taxi.getState() == BAN);
        }
        String title = "";


        switch (taxi.getState()) {
            case ROI: {
                title = getString(R.string.state_roi_title);
                //For mobile KDV
                if (getApp().IsSongSong.getValue() && taxiModelNew.isConnectBT() && !getApp().isKDV()) {
                    btnHired.setVisibility(View.VISIBLE);
                } else
                    btnHired.setVisibility(View.GONE);

                switcherState.setDisplayedChild(0);
                getApp().isBatDauCuocDisplay.setValue(false);
                getApp().saveViettelPayInfo(null);

                // The field is static, so clearing it here affects every Book instance, not just
                // this one.
                curentCuoc = null;

                removePolylineTrip();

                //clear map
                if (listStopPoint != null && listStopPoint.size() > 0) {
                    for (Marker marker : listStopPoint) {
                        marker.remove();
                    }
                }
                if (infoCuocDialog != null && infoCuocDialog.isShowing()) {
                    infoCuocDialog.dismiss();
                }
                if (infoTuyenDialog != null && infoTuyenDialog.isShowing()) {
                    infoTuyenDialog.dismiss();
                }
                if (dialogComfirmMoneyMeter != null && dialogComfirmMoneyMeter.isShowing()) {
                    dialogComfirmMoneyMeter.dismiss();
                }
                // Only this dialog reference is dropped; the other two stay for reuse after being
                // dismissed.
                infoCuocDialog = null;
                //Hiển thị thông báo ứng dụng
                getApp().setShowThongBao(true);
                break;
            }

            case BAN: {
                title = getString(R.string.state_ban_title);
                switcherState.setDisplayedChild(1);
                break;
            }

            case XEP_TAI: {
                title = getString(R.string.state_xeptai_title);
                switcherState.setDisplayedChild(2);
                break;
            }

            case NHAN_DIEU_XE: {
                title = getString(R.string.state_nhandieuxe_title);
                switcherState.setDisplayedChild(10);
                saveDataInfoAddress(taxi);

                break;
            }

            case DANG_DON_KHACH: {
                title = getString(R.string.state_dangdonkhach_title);
                switcherState.setDisplayedChild(3);
                rootView.findViewById(R.id.llRootControl).setVisibility(View.VISIBLE);
                //For mobile KDV
                if (getApp().IsSongSong.getValue() && taxiModelNew.isConnectBT() && !getApp().isKDV()) {
                    btnStateDonkhachByHired.setVisibility(View.VISIBLE);
                } else {
                    btnStateDonkhachByHired.setVisibility(View.GONE);
                }
                // Logging only; the pickup data is handled by stateDonKhach below.
                if (taxi.getCuocNhan() != null) {
                    String json = new Gson().toJson(taxi.getCuocNhan());
                    Log.d("BookFragment", "dia chi don khach la: " + json);
                } else {
                    Log.d("BookFragment", "dia chi don khach null");
                }
                stateDonKhach(taxi);
                break;
            }

            case DANG_CHO_KHACH: {
                title = getString(R.string.state_chokhach_title);
                rootView.findViewById(R.id.llRootControl).setVisibility(View.VISIBLE);

                switcherState.setDisplayedChild(4);
                //For mobile KDV
                if (getApp().IsSongSong.getValue() && taxiModelNew.isConnectBT() && !getApp().isKDV()) {
                    btnStateChokhachStop.setVisibility(View.VISIBLE);
                    btnStateChokhachPrint.setVisibility(View.VISIBLE);
                } else {
                    btnStateChokhachStop.setVisibility(View.GONE);
                    btnStateChokhachPrint.setVisibility(View.GONE);
                }
                if (taxi.getCuocNhan() != null) {
                    String json = new Gson().toJson(taxi.getCuocNhan());
                    Log.d("BookFragment", "dia chi don khach la: " + json);
                } else {
                    Log.d("BookFragment", "dia chi don khach null");
                }

                stateChoKhach(taxi);
                break;
            }

            default:
                break;
        }

        // The lock title and notice take precedence over the state title. showThongBao replaces
        // the text, so when both apply, the distance notice below overwrites the lock notice.
        if (taxi.isKhoaTai()) {
            setTitle(getString(R.string.state_khoatai_title));
            showThongBao(getString(R.string.thongbao_khoa_tai));
        } else {
            setTitle(title);
            closeThongBao(getString(R.string.thongbao_khoa_tai));

        }

        // A configured distance of 0 or less turns this check off. Example: with a limit of 500
        // and a distance of 612.4, the notice shows the two message parts around 612.
        if (this.getApp().getDistanceToDriver() >= this.getApp().getConfigServer().getKhoangcachkiemtralogout() && this.getApp().getConfigServer().getKhoangcachkiemtralogout() > 0 && this.getApp().getRootTaxiModel() != null &&
                (this.getApp().getRootTaxiModel().getState() == ROI
                        || this.getApp().getRootTaxiModel().getState() == BAN)) {
            showThongBao(getString(R.string.thongbao_bao_ban_a) + Math.round(this.getApp().getDistanceToDriver()) + getString(R.string.thongbao_bao_ban_b));
        } else {
            closeThongBao(getString(R.string.thongbao_bao_ban_a));
        }
    }


    private void showThongBao(String msg) {
        txtStatusApp.setVisibility(View.VISIBLE);
        txtStatusApp.setText(msg);
    }

    private void closeThongBao(String msg) {
        // Hides the bar only when it is empty or showing this very notice, so closing one notice
        // never hides a different one that is currently shown.
        if (txtStatusApp.getText().toString().isEmpty() || txtStatusApp.getText().toString().contains(msg)) {
            txtStatusApp.setVisibility(View.GONE);
        }
    }


    /**
     * Event nhận lệnh từ máy in
     */

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothEvent event) {
        // The sticky subscription delivers the last posted BluetoothEvent as soon as this fragment
        // registers. The returned name is not used.
        DDApplication.getInstance().getSetting().getBluetoothName();
        if (event != null) {
            // no command is handled here
            switch (event.getCommand()) {
                default:
                    break;
            }
        }

    }

    private void updateInfoDriver(TaxiModelNew taxiModelNew) {
        // Fills the driver card only while it is visible. The counts read as part over total, e.g.
        // 2 cancelled of 10 assigned shows "2/10".
        if (taxiModelNew != null && cvInfoDriver != null && cvInfoDriver.getVisibility() == View.VISIBLE) {
            txtViTien.setText(UtilView.getFormatNumble().format(taxiModelNew.getViTien()) + " VND");
            txtVote.setText(UtilView.getFormatNumble1().format(taxiModelNew.getVote()));
            txtHuyCuoc.setText(taxiModelNew.getSoCuocHuy() + "/" + taxiModelNew.getSoCuocDuocDieu());
            txtNhanCuoc.setText(taxiModelNew.getSoCuocNhan() + "/" + taxiModelNew.getSoCuocDuocDieu());
        }
    }

    private void updateViewAddress() {
        // The root taxi model must be non-null here; it is dereferenced without a check. The
        // destination text is kept while it is being edited.
        if (getApp().getRootTaxiModel().getThongTinKhachHang() == null) {
            txtContentDonKhach.setText("");
            if (!getApp().isEditDiemDen.getValue()) {
                txtDiemKhachDen.setText("");
            }
        }

        txtContentDonKhach.setSingleLine(getApp().getSettingUser().isSingleAddress());
        txtDiemKhachDen.setSingleLine(getApp().getSettingUser().isSingleAddress());

        if (txtContentDonKhach.getText().toString().isEmpty()) {
            llAddressDiemDon.setVisibility(View.GONE);
            viewAddress.setVisibility(View.GONE);
            clearDiemDon();
        } else {
            llAddressDiemDon.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.GONE);
        }

        if (txtDiemKhachDen.getText().toString().isEmpty()) {
            llAddressDiemDen.setVisibility(View.GONE);
            viewAddress.setVisibility(View.GONE);
            clearDiemDen();
        } else {
            llAddressDiemDen.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.VISIBLE);
        }

        if (txtContentDonKhach.getText().toString().isEmpty() && txtDiemKhachDen.getText().toString().isEmpty()) {
            cardViewAddress.setVisibility(View.GONE);
        } else {
            cardViewAddress.setVisibility(View.VISIBLE);
        }

        // This check runs last and decides the divider: it is shown only when both address rows
        // are visible, overriding the settings made above.
        if (llAddressDiemDon.getVisibility() == View.GONE || llAddressDiemDen.getVisibility() == View.GONE) {
            viewAddress.setVisibility(View.GONE);
        } else {
            viewAddress.setVisibility(View.VISIBLE);
        }
    }

    //5 dang don khach
    //6 cho khach
    private void updateViewKhachHang(ThongTinKhachHang thongTinKhachHang) {

        // The branch is chosen from the root model's state, not from the customer info passed in.
        if (this.getApp().getRootTaxiModel().getState() == DANG_DON_KHACH) {
            cardViewInfoCustomer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.llShowInfoCustom).setOnClickListener(this);
            rootView.findViewById(R.id.btnShowInfoCustom).setOnClickListener(this);
            llInfoDriver.setVisibility(View.GONE);
            if (cvInfoDriver != null) {
                cvInfoDriver.setVisibility(View.GONE);
            }
            llInfoCustomer.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            llControlKhachHang.setVisibility(View.VISIBLE);
            if (getApp().isKDV()) {
                if (unlockBar != null) {
                    unlockBar.setVisibility(View.VISIBLE);
                    unlockBar.setTextLabel(getString(R.string.unlock_instructions));
                }
            }
            llFaceMeter.setVisibility(View.GONE);
            if (getApp().IsSongSong.getValue() && !getApp().isKDV()) {
                switcherState.setVisibility(View.VISIBLE);
            } else {
                switcherState.setVisibility(View.GONE);
            }
        } else if (this.getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
            rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                view1.setVisibility(View.VISIBLE);
                cardViewInfoCustomer.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.llShowInfoCustom).setOnClickListener(this);
                rootView.findViewById(R.id.btnShowInfoCustom).setOnClickListener(this);
                llInfoCustomer.setVisibility(View.VISIBLE);
            } else {
                llStatusConnect.setVisibility(View.VISIBLE);

                llInfoCustomer.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }

            llControlKhachHang.setVisibility(View.GONE);
            if (getApp().isKDV() && unlockBar != null) {
                unlockBar.setVisibility(View.VISIBLE);
                unlockBar.setTextLabel(getString(R.string.unlock_instructions_ketthuc));
                btnStateChokhachByKetthuc.setVisibility(View.GONE);
            } else {
                btnStateChokhachByKetthuc.setVisibility(View.VISIBLE);
            }
            switcherState.setVisibility(View.VISIBLE);
            if (cvInfoDriver != null) {
                cvInfoDriver.setVisibility(View.GONE);
            }
            // The driver info row shows in state 6 only when there is no customer info, parallel
            // mode is off and the device is not KDV.
            if (getApp().getRootTaxiModel().getThongTinKhachHang() == null && !getApp().IsSongSong.getValue() && !getApp().isKDV())
                llInfoDriver.setVisibility(View.VISIBLE);
            else
                llInfoDriver.setVisibility(View.GONE);


        } else {
            llStatusConnect.setVisibility(View.VISIBLE);
            this.cvInfoDriver.setVisibility(View.VISIBLE);
            if (getApp().isKDV()) {
                llInfoDriver.setVisibility(View.GONE);
                if (viewVi != null) viewVi.setVisibility(View.VISIBLE);
            } else {
                if (cvInfoDriver != null && viewVi != null)
                    viewVi.setVisibility(View.GONE);
                llInfoDriver.setVisibility(View.VISIBLE);
            }
            if (unlockBar != null) {
                unlockBar.setVisibility(View.GONE);
            }
            llControlKhachHang.setVisibility(View.GONE);
            switcherState.setVisibility(View.VISIBLE);
            llFaceMeter.setVisibility(View.GONE);
            llInfoCustomer.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }
        if (thongTinKhachHang != null) {
            if (thongTinKhachHang.getLocation() != null && thongTinKhachHang.getLocation().getAddr() != null && !thongTinKhachHang.getLocation().getAddr().equals(txtContentDonKhach.getText().toString()) && getApp().getRootTaxiModel().getState() == DANG_DON_KHACH) {
                //trường hơp đơn khách
                String diemDon = thongTinKhachHang.getLocation().getAddr();
                txtContentDonKhach.setText(diemDon);
                // A configured size of 0 means keep the current text size; the same rule applies
                // to the other size settings below.
                if (getApp().getSettingUser().getSizeDonKhach() != 0) {
                    txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
                }
                // Must run before the route check below, because that check reads the pickup row's
                // visibility, which is only updated here from the new text.
                updateViewAddress();
            }
            if (getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                // In state 6 the pickup text is always cleared, so updateViewAddress hides the
                // pickup row and clears the pickup point on its next run.
                txtContentDonKhach.setText("");
                if (getApp().getSettingUser().getSizeDonKhach() != 0) {
                    txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
                }
            }

            // route to the pickup point is drawn only if no polyline for this customer exists yet
            boolean isVeGoc = diemdonPolyline == null || (diemdonPolyline.getTag() == null || (int) diemdonPolyline.getTag() != thongTinKhachHang.getId());

            // The pickup polyline's tag holds the customer id, so a route is requested only once
            // per customer. The tag is unboxed as an int, so it must only ever hold an Integer.
            // This also needs the pickup row to be visible, which the updateViewAddress call above
            // sets after new pickup text is written.
            if (isVeGoc && isMapReady && llAddressDiemDon.getVisibility() == View.VISIBLE && !txtContentDonKhach.getText().toString().isEmpty() && thongTinKhachHang.getLocation() != null) {
                findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat()
                        , getApp().getRootTaxiModel().getThongTinDinhVi().getLng()
                        , thongTinKhachHang.getLocation().getLat()
                        , thongTinKhachHang.getLocation().getLng()
                        , "driving"
                        , true
                        , POLYLINE_DIEMDON);
            }

            // Runs at most once per customer id, only in state 6 and only while the destination is
            // not being edited. A latitude or longitude of 0 counts as no coordinates.
            if (thongTinKhachHang.getEnd() != null && thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().equals(txtDiemKhachDen.getText().toString()) && !thongTinKhachHang.getEnd().getAddr().isEmpty() && idCuocDiemDen != thongTinKhachHang.getId() && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH && !getApp().isEditDiemDen.getValue() && thongTinKhachHang.getEnd().getLat() != 0 && thongTinKhachHang.getEnd().getLng() != 0) {
                if (thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {


                    //trường hợp chờ khách
                    if (hashMapPolylineDiemDen.get(thongTinKhachHang.getId()) == null) {
                        if (this.getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                            if (isMapReady && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH && !getApp().isEditDiemDen.getValue() && thongTinKhachHang.getEnd().getLat() != 0 && thongTinKhachHang.getEnd().getLng() != 0 && thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
                                setupDiemDen(new it.mahd.taxidriver.model.Location(thongTinKhachHang.getEnd()), "");
                            }
                        }
                    }


                } else {
                    txtDiemKhachDen.setText("Không có địa chỉ điểm đến");
                }
                // Recording the id blocks this branch for the same customer from now on, so a
                // later destination change for that id is not handled here.
                idCuocDiemDen = thongTinKhachHang.getId();
                getApp().isEditDiemDen.setValue(false);
            }


            if (thongTinKhachHang.getName() != null && !thongTinKhachHang.getName().equals(txtName.toString())) {
                txtName.setVisibility(View.VISIBLE);
                txtName.setText(thongTinKhachHang.getName());
                if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
                    txtName.setTextSize(getApp().getSettingUser().getSizeNameCustomer());
                }
            } else
                txtName.setVisibility(View.GONE);


            if (thongTinKhachHang.getNote() != null && !thongTinKhachHang.getNote().equals(txtNote) && !thongTinKhachHang.getNote().isEmpty()) {
                txtNote.setVisibility(View.VISIBLE);
                txtNote.setText("Ghi chú: " + thongTinKhachHang.getNote());
                if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
                    txtNote.setTextSize(getApp().getSettingUser().getSizeNameCustomer());
                }
            } else
                txtNote.setVisibility(View.GONE);


            if (thongTinKhachHang.getPhone() != null && !thongTinKhachHang.getPhone().isEmpty()) {
                // The number is shown only for customers flagged in getHashMapNhanDon, but the
                // call action stays visible whenever a phone exists.
                txtPhoneNumber.setText(getApp().getHashMapNhanDon(thongTinKhachHang.getId()) ? thongTinKhachHang.getPhone() : "");
                llActionCall.setVisibility(View.VISIBLE);
                if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
                    // The phone text is 8 units larger than the name size, e.g. a name size of 16
                    // gives 24.
                    txtPhoneNumber.setTextSize(getApp().getSettingUser().getSizeNameCustomer() + 8);
                }
            } else
                llActionCall.setVisibility(View.GONE);

            if (thongTinKhachHang.getIsselloff()) {
                // Status tags are keyed by their second argument; each add has a matching remove
                // in the else branch, so a tag disappears once its condition no longer holds.
                addStautsCustomerViewGroup(getString(R.string.txt_khuyen_mai), getString(R.string.txt_khuyen_mai), R.drawable.shape_rectangle_fill_red, 17, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoPromotion(getApp().getRootTaxiModel().getThongTinKhachHang());
                    }
                });
            } else {
                removeStautsCustomerViewGroup(getString(R.string.txt_khuyen_mai));
            }

            if (thongTinKhachHang.getIdBangGiaTuyen() != 0 && thongTinKhachHang.getBangGiaTuyen() != null) {
                addStautsCustomerViewGroup(getString(R.string.txt_tuyen), getString(R.string.txt_tuyen), R.drawable.shape_rectangle_fill_red, 17, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBangGiaTuyen(getApp().getRootTaxiModel().getThongTinKhachHang());
                    }
                });
            } else {
                removeStautsCustomerViewGroup(getString(R.string.txt_tuyen));
            }

            if (thongTinKhachHang.getMoney() != 0 && getApp().isKDV()) {
                // The amount is rounded to a whole number before formatting and is shown only on
                // KDV devices.
                addStautsCustomerViewGroup(UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getMoney())) + "đ", getString(R.string.tag_money), 0, 17, null);
            } else {
                removeStautsCustomerViewGroup(getString(R.string.tag_money));
            }

            if (thongTinKhachHang.getDistance() != 0 && getApp().isKDV()) {
                // The distance is divided by 1000 before formatting, e.g. 2350 becomes 2.35 and is
                // shown with "Km".
                addStautsCustomerViewGroup(UtilView.getFormatNumble2().format(thongTinKhachHang.getDistance() / 1000.0) + "Km", getString(R.string.tag_distance), 0, 17, null);
            } else {
                removeStautsCustomerViewGroup(getString(R.string.tag_distance));
            }

            // Marks this customer id as already shown in the application-wide map.
            getApp().infoCustomeShowed.put(thongTinKhachHang.getId(), true);


        } else {
            // Without customer info the pickup text is cleared, so the next updateViewAddress
            // hides the pickup row.
            txtContentDonKhach.setText("");
        }

    }
    /**
     * Adds a status chip to llStatusCustomer, or only retitles it when a chip with this tag
     * exists. In that case the color, size and listener are ignored. A color of 0 keeps the
     * layout's look, and a size of 0 or less keeps the default size.
     */
    private void addStautsCustomer(String title, String tag, int colorBackgroundTransparent, float fontSize,  View.OnClickListener onClickListener) {
        TextView existingTextView = checkStautsCustomer(tag);
        if(null != existingTextView) {
            existingTextView.setText(title);

        } else {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View addView = inflater.inflate(R.layout.status_customer_item, null);

            TextView textView = (TextView) addView.findViewById(R.id.txtTitle);
            if(colorBackgroundTransparent!=0){
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_rectangle_fill_transparent);
                // MULTIPLY tints the translucent shape with the given color, and the text takes
                // the same color.
                drawable.setColorFilter(new PorterDuffColorFilter(colorBackgroundTransparent, PorterDuff.Mode.MULTIPLY));
                textView.setBackground(drawable);
                textView.setTextColor(colorBackgroundTransparent);
            }
            textView.setText(title);
            textView.setTag(tag);
            if(fontSize > 0.0f){
                textView.setTextSize(fontSize);
            }
            if (null != onClickListener){
                addView.setOnClickListener(onClickListener);
            }


            llStatusCustomer.addView(addView);
        }

    }

    /**
     * Same as addStautsCustomer, but for tagGroup. Here the tag is also set on the root view,
     * because removeStautsCustomerViewGroup matches on the root rather than on txtTitle. A
     * drawable of 0 keeps the layout background.
     */
    private void addStautsCustomerViewGroup(String title, String tag, int drawable, float fontSize, View.OnClickListener onClickListener) {
        TextView existingTextView = checkStautsCustomerViewGroup(tag);
        if(null != existingTextView) {
            existingTextView.setText(title);

        } else {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View addView = inflater.inflate(R.layout.status_customer_item, null);
            addView.setTag(tag);
            TextView textView = (TextView) addView.findViewById(R.id.txtTitle);
            if(drawable!=0){
                textView.setBackground(ContextCompat.getDrawable(getContext(), drawable));
            }
            textView.setText(title);
            textView.setTag(tag);
            if(fontSize > 0.0f){
                textView.setTextSize(fontSize);
            }
            if (null != onClickListener){
                addView.setOnClickListener(onClickListener);
            }
            tagGroup.addView(addView);
        }

    }
    /**
     * Finds a chip in llStatusCustomer by the tag on its txtTitle view, or returns null. Every
     * child's txtTitle must carry a non-null String tag, because the tag is cast and compared
     * directly.
     */
    private TextView checkStautsCustomer(String tag){

        int childCount = llStatusCustomer.getChildCount();
        if(childCount>0) {
            for (int i = 0; i < childCount; i++) {
                View child = llStatusCustomer.getChildAt(i);
                if(null != child) {
                    TextView textView = (TextView) child.findViewById(R.id.txtTitle);
                    if(null != textView){
                        if(((String) (textView.getTag())).equals(tag)){
                            return textView;
                        }
                    }
                }
            }

        }
        return null;

    }
    /**
     * Lookup by the txtTitle tag inside tagGroup, returning null when nothing matches.
     */
    private TextView checkStautsCustomerViewGroup(String tag){

        int childCount = tagGroup.getChildCount();
        if(childCount>0) {
            for (int i = 0; i < childCount; i++) {
                View child = tagGroup.getChildAt(i);
                if(null != child) {
                    TextView textView = (TextView) child.findViewById(R.id.txtTitle);
                    if(null != textView){
                        if(((String) (textView.getTag())).equals(tag)){
                            return textView;
                        }
                    }
                }
            }

        }
        return null;

    }

    /**
     * Removes chips whose txtTitle tag equals the tag. The child count is read once before the
     * loop.
     */
    private void removeStautsCustomer(String tag){

        int childCount = llStatusCustomer.getChildCount();
        if(childCount>0) {
            for (int i = 0; i < childCount; i++) {
                View child = llStatusCustomer.getChildAt(i);
                if(null != child) {
                    TextView textView = (TextView) child.findViewById(R.id.txtTitle);
                    if(null != textView){
                        if(((String) (textView.getTag())).equals(tag)){
                            llStatusCustomer.removeViewAt(i);

                        }
                    }
                }
            }

        }

    }
    /**
     * Matches on the child's own tag, which addStautsCustomerViewGroup sets.
     */
    private void removeStautsCustomerViewGroup(String tag){

        int childCount = tagGroup.getChildCount();
        if(childCount>0) {
            for (int i = 0; i < childCount; i++) {
                View child = tagGroup.getChildAt(i);
                if(null != child) {

                    if(null != child){
                        if(((String) (child.getTag())).equals(tag)){
                            tagGroup.removeViewAt(i);
                        }
                    }
                }
            }

        }

    }
    /**
     * Shows the dispatch dialog for a ride. States 5 and 6 are skipped, and so is an id equal to
     * the last one shown, so a repeated push for the same ride does not reopen the dialog.
     * DieuxeDialog must already be non-null before the first call, because isShowing() is called
     * on it.
     */
    private void NhanDieuXe(TaxiModel taxi) {

        if (taxi.getState() != DANG_DON_KHACH && taxi.getState() != DANG_CHO_KHACH && !lastOfferId.equals(taxi.getId())) {

            lastOfferId = taxi.getId();

            int currentCountDieuCuoc = 0;
            // The count of rides offered so far comes from the dialog still on screen, then grows
            // by one. A fresh dialog after the old one has closed starts again at 1.
            if (DieuxeDialog.isShowing()) {
                currentCountDieuCuoc = DieuxeDialog.count;
                DieuxeDialog.dismiss();
            }

            final BlinkTextView titleCount;

            DieuxeDialog = new DieuXeDialog(getContext());

            DieuxeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DieuxeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DieuxeDialog.setContentView(R.layout.dieuxe_dialog);
            DieuxeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            ProgressBar progressBar = (ProgressBar) DieuxeDialog.findViewById(R.id.progress_bar);

            BlinkTextView txt_tip = (BlinkTextView) DieuxeDialog.findViewById(R.id.txt_tip);

            RelativeLayout ll_background_dieuxe = (RelativeLayout) DieuxeDialog.findViewById(R.id.ll_background_dieuxe);

            RippleBackground rippleBackground = (RippleBackground) DieuxeDialog.findViewById(R.id.ripple_background_dieuxe);

            Button btnReject = (Button) DieuxeDialog.findViewById(R.id.btn_tuchoi_dialog);
            LinearLayout ll_socuoc_dieu = (LinearLayout) DieuxeDialog.findViewById(R.id.ll_socuoc_dieu);
            TextView txt_socuoc_dieu = (TextView) DieuxeDialog.findViewById(R.id.txt_socuoc_dieu);

            TextView titleDiemDon = (TextView) DieuxeDialog.findViewById(R.id.title_address_diemdon);
            Button btnNhanDiem = (Button) DieuxeDialog.findViewById(R.id.btnNhanDiem);

            currentCountDieuCuoc = currentCountDieuCuoc + 1;
            txt_socuoc_dieu.setText(String.valueOf(currentCountDieuCuoc));
            if (getApp().getConfigServer().getTungdiem()) {
                ll_socuoc_dieu.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.GONE);
            } else {
                ll_socuoc_dieu.setVisibility(View.GONE);
                btnReject.setVisibility(View.VISIBLE);
            }
            btnReject.setVisibility(View.GONE);
            // The count is read back from the label so the next call can carry it forward.
            DieuxeDialog.count = Integer.valueOf(txt_socuoc_dieu.getText().toString());
            titleCount = (BlinkTextView) DieuxeDialog.findViewById(R.id.nhan_diem_count);


            txt_tip.setFadingDuration(300);
            titleCount.setFadingDuration(1000);
            titleCount.setDelayAfterFadein(0);
            titleCount.setDelayAfterFadeout( 0);


            // The bar and the timer both work in tenths of a second. With a countdown of 30, max
            // is 300 and the timer runs 30000 ms in 100 ms ticks. At 12345 ms left, progress is
            // 123 and the label shows "12s".
            progressBar.setMax(getApp().getConfigServer().getCountdown() * 10);
            Log.d("testViewDialog", "ma code " + 0);


            rippleBackground.startRippleAnimation();
            // The old timer must be stopped first. Its onFinish dismisses whatever DieuxeDialog
            // points to, which is now the new dialog.
            if (null != countTimer) {
                countTimer.cancel();
                countTimer = null;
            }

            countTimer = new CountDownTimer(getApp().getConfigServer().getCountdown() * 1000, 100) {

                @Override
                public void onTick(final long millisUntilFinished) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            titleCount.setText(millisUntilFinished / 1000 + "s");

                            progressBar.setProgress((int) millisUntilFinished / 100);
                            Log.d("timer", "timer:" + millisUntilFinished);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    DieuxeDialog.dismiss();
                }
            };
            // One-touch setting: a tap anywhere on the background accepts. Otherwise the driver
            // has to drag the slider, and the tap hint is hidden.
            if(getApp().getSettingUser().isOneTouch()) {
                ll_background_dieuxe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop the countdown before dismissing so onFinish does not fire later.
                        // The command sent is 100 when getTungdiem() is on, otherwise 6.
                        if (null != countTimer) {
                            countTimer.cancel();
                        }
                        if (getApp().getConfigServer().getTungdiem()) {
                            pushServerCommand(100);
                        } else {
                            pushServerCommand(6);
                        }
                        DieuxeDialog.dismiss();
                    }
                });
                txt_tip.setVisibility(View.VISIBLE);
            }else{
                final UnlockBar slider = (UnlockBar) DieuxeDialog.findViewById(R.id.slide_to_select);
                slider.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                    @Override
                    public void onUnlock() {
                        if (null != countTimer) {
                            countTimer.cancel();
                        }
                        if (getApp().getConfigServer().getTungdiem()) {
                            pushServerCommand(100);
                        } else {
                            pushServerCommand(6);
                        }
                        DieuxeDialog.dismiss();
                    }
                });
                txt_tip.setVisibility(View.GONE);
            }
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DieuxeDialog.dismiss();
                    // 101 is sent after the dialog is dismissed, and the timer is left running.
                    pushServerCommand(101);
                }
            });
            countTimer.start();
            // Only a cancel (back key or outside touch) pauses the sound. dismiss() from the timer
            // or the accept handlers does not call this listener.
            DieuxeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    HXSound.pause();
                }
            });

            DieuxeDialog.show();
        }
    }
    /**
     * taxi must be a TaxiModelNew. The text is only replaced when the address really
     * changes, so the same update again neither resets the size nor calls updateViewAddress. A
     * saved size of 0 leaves the current size as it is.
     */
    private void stateDonKhach(TaxiModel taxi) {


        ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew) taxi).getThongTinKhachHang();
        if (thongTinKhachHang != null && thongTinKhachHang.getLocation() != null && thongTinKhachHang.getLocation().getAddr() != null) {
            if (!thongTinKhachHang.getLocation().getAddr().equals(txtContentDonKhach.getText().toString())) {
                txtContentDonKhach.setText(thongTinKhachHang.getLocation().getAddr());
                if (getApp().getSettingUser().getSizeDonKhach() != 0) {
                    txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
                }

                updateViewAddress();
            }


        }


    }
    /**
     * Acts only when isShowDon is false and the confirmation view is present. It swaps that view
     * for the customer info block. The phone number is shown only if getHashMapNhanDon returns
     * true for the customer id, which must parse as an integer.
     */
    private void addXacNhanDon(ThongTinKhachHang thongTinKhachHang, boolean isShowDon) {
        if (null != cardViewInfoCustomer && null != cardViewInfoCustomer.findViewWithTag("xac_nhan_don_khach") && isShowDon == false) {
            cardViewInfoCustomer.removeView(cardViewInfoCustomer.findViewWithTag("xac_nhan_don_khach"));
            rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
            txtPhoneNumber.setText(getApp().getHashMapNhanDon(thongTinKhachHang.getId())?thongTinKhachHang.getPhone():"");
            getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Dong giao dien nhan don hien thong tin khach hang: " + new Gson().toJson(thongTinKhachHang));
        }
    }


    void showPopupWindow(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup menu to show item icons
        try {
            // PopupMenu offers no public way to show item icons, so this reaches its private
            // mPopup helper and calls setForceShowIcon. If any step fails, the exception is caught
            // and the menu still opens without icons.
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pickup menu is used for btn_action_menu_diemdon, and the waiting menu for every
        // other view.
        if(view.getId() == R.id.btn_action_menu_diemdon) {
            popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
        }else{
            popup.getMenuInflater().inflate(R.menu.popup_in_chokhach, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_reload_route_diemdon:
                        if (getApp().getThongTinKhachHang() != null && getApp().getThongTinKhachHang().getLocation() != null) {
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(), getApp().getThongTinKhachHang().getLocation().getLat(), getApp().getThongTinKhachHang().getLocation().getLng(), "driving",true,POLYLINE_DIEMDON);

                        } else {
                            Toast.makeText(getActivity(), "Không có thông tin điểm đón", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.action_reload_route_diemden:
                        if (getApp().getLocationDiemDen() != null) {
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(), getApp().getLocationDiemDen().getLat(), getApp().getLocationDiemDen().getLng(), "driving",true,POLYLINE_DIEMDEN);

                        } else {
                            Toast.makeText(getActivity(), "Không có thông tin điểm đến", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.action_change_size_diemden:

                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;
                    case R.id.action_change_size_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;


                }
                return true;
            }
        });
        popup.show();
    }

    void showPopupCancel(View view) {

        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup menu to show item icons
        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.popup_menu_cancel_donkhach, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showConfirmDialog(item.getItemId());
                return true;
            }
        });
        popup.show();
    }
    public void showDialogChangeSizeOnBottom(final int viewId) {
        // Bottom sheet with a 0..40 slider for text sizes. Only action_chage_size and
        // action_chage_size_sdt load a starting value and apply changes. With any other id the bar
        // starts at 0 and moving it changes nothing.
        ViewHolder holder = new ViewHolder(R.layout.setting_textview_dialog);


        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();

        SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.change_size_text);
        seekBar.setMax(40);
        switch (viewId) {
            case R.id.action_chage_size:
                seekBar.setProgress(getApp().getSettingUser().getSizeDonKhach());

                break;
            case R.id.action_chage_size_sdt:

                seekBar.setProgress(getApp().getSettingUser().getSizeNameCustomer());
                break;

        }
        Log.d("testTextsizw", "gai tri cua chu " + getApp().getSettingUser().getSizeDonKhach());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int lastProgress = 0;

            // Live preview only. Nothing is stored until the finger lifts.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;
                Log.d("testTextsizw", "gai tri cua chu onProgressChanged " + progress);
                switch (viewId) {
                    case R.id.action_chage_size:
                        txtContentDonKhach.setTextSize(lastProgress);
                        txtDiemKhachDen.setTextSize(lastProgress);
                        break;
                    case R.id.action_chage_size_sdt:
                        if (null != txtPhoneNumber) {
                            // The phone number stays 8 larger than the name and note. At 20, the
                            // phone is 28 and the others are 20.
                            txtPhoneNumber.setTextSize(lastProgress+8);
                        }
                        if (null != txtName) {
                            txtName.setTextSize(lastProgress);
                        }
                        if (null != txtNote) {
                            txtNote.setTextSize(lastProgress);
                        }
                        break;

                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("testTextsizw", "gai tri cua chu tao onStopTrackingTouch " + lastProgress);
                SettingUserModel settingUserModel;
                // Sizes below 10 are raised to 10 before saving. setProgress(10) calls
                // onProgressChanged again, so the preview moves to 10 as well.
                if (lastProgress < 10) {
                    lastProgress = 10;
                    seekBar.setProgress(10);
                }
                switch (viewId) {
                    case R.id.action_chage_size:
                        settingUserModel = getApp().getSettingUser();
                        settingUserModel.setSizeDonKhach(lastProgress);
                        settingUserModel.setSizeDiemDen(lastProgress);
                        // The whole settings object is saved as one JSON string, and both pickup
                        // and destination sizes get the same value.
                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel));
                        break;
                    case R.id.action_chage_size_sdt:
                        settingUserModel = getApp().getSettingUser();
                        settingUserModel.setSizeNameCustomer(lastProgress);
                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel));

                        break;

                }


            }
        });
        dialog.show();


    }

    /**
     * Menu anchored to cardView. Both text-size items open the same bottom dialog for the address
     * size.
     */
    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(getContext(), cardView);

        popup.getMenuInflater().inflate(R.menu.popup_menu_donkhach, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings_textsize_diemden:
                    case R.id.action_settings_textsize_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;

                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * This refreshes whichever info dialog is open and the meter display from the latest model.
     */
    private void stateChoKhach(TaxiModel model) {
        // Editing the destination is turned off while waiting for the passenger.
        getApp().isEditDiemDen.setValue(false);
        //show dialog thong tin cuoc
        if (infoCuocDialog != null && infoCuocDialog.isShowing()) {
            if (((TaxiModelNew)model).getThongTinDinhVi() != null && ((TaxiModelNew)model).getThongTinDinhVi().getThongTinDongHo() != null) {
                final ThongTinDongHo thongTinDongHo = ((TaxiModelNew)model).getThongTinDinhVi().getThongTinDongHo();
                final ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew)model).getThongTinKhachHang();
                // Live values overwrite the field only while updates are enabled and the app is
                // not in KDV mode.
                if (isUpdateInfoCuoc && !getApp().isKDV()) {
                    if (txtMeterMoney != null) {
                        if((thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) || getApp().isKDV()){
                            txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                        }else{
                            // The distance is divided by 1000.0 before formatting, so 2350 becomes
                            // 2.35.
                            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                        }

                        // setText moves the cursor, so an editable field gets it put back at the
                        // end.
                        if(txtMeterMoney.isEnabled()){
                            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                        }
                    }
                    updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(),thongTinDongHo.getTimeWait(),((TaxiModelNew)model).getThongTinKhachHang());
                }
            }
        }

        if (model != null && ((TaxiModelNew)model).getThongTinDinhVi() != null) {
            ThongTinDongHo thongTinDongHo = ((TaxiModelNew)model).getThongTinDinhVi().getThongTinDongHo();
            if (thongTinDongHo != null) {
                displayToMeter(thongTinDongHo);
                //show dialog thong tin tuyen
                if (infoTuyenDialog != null && infoTuyenDialog.isShowing()) {
                    Log.d("updateDetailTuyen", "cap nhat lai view tuyen");

                    if (isUpdateInfoTuyen) {
                        if (txtMeterMoney != null) {
                            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                            if(txtMeterMoney.isEnabled()) {
                                txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                            }
                        }
                        updateDetailTuyen(thongTinDongHo.getDistance() / 1000.0,getApp().getRootTaxiModel().getThongTinKhachHang());

                        ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew)model).getThongTinKhachHang();
                        if (thongTinKhachHang != null) {
                            txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(Integer.valueOf(thongTinKhachHang.getId())), UtilView.getCurentTimeInfoServer()));
                        }
                    }
                }
            }
        }

        // The start-of-trip notice and zoom happen once. Setting the flag makes later updates skip
        // them.
        if (!getApp().isBatDauCuocDisplay.getValue()) {
            //show dialog bắt đầu cuốc
            UtilView.showDialogState(getContext(), true,"BẮT ĐẦU CUỐC XE");
            zoomMapByIndex(16);
            getApp().isBatDauCuocDisplay.setValue(true);
        }
    }

    public void zoomMapByIndex(float zoom) {
        if (mMap != null && getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng()), zoom));
            // The map is treated as busy during the camera animation. The posted runnable marks it
            // idle again 5 seconds later.
            isMapIdle = false;
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }
    }

    private void showInfoPromotion(final ThongTinKhachHang promotion) {
        if(promotion == null) return;
        final Dialog infoPromotion = new Dialog(getContext());
        infoPromotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoPromotion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoPromotion.setContentView(R.layout.info_promotion);

        final TextView txtUserName = infoPromotion.findViewById(R.id.txt_user_name_promotion);
        final TextView txtPhone = infoPromotion.findViewById(R.id.txt_phone_promotion);
        final AutofitTextView txtDescription = infoPromotion.findViewById(R.id.txt_description);

        txtUserName.setText(promotion.getName());
        // The phone number is shown only when getHashMapNhanDon returns true for this customer id.
        // Otherwise it is blanked.
        if(getApp().getHashMapNhanDon(promotion.getId())) {
            txtPhone.setText(promotion.getPhone());
        }else{
            txtPhone.setText("");
        }
        txtDescription.setText(promotion.getDescription());
        final Button btnXacNhan = infoPromotion.findViewById(R.id.btn_xacnhan_promotion);
        btnXacNhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoPromotion != null && infoPromotion.isShowing()) {
                    infoPromotion.dismiss();
                }
            }
        });

        // auto-close the promotion dialog after 10 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may already be closed by the button, so it is only dismissed if still
                // showing.
                if (infoPromotion != null && infoPromotion.isShowing()) {
                    infoPromotion.dismiss();
                }
            }
        }, 10000);

        infoPromotion.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide;
        infoPromotion.show();
    }

    private void showBangGiaTuyen(ThongTinKhachHang thongTinKhachHang) {
        // A notice is shown instead of opening an empty price-table dialog.
        if(thongTinKhachHang == null || thongTinKhachHang.getBangGiaTuyen() == null) {
             UtilView.showDialogOnTop(getActivity(),"Thông báo","Không có bản giá tuyến!");
            return;
        }
        final Dialog infoBangGiaTuyen = new Dialog(getContext());
        infoBangGiaTuyen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoBangGiaTuyen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoBangGiaTuyen.setContentView(R.layout.info_banggiatuyen_dialog);

        final TextView txtTenBangGia = infoBangGiaTuyen.findViewById(R.id.txt_name_banggia);
        txtTenBangGia.setText(thongTinKhachHang.getBangGiaTuyen().getTenTuyen());
        ListView lvInfo = infoBangGiaTuyen.findViewById(R.id.lvInfo);
        InfoListviewAdapter adapter = new InfoListviewAdapter(getActivity(), R.layout.show_info_listview_item, Util.getItemBangGiaTuyen(thongTinKhachHang.getBangGiaTuyen()));
        lvInfo.setAdapter(adapter);

        final Button btnXacNhan = infoBangGiaTuyen.findViewById(R.id.btn_xacnhan_promotion);
        btnXacNhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoBangGiaTuyen != null && infoBangGiaTuyen.isShowing()) {
                    infoBangGiaTuyen.dismiss();
                }
            }
        });

        infoBangGiaTuyen.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide;
        infoBangGiaTuyen.show();
    }

    /**
     * Callers pass the meter money as "meter" and the distance as "km". The labels show either
     * money and discount, or the running figure and waiting time.
     */
    private void updateViewInfoCuoc(double meter, double km, String timeWait, ThongTinKhachHang promotion) {
        Log.d("BookFragment", "test cap nhat view " + isUpdateInfoCuoc);
        // While the meter is connected over Bluetooth, the field is locked against manual entry.
        // isUpdateInfoCuoc is forced back on so that live readings keep overwriting the field.
        if(getApp().getRootTaxiModel().isConnectBT()) {
            if(txtMeterMoney != null) {
                txtMeterMoney.setEnabled(false);
                isUpdateInfoCuoc = true;
            }
        }
        // The method stops before touching any label if the dialog views are not bound yet.
        if (txtNow == null || txtNetMoney == null ||txtPromotionMoney == null || txtEndAddress == null|| txtEndAddress == null || txtMeterMoney == null) {
            return;
        }

        double promotionMoney = 0;
        if(promotion != null && promotion.getIsselloff()){
            ArrayList<ConditionModel> conditionModels = Util.filterConditionModel(promotion.getCondition(),getApp().getSetting().getModel(),getApp().getSetting().getSocho());
            if (conditionModels != null && conditionModels.size() > 0) {
                txtNetMoney.setText(UtilView.getFormatNumble().format(meter));
                for (int i = 0; i < conditionModels.size(); i++) {
                    ConditionModel conditionModel = conditionModels.get(i);
                    // Both bounds are inclusive, and the first matching range wins. If no range
                    // contains the meter amount, the promotion stays 0.
                    if ((meter >= conditionModel.getMin() && meter <= conditionModel.getMax())) {
                        promotionMoney = conditionModel.getValue();
                        break;
                    }
                }
                if (promotion.getIspercent()) {
                    // A percentage promotion takes its value as a percent of the meter amount. For
                    // example, a meter of 200000 with a value of 10 gives a discount of 20000.
                    promotionMoney = promotionMoney * meter / 100;
                }
            } else if (!promotion.getIspercent()) {
                promotionMoney = promotion.getMoneyselloff();
            } else {
                promotionMoney = promotion.getMoneyselloff();
                promotionMoney = promotionMoney * meter / 100;
            }
        }
        txtNow.setText(UtilView.getCurentTimeInfo2());

        // The money layout is used for discounted trips or KDV. Every other trip shows distance
        // and waiting time.
        if((promotion != null && promotion.getIsselloff()) || getApp().isKDV()){
            txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
            txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
            txtDonVi1.setText("VND");
            txtDonVi2.setText("VND");

            txtPromotionMoney.setText(UtilView.getFormatNumble().format(promotionMoney));
            double netMoneyD = meter - promotionMoney;
            // The shown amount never goes below zero. For example, a meter of 15000 with a
            // promotion of 20000 shows 0.
            if (netMoneyD >= 0) {
                txtNetMoney.setText(UtilView.getFormatNumble().format(netMoneyD));
            } else {
                txtNetMoney.setText(UtilView.getFormatNumble().format(0));
            }

        }else{
            txtSubTitle1.setText("QUẢNG ĐƯỜNG");
            txtSubTitle2.setText("THỜI GIAN CHỜ");
            txtDonVi1.setText("Km");
            txtDonVi2.setText("");

            txtNetMoney.setText(UtilView.getFormatNumble().format(meter));
            txtPromotionMoney.setText(timeWait);
        }

        // This runs after the branch above, so for KDV it overrides the first subtitle set there.
        if(getApp().isKDV()){
            txtSubTitle1.setText("TIỀN CUỐC");
        }
    }

    private void showInfoCuoc(final ThongTinKhachHang thongTinKhachHang, final ThongTinDongHo thongTinDongHo) {

        // This prevents stacking a second dialog. The buttons and the cancel listener null the
        // reference so a later call builds a new one.
        if (infoCuocDialog != null && infoCuocDialog.isShowing()) return;
        // The money and distance are read from this object below, so it must not be null.
        if (thongTinDongHo == null) {
            Toast.makeText(getActivity(), "Chưa có thông tin từ đồng hồ", Toast.LENGTH_LONG).show();
            return;
        }

        Point mDiemDau = getApp().restoreDiemDau();
        if (mDiemDau == null) {
            mDiemDau = new Point();
        }

        dialogContentView = LayoutInflater.from(getContext()).inflate(R.layout.detail_trip, null);

        final LinearLayout parentLinearLayout = (LinearLayout) dialogContentView.findViewById(R.id.parent_linear_layout);

        infoCuocDialog = new Dialog(getContext());
        infoCuocDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoCuocDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The keyboard stays hidden when the dialog opens.
        infoCuocDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        infoCuocDialog.setContentView(dialogContentView);
        // Full width
        infoCuocDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The back key and outside taps do not close the dialog; the user must leave through its
        // buttons.
        infoCuocDialog.setCancelable(false);
        txtNetMoney = (AutofitTextView) infoCuocDialog.findViewById(R.id.txt_money_detail);
        txtMeterMoney = (EditText) infoCuocDialog.findViewById(R.id.txt_money_meter);
        txtMeterMoney.setEnabled(false);

        isUpdateInfoCuoc = true;
        // && binds tighter than ||, so this reads (connected over Bluetooth && field found) ||
        // isKDV(); in either case the fare field stays read-only.
        if (getApp().getRootTaxiModel().isConnectBT() && txtMeterMoney != null || getApp().isKDV()) {
            txtMeterMoney.setEnabled(false);
        } else {
            txtMeterMoney.setEnabled(true);
        }
        txtPromotionMoney = (TextView) infoCuocDialog.findViewById(R.id.txt_money_promotion);
        final TextView txtStartAddress = (TextView) infoCuocDialog.findViewById(R.id.txt_start_address);
        txtEndAddress = (TextView) infoCuocDialog.findViewById(R.id.txt_end_address);
        final TextView txtStartTime = (TextView) infoCuocDialog.findViewById(R.id.txt_start_time);
        final TextView txtEndTime = (TextView) infoCuocDialog.findViewById(R.id.txt_end_time);
        txtNow = (TextView) infoCuocDialog.findViewById(R.id.txt_time_now);
        final TextView txtUsername = (TextView) infoCuocDialog.findViewById(R.id.txt_username_detail);

        txtSubTitle1 = (TextView) infoCuocDialog.findViewById(R.id.txt_subtitle1_detail);
        txtSubTitle2 = (TextView) infoCuocDialog.findViewById(R.id.txt_subtitle2_detail);

        txtDonVi1 = (TextView) infoCuocDialog.findViewById(R.id.txt_donvi1);
        txtDonVi2 = (TextView) infoCuocDialog.findViewById(R.id.txt_donvi2);


        (dialogContentView.findViewById(R.id.llThemPhi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View addView = inflater.inflate(R.layout.field_fee, null);
                ImageButton btn_delete = (ImageButton) addView.findViewById(R.id.delete_button);
                Spinner spinner = (Spinner) addView.findViewById(R.id.type_spinner);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                        R.array.types_fee, R.layout.spinner_item);
                spinner.setAdapter(adapter);
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This removes the delete button's direct parent, so the button must sit
                        // directly in the fee row's root view.
                        parentLinearLayout.removeView((View) v.getParent());
                    }
                });
                // Inserting at childCount - 1 places each new fee row just before the last child,
                // so that child stays at the bottom.
                parentLinearLayout.addView(addView, parentLinearLayout.getChildCount() - 1);
            }
        });

        if (thongTinKhachHang != null && thongTinKhachHang.getPhone() != null && !thongTinKhachHang.getPhone().isEmpty()) {
            if (getApp().getHashMapNhanDon(thongTinKhachHang.getId())) {
                txtUsername.setText(thongTinKhachHang.getPhone());
            } else {
                txtUsername.setText("Thông tin khách hàng");
            }
        } else {
            txtUsername.setText("Thông tin khách hàng");
        }


        txtNow.setText(UtilView.getCurentTimeInfo2());

        it.mahd.taxidriver.model.Location startLocation = new it.mahd.taxidriver.model.Location();
        String startTime = UtilView.getCurentTimeInfoServer();

        // The start time and place come from the saved meter map. The key is the customer id when
        // the customer has an address, otherwise the trip id, otherwise "0". With no match, they
        // stay at now and an empty location.
        HashMap<String, ThongTinDongHo> hashMap = getApp().getHashMapTTDH();
        if (hashMap != null) {
            if (thongTinKhachHang != null && thongTinKhachHang.getLocation() != null && thongTinKhachHang.getLocation().getAddr() != null && !thongTinKhachHang.getLocation().getAddr().isEmpty()) {
                ThongTinDongHo thongTinDongHo1 = hashMap.get(String.valueOf(thongTinKhachHang.getId()));
                if (thongTinDongHo1 != null) {
                    startTime = thongTinDongHo1.getStartTime();
                    startLocation = thongTinDongHo1.getStartLocation();
                }
            } else if (thongTinDongHo != null && thongTinDongHo.getIdCuoc() != null && !thongTinDongHo.getIdCuoc().isEmpty()) {
                ThongTinDongHo thongTinDongHo1 = hashMap.get(thongTinDongHo.getIdCuoc()); // id cuoc
                if (thongTinDongHo1 != null) {
                    startTime = thongTinDongHo1.getStartTime();
                    startLocation = thongTinDongHo1.getStartLocation();
                }
            } else {
                ThongTinDongHo thongTinDongHo1 = hashMap.get("0");
                if (thongTinDongHo1 != null) {
                    startTime = thongTinDongHo1.getStartTime();
                    startLocation = thongTinDongHo1.getStartLocation();
                }
            }
        }


        if (startLocation != null && startLocation.getAddr() != null) {
            txtStartAddress.setText(startLocation.getAddr());
        }
        txtStartTime.setText(UtilView.StringDateToTring(startTime));
        txtEndTime.setText(UtilView.getCurentTime_Hour());
        new Geocode().getAddressAdsun(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), new Geocode.IAdsunGeocodeCallback() {
            @Override
            public void onCompleteAddress(String result) {
                if (txtEndAddress != null && result != null) {
                    txtEndAddress.setText(result);
                }
            }
        });


        // These are effectively-final copies so the click listeners below can capture them.
        it.mahd.taxidriver.model.Location finalStartLocation = startLocation;
        String finalStartTime = startTime;


        // With a promotion or in KDV mode the field shows money. Otherwise it shows the distance
        // divided by 1000 for the Km unit, e.g. 12500 gives 12.5.
        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() || getApp().isKDV()) {
            txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
        } else {
            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000d));
        }
        // The cursor is placed at the end of the text only when the field can be edited.
        if (txtMeterMoney.isEnabled()) {
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        }
        updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(), thongTinDongHo.getTimeWait(), thongTinKhachHang);


        // With no customer the fare stays 0 outside KDV, and no discount can apply.
        double mMoney = 0;

        if (thongTinKhachHang != null || getApp().isKDV()) {
            mMoney = thongTinDongHo.getMoney();
        }

        double discountMoney = 0;

        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) {

            // có khuyến mãi
            ArrayList<ConditionModel> conditionModels = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if (conditionModels != null && conditionModels.size() > 0) {
                //có dánh dấu theo option # 0
                for (ConditionModel conditionModel : conditionModels) {
                    // The first condition whose inclusive [min, max] range holds the fare wins. If
                    // none matches, the discount stays 0.
                    if (mMoney >= conditionModel.getMin() && mMoney <= conditionModel.getMax()) {
                        discountMoney = conditionModel.getValue();
                        break;
                    }
                }
                // A percent value is applied after the match, e.g. fare 100,000 at 10 gives
                // 10,000.
                if (thongTinKhachHang.getIspercent()) {
                    discountMoney = mMoney * discountMoney / 100;
                }
            } else {
                //không dánh dấu option
                if (!thongTinKhachHang.getIspercent()) {
                    discountMoney = thongTinKhachHang.getMoneyselloff();
                } else {
                    discountMoney = thongTinKhachHang.getMoneyselloff();
                    discountMoney = mMoney * discountMoney / 100;
                }
            }
        }


        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() || getApp().isKDV()) {
            txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
            txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
            txtDonVi1.setText("VND");
            txtDonVi2.setText("VND");
            txtPromotionMoney.setText(UtilView.getFormatNumble().format(discountMoney));
            double finalMoney = mMoney - discountMoney;
            // A discount larger than the fare shows 0, e.g. fare 20,000 with discount 30,000.
            if (finalMoney >= 0) {
                txtNetMoney.setText(UtilView.getFormatNumble().format(finalMoney));
            } else {
                txtNetMoney.setText(UtilView.getFormatNumble().format(0));
            }
        } else {

            txtSubTitle1.setText("QUẢNG ĐƯỜNG");
            txtSubTitle2.setText("THỜI GIAN CHỜ");
            txtDonVi1.setText("Km");
            txtDonVi2.setText("");

            txtNetMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
            txtPromotionMoney.setText(thongTinDongHo.getTimeWait());

        }


        // KDV mode overrides the first subtitle after the branch above has set it.
        if (getApp().isKDV()) {
            txtSubTitle1.setText("TIỀN CUỐC");
        }

        Button btnCancel = infoCuocDialog.findViewById(R.id.btn_cancel_detail);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoCuocDialog != null && infoCuocDialog.isShowing()) {
                    infoCuocDialog.dismiss();
                }
                infoCuocDialog = null;
            }
        });

        // Cancel is offered only in parallel (IsSongSong) or KDV mode.
        if (getApp().IsSongSong.getValue() || getApp().isKDV()) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }


        Button btnOk = infoCuocDialog.findViewById(R.id.btn_xacnhan_detail);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The meter command is posted on the event bus only in parallel mode outside KDV.
                if (getApp().IsSongSong.getValue() && !getApp().isKDV()) {
                    Command command = new Command();

                    command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                    EventBus.getDefault().post(command);
                }
                // KDV mode ends the trip with server command 106 and shows a loading dialog.
                if (getApp().isKDV()) {
                    pushServerCommand(106);
                    showDialogLoading();
                }
                if (infoCuocDialog != null && infoCuocDialog.isShowing()) {
                    infoCuocDialog.dismiss();
                }
                infoCuocDialog = null;

            }
        });

        final Button btnPayOnline = infoCuocDialog.findViewById(R.id.btn_pay_online);
        btnPayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-paid trip cannot be paid again. In KDV mode the user may still end it
                // with command 106.
                if (getApp().isThanhToanThanhCong.getValue()) {
                    if (getApp().isKDV()) {
                        UtilView.showDialogComfirm(getActivity(), "Thông báo", "Cuốc xe đã được thanh toán không thể thanh toán lại, bạn có muốn kết thúc cuốc xe", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    pushServerCommand(106);
                                    showDialogLoading();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán không thể thanh toán lại", Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                decimalFormat.applyPattern("#,###.##");
                decimalFormat.setDecimalSeparatorAlwaysShown(true);

                // The US grouping separator (comma) is stripped before parsing; if parsing fails,
                // amountOut stays 0.
                String strAmount = txtNetMoney.getText().toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
                double amountOut = 0;
                try {
                    amountOut = decimalFormat.parse(strAmount).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                it.mahd.taxidriver.model.Location locationEnd = new it.mahd.taxidriver.model.Location();
                locationEnd.setLat(getApp().getRootTaxiModel().getThongTinDinhVi().getLat());
                locationEnd.setLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLng());
                locationEnd.setAddr(txtEndAddress.getText().toString());

                CuocVangLaiVer2 cuocView = new CuocVangLaiVer2();
                cuocView.setDiaChiBatDau(new DiaChiBatDau(finalStartLocation));
                cuocView.setDiaChiKetThuc(new DiaChiKetThuc(locationEnd));
                // The amount comes from the live meter, rounded to int, not from the dialog text.
                cuocView.setSoTien((int) Math.round((getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney())));
                cuocView.setMaKhuyenMai("");

                int mDiemThuong = 0;
                if (thongTinKhachHang == null) {
                    cuocView.setIdCuocDongHo(String.valueOf(0));
                } else {
                    cuocView.setIdCuocDongHo(String.valueOf(thongTinKhachHang.getId()));
                    cuocView.setSdtKhachHang(thongTinKhachHang.getPhone());
                    if (thongTinKhachHang.getIsselloff()) {
                        cuocView.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());

                        String strMoney = txtMeterMoney.getText().toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
                        try {
                            // Bonus points are the edited meter amount minus the net amount, both
                            // cut to int, e.g. 120,000 - 100,000 = 20,000.
                            mDiemThuong = Integer.valueOf(decimalFormat.parse(strMoney).intValue()).intValue() - Double.valueOf(amountOut).intValue();
                            // For a promotion trip the amount sent is the value typed in the meter
                            // field, replacing the live meter amount set above.
                            cuocView.setSoTien(Math.round(Integer.valueOf(decimalFormat.parse(strMoney).intValue())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                cuocView.setThoiGianBatDau(finalStartTime);
                // Distance is rounded to whole units for both the distance and actual-km fields.
                cuocView.setKhoangCach((int) Math.round((getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance())));
                cuocView.setThoiGianKetThuc(UtilView.DateToStringServer(Calendar.getInstance().getTime()));
                cuocView.setKmThucTe((int) (Math.round((getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance()))));
                cuocView.setTienThucTe((int) Math.round((getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney())));

                double mTienCuoc = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney();
                showDialogSelectOnBottom(cuocView, mTienCuoc, mDiemThuong);

                infoCuocDialog.dismiss();

            }
        });

        // xử lý việc tự cập nhật tiền đồng hồ khi sử dụng chức năng khuyến mãi khi cuốc đang chạy
        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() && !getApp().getRootTaxiModel().isConnectBT()) {
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double result, boolean isTyping) {

                    // While the user is typing, isUpdateInfoCuoc is false.
                    isUpdateInfoCuoc = !isTyping;

                    txtMeterMoney.setEnabled(true);
                    updateViewInfoCuoc(result, 0, "", thongTinKhachHang);
                }
            }));
        }

        // Since the dialog is not cancelable, this runs only on an explicit cancel() call.
        infoCuocDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                infoCuocDialog = null;
                txtMeterMoney = null;
            }
        });
        // The animation must be set before show() to take effect on opening.
        infoCuocDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoCuocDialog.show();

    }

    /**
     * Bottom sheet with three payment buttons. Each one sets a payment type code, opens the online
     * confirmation with the same fare values and then closes the sheet. The codes are btnPaySCC =
     * 0, btnOther = 1 and btnPayMoney = 2.
     */
    public void showDialogSelectOnBottom(CuocVangLai cuocVangLai, double meterMoney, int discount) {
        ViewHolder holder = new ViewHolder(R.layout.bottom_sheet_select_dialog);
        final DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnPaySCC:
                        cuocVangLai.setTypeThanhToan(0);
                        showConfirmPayOnline(cuocVangLai, meterMoney, discount);
                        dialog.dismiss();
                        break;
                    case R.id.btnPayMoney:
                        cuocVangLai.setTypeThanhToan(2);
                        showConfirmPayOnline(cuocVangLai, meterMoney, discount);

                        dialog.dismiss();
                        break;
                    case R.id.btnOther:
                        cuocVangLai.setTypeThanhToan(1);
                        showConfirmPayOnline(cuocVangLai, meterMoney, discount);
                        dialog.dismiss();
                        break;
                }
            }
        };

        Button btnPaySCC = (Button) dialog.findViewById(R.id.btnPaySCC);
        Button btnPayMoney = (Button) dialog.findViewById(R.id.btnPayMoney);
        Button btnOther = (Button) dialog.findViewById(R.id.btnOther);
        btnPaySCC.setOnClickListener(onClickListener);
        btnPayMoney.setOnClickListener(onClickListener);
        btnOther.setOnClickListener(onClickListener);


        dialog.show();

    }

    private void showComfirmMoneyMeter() {
        // A trip already marked paid is refused with a toast, unless IsSongSong is set.
        if (getApp().isThanhToanThanhCong.getValue() && !getApp().IsSongSong.getValue()) {
            Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán!", Toast.LENGTH_LONG).show();
            return;
        }
        if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
            // is_km turns the dialog into a kilometre entry. It is true only when the customer has
            // a non-zero route price table id and that table is present; with no customer it stays
            // false and id stays 0.
            boolean is_km = false;
            int id = 0;
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                id = getApp().getRootTaxiModel().getThongTinKhachHang().getId();
                is_km = getApp().getRootTaxiModel().getThongTinKhachHang().getIdBangGiaTuyen() != 0 && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen() != null;
            }
            // Without meter data no dialog is built and nothing is saved.
            ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            if (thongTinDongHo != null) {
                dialogComfirmMoneyMeter = new Dialog(getContext());
                // The no-title feature has to be requested before setContentView, or Android
                // throws.
                dialogComfirmMoneyMeter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogComfirmMoneyMeter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogComfirmMoneyMeter.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialogComfirmMoneyMeter.setCancelable(false);
                dialogComfirmMoneyMeter.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                View layout = LayoutInflater.from(getContext()).inflate(R.layout.confirm_money_meter_dialog, null);

                dialogComfirmMoneyMeter.setContentView(layout);

                AutoFitEditText txtMoney = (AutoFitEditText) dialogComfirmMoneyMeter.findViewById(R.id.txt_money_detail);

                if (is_km) {
                    TextView txtTitle = dialogComfirmMoneyMeter.findViewById(R.id.text);
                    txtTitle.setText("Km ĐỒNG HỒ");
                    TextView txtDonVi = dialogComfirmMoneyMeter.findViewById(R.id.txtDonVi);
                    txtDonVi.setText("Km");
                    // getDistance() is divided by 1000 for display in km, e.g. 12500 becomes 12.5.
                    txtMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000d));
                    TextView txtComment = dialogComfirmMoneyMeter.findViewById(R.id.txtComment);
                    txtComment.setText("- Vui lòng kiểm tra chính xác km cần thanh toán với km hiển thị trên đồng hồ nếu sai vui lòng chỉnh sửa lại");
                } else {
                    TextView txtTitle = dialogComfirmMoneyMeter.findViewById(R.id.text);
                    txtTitle.setText("Tiền đồng hồ");
                    TextView txtDonVi = dialogComfirmMoneyMeter.findViewById(R.id.txtDonVi);
                    txtDonVi.setText("VND");
                    txtMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                    TextView txtComment = dialogComfirmMoneyMeter.findViewById(R.id.txtComment);
                    txtComment.setText("- Vui lòng kiểm tra chính xác số tiền cần thanh toán với tiền hiển thị trên đồng hồ nếu sai vui lòng chỉnh sửa lại");
                }

                TextView txt_time_now = (TextView) dialogComfirmMoneyMeter.findViewById(R.id.txt_time_now);
                txt_time_now.setText(UtilView.getCurentTimeInfo2());
                txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener() {
                    @Override
                    public void onTextChanged(double number, boolean isJustFormat) {

                    }
                }));
                ImageButton btnClose = dialogComfirmMoneyMeter.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogComfirmMoneyMeter.dismiss();
                    }
                });
                // The listener below captures this copy because id is reassigned above and so
                // cannot be captured itself.
                int finalIdCuoc = id;
                Button btnConfirm = (Button) dialogComfirmMoneyMeter.findViewById(R.id.btn_confirm_pay_online);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                        df.applyPattern("#,###.##");
                        df.setDecimalSeparatorAlwaysShown(true);
                        // Grouping commas are stripped before parsing with US symbols, e.g.
                        // "125,000.5" becomes "125000.5" and then 125000.5.
                        String formatted = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                        try {
                            double money = df.parse(formatted).doubleValue();
                            getApp().saveHashMapMoneyWithIdCuoc(finalIdCuoc, money);
                            getApp().saveHashMapDistanceWithIdCuoc(finalIdCuoc, thongTinDongHo.getDistance());
                            moneyFinal = money;
                            // The distance comes from the meter, not from the edited text, even in
                            // km mode.
                            distanceFinal = thongTinDongHo.getDistance();

                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                            getActivity().startActivity(intent);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dialogComfirmMoneyMeter.dismiss();
                    }
                });
                // The dialog is shown when the config flag is true, or when neither isKDV nor
                // IsSongSong holds. If the config or its flag is null, the dialog is skipped and
                // the prefilled meter value is saved directly.
                if (getApp().getAppConfig() != null &&
                        getApp().getAppConfig().getHienThiDialogXacNhanTienTruocKhiThanhToan() != null &&
                        (getApp().getAppConfig().getHienThiDialogXacNhanTienTruocKhiThanhToan() || (!getApp().isKDV() && !getApp().IsSongSong.getValue()))) {
                    dialogComfirmMoneyMeter.show();
                } else {
                    // This path parses the text that was prefilled from the meter, so no user edit
                    // is involved. It leaves moneyFinal and distanceFinal unchanged.
                    DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                    df.applyPattern("#,###.##");
                    df.setDecimalSeparatorAlwaysShown(true);
                    String formatted = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    double distance = thongTinDongHo.getDistance();

                    // On a parse failure nothing is saved and KetThucCuocActivity is not opened.
                    try {
                        double money = df.parse(formatted).doubleValue();
                        getApp().saveHashMapMoneyWithIdCuoc(id, money);
                        getApp().saveHashMapDistanceWithIdCuoc(id, distance);
                        Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                        getActivity().startActivity(intent);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Builds the payment-confirmation dialog for a trip. Payment type 0 goes through the server,
     * first creating the trip when it has no meter record, or else updating the meter. Type 2
     * needs a card scan, and type 1 requests a payment QR code. The discount is shown already
     * subtracted.
     */
    private void showConfirmPayOnline(final CuocVangLai cuocVangLais, final double meterMoney,final  int discount)
    {
        // A meter id that parses to 0 marks a trip with no meter record, which gets created on the
        // server at confirm time. Integer.valueOf throws NumberFormatException if the id is not
        // numeric.
        boolean isCuocVangLai = (Integer.valueOf(cuocVangLais.getIdCuocDongHo()) == 0);

        // A trip already paid and tied to a meter record cannot be paid twice. KDV users may
        // instead end the trip by sending command 106; other users only see a toast.
        if (getApp().isThanhToanThanhCong.getValue() && !isCuocVangLai ) {
            if (getApp().isKDV()){
                UtilView.showDialogComfirm(getActivity(), "Thông báo", "Cuốc xe đã được thanh toán không thể thanh toán lại, bạn có muốn kết thúc cuốc xe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            pushServerCommand(106);
                            showDialogLoading();
                        }
                    }
                });
            }
            else {
                Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán không thể thanh toán lại", Toast.LENGTH_LONG).show();
            }

            return;
        }
        // A one-element array so the anonymous listeners below can both read and replace it. It
        // holds the amount after discount, and the discount is added back whenever the gross
        // amount is sent. For example, soTien 120000 with discount 20000 gives 100000.
        final int[] tienmoi = {cuocVangLais.getSoTien()-discount};

        if (cuocVangLais.getMaKhuyenMai().isEmpty()) {
            ((CuocVangLaiVer2) cuocVangLais).getTienThucTe();
            getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua();
        }
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final WindowManager.LayoutParams lyparam = new WindowManager.LayoutParams();
        lyparam.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(lyparam);
        // The dialog can be closed only through its own buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.confirm_pay_online_dialog, null));
        final AutoFitEditText txtMoney = (AutoFitEditText) dialog.findViewById(R.id.txt_money_detail);

        // The amount field starts locked and shows the net figure. Only the Edit button unlocks
        // it.
        txtMoney.setEnabled(false);
        txtMoney.setText(UtilView.getFormatNumble().format(cuocVangLais.getSoTien() - discount));
        final TextView txt_time_now = (TextView) dialog.findViewById(R.id.txt_time_now);
        TextView txtMeterMoney = (TextView) dialog.findViewById(R.id.txtMeterMoney);
        txtMeterMoney.setText("-Tiền đồng hồ: " + UtilView.getFormatNumble().format(meterMoney) + " đ");
        txt_time_now.setText(UtilView.getCurentTimeInfo2());
        final EditText edtSDT = (EditText) dialog.findViewById(R.id.txt_sdt);
        edtSDT.addTextChangedListener(new PhoneNumberTextWatcher(edtSDT ));
        CheckBox isTuyen = dialog.findViewById(R.id.cb_tuyen);
        final  TextView txtComment = dialog.findViewById(R.id.txtComment);


        // Assumes every trip here is the Ver2 subtype. Any other subtype throws
        // ClassCastException.
        final CuocVangLaiVer2 cuocVangLai1 = (CuocVangLaiVer2) cuocVangLais;
        if (cuocVangLai1.getCuocHopDong() ){
            txtComment.setText("Đang chọn tuyến cố định khi thanh toán");
            txtComment.setVisibility(View.VISIBLE);
        }
        else {
            txtComment.setVisibility(View.GONE);
        }


        // The phone field is editable for a trip with no meter record and for types 1 and 2.
        // Otherwise removing the key listener makes it read-only while the text still shows.
        if (isCuocVangLai || cuocVangLais.getTypeThanhToan() ==1 || cuocVangLais.getTypeThanhToan() ==2) {
            edtSDT.setEnabled (true);
            edtSDT.setText("");
        }
        else {
            edtSDT.setKeyListener(null);
        }



        // Overwrites the blank set above, so the field always starts with the stored customer
        // phone.
        edtSDT.setText(cuocVangLais.getSdtKhachHang());
        // TAO SU KIEN KHI CLICK

        final Button btnEdit = dialog.findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.VISIBLE);
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The button's own label holds the toggle state. Pressing it while it shows the
                // edit text unlocks the field. Pressing it again relocks only if the amount is
                // non-zero.
                if (btnEdit.getText().equals(getString(R.string.edit))) {
                    txtMoney.setEnabled(true);
                    txtMoney.setSelection( txtMoney.getText().toString().length());
                    btnEdit.setText("Xong");

                } else {

                    if (tienmoi[0] != 0) {
                        txtMoney.setEnabled(false);
                        btnEdit.setText(getString(R.string.edit));
                    }
                }
            }
        });

        isTuyen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtComment.setText("Đang chọn tuyến cố định khi thanh toán");
                    txtComment.setVisibility(View.VISIBLE);
                    // With a fixed route, the amount may be edited only when the actual fare is at
                    // least the server's minimum editable amount. Otherwise the button is disabled
                    // and drawn at half opacity.
                    btnEdit.setEnabled(cuocVangLai1.getTienThucTe()<getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua() ?  false : true );
                    btnEdit.setAlpha(cuocVangLai1.getTienThucTe()<getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua() ? 0.5f : 1f);


                }
                else {
                    // dong edit tien khi la cuoc ko theo hop dong
                    txtComment.setVisibility(View.GONE);
                    // Without a fixed route, editing is always off, though the button keeps full
                    // opacity.
                    btnEdit.setEnabled(false);
                    btnEdit.setAlpha(1f);

                }
            }
        });

        // The change listener fires only when this actually flips the state. If the box already
        // starts unchecked, Edit keeps the enabled state set before the listener was added.
        isTuyen.setChecked(false);

        final ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //Thiet lap nut thanh toan
        final Button buttonConfirm = dialog.findViewById(R.id.btn_confirm_pay_online);
        // Set when a server request starts, in a one-element array so the inner listeners can
        // write it.
        final boolean[] isProg = {false};
        buttonConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (cuocVangLais.getTypeThanhToan() == 0) {
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {
                        getApp().setShowThongBao(false);
                        if (isCuocVangLai) {
                            // The length check counts the dots inserted by the phone watcher.
                            // Validation runs on the number with the dots removed.
                            if (edtSDT.getText().toString().length() >= 10) {
                                if (!Util.validatePhoneNumber(edtSDT.getText().toString().replace(".", ""))){
                                    UtilView.showDialogWithContent(getActivity(),"Thông báo","Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online", null);
                                    return;
                                }
                                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                                dialogLoaing.show();
                                isProg[0] = true;
                                final CuocVangLaiVer2 mcuoccantao = (CuocVangLaiVer2) cuocVangLais;
                                HttpParamsList paramsList = new HttpParamsList();
                                paramsList.put("token", getApp().Token.getValue());
                                cuocVangLais.setSdtKhachHang(edtSDT.getText().toString().replace(".", ""));
                                // The server receives the gross amount, net plus discount, with
                                // the chosen fixed-route flag.
                                cuocVangLais.setSoTien(tienmoi[0]+discount);
                                mcuoccantao.setCuocHopDong(isTuyen.isChecked());
                                RequestServer requestServer = new RequestServer(0, paramsList, new Gson().toJson(mcuoccantao), null, new RequestServer.ResultServerInterface()
                                {

                                    @Override
                                    public void OnResultListener(String s)
                                    {

                                        if (dialogLoaing != null && dialogLoaing.isShowing()) {
                                            dialogLoaing.dismiss();
                                        }
                                        if (s != null ){

                                            Gson gson = new Gson();
                                            RespoCuocVangLai respoCuocVangLai =gson.fromJson(s, RespoCuocVangLai.class);

                                            if (respoCuocVangLai != null) {
                                                if (  respoCuocVangLai.getStatus() == 1){
                                                    dialog.dismiss();
                                                    if( respoCuocVangLai.getThanhToanOnline()){
                                                        // The amount to pay is the server's total minus its
                                                        // own computed promotion. The timeout is configured
                                                        // in seconds and passed in ms. For example, 150000 -
                                                        // 30000 = 120000, and a timeout of 60 becomes 60000.
                                                        showPayOnline(respoCuocVangLai.getSoTien()-respoCuocVangLai.getSoTienKhuyenMaiDaTinh(),respoCuocVangLai.getSoTienKhuyenMaiDaTinh(),  respoCuocVangLai.getIdCuoc(), getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true,cuocVangLais.getTypeThanhToan(),null,null);
                                                        dialog.dismiss();
                                                    }
                                                    else {
                                                        UtilView.showDialogWithContent(getActivity(),"Thông báo",respoCuocVangLai.getMessage(), null);
                                                    }
                                                }
                                                else {
                                                    UtilView.showDialogWithContent(getActivity(),"Thông báo",respoCuocVangLai.getMessage(), null);
                                                }
                                            }
                                        }
                                    }
                                });
                                requestServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.taocuocvanglaiCotienthucte(getActivity()));



                            } else {
                                UtilView.showDialogWithContent(getActivity(),"Thông báo","Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online", null);
                            }
                        } else
                        {
                            try
                            {

                                 UpdateTaxiMeterVer2 updateTaxi;

                                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                                dialogLoaing.show();
                                isProg[0] = true;
                                JSONObject jsonObject = new JSONObject();
                                final CuocVangLaiVer2 mcuoccantaoss = (CuocVangLaiVer2) cuocVangLais;
                                // A fixed-route trip sends 0 as the meter amount and uses the
                                // agreed distance. Otherwise it sends the rounded gross amount and
                                // the actual km.
                                if (mcuoccantaoss.getCuocHopDong()){
                                    // neu la cuoc co dinh
                                    updateTaxi = new UpdateTaxiMeterVer2(0, 0, false, 0,  mcuoccantaoss.getTienThucTe(),mcuoccantaoss.getKhoangCach(), true);
                                }
                                else {
                                    updateTaxi = new UpdateTaxiMeterVer2(Math.round(tienmoi[0]+discount), 0, false, 0,  mcuoccantaoss.getTienThucTe(),mcuoccantaoss.getKmThucTe(), true);
                                }



                                HttpParamsList paramsList = new HttpParamsList();
                                paramsList.put("token", getApp().Token.getValue());


                                Gson gson = new Gson();

                                RequestServer request = new RequestServer(0, paramsList, gson.toJson(updateTaxi), null, new RequestServer.ResultServerInterface()
                                {
                                    @Override
                                    public void OnResultListener(String s)
                                    {
                                        if (dialogLoaing != null && dialogLoaing.isShowing()) {
                                            dialogLoaing.dismiss();
                                        }
                                        if (s != null )
                                        {
                                            Log.d("BookFragment", "ket qua  UpdateTaxiMeterVer2 = " + s);
                                            try {
                                                JSONObject json =  new JSONObject(s);
                                                // For this endpoint, status 2 means success, unlike
                                                // status 1 for trip creation.
                                                if (!json.isNull("status") && json.getInt("status") == 2) {
                                                    DecimalFormat currencyFormatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                                                    currencyFormatter.applyPattern("#,###.##");
                                                    currencyFormatter.setDecimalSeparatorAlwaysShown(true);
                                                    String numberAsString = txtMoney.getText().toString().replace(String.valueOf(currencyFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
                                                    Double result = 0.0d;
                                                    try{
                                                        currencyFormatter.parse(numberAsString);
                                                        result = currencyFormatter.parse(numberAsString).doubleValue();


                                                    }catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Passes the net amount and the discount separately,
                                                    // keyed by the meter id.
                                                    showPayOnline(tienmoi[0], discount, Integer.valueOf(cuocVangLais.getIdCuocDongHo()), getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true,cuocVangLais.getTypeThanhToan(),null,null);
                                                    dialog.dismiss();
                                                } else {
                                                    UtilView.showDialogWithContent(getActivity(),"Thông báo",json.getString("message"),null);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        else
                                        {
                                            UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công, vui lòng thử lại");

                                        }

                                    }
                                });
                                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getUpdatetaximeterVer2(getActivity()));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                else
                if (cuocVangLais.getTypeThanhToan() ==2){
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))){
                        // The payment continues only when the scan returns a card. A null result
                        // leaves the trip unchanged.
                        Util.scanQRCard(getActivity(), getApp(), new Util.CallbackScanQRCard() {
                            @Override
                            public void onResult( ResultSCCCardModel model) {
                                // Xu ly ket qua tra ve
                                if(model != null){
                                    cuocVangLais.setSoTien(tienmoi[0]+discount);
                                    String sdt = edtSDT.getText().toString().replace(".", "");
                                    cuocVangLais.setSdtKhachHang(sdt);
                                    showPayOnline(tienmoi[0], discount, Integer.valueOf(cuocVangLais.getIdCuocDongHo()), getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true,cuocVangLais.getTypeThanhToan(), cuocVangLais,model);
                                    dialog.dismiss();
                                }
                            }
                        });

                    }
                }
                else
                if (cuocVangLais.getTypeThanhToan() == 1)   {
                    //Thanh toan = viettelPay
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {
                        cuocVangLais.setSoTien(tienmoi[0]+discount);
                        String sdt = edtSDT.getText().toString().replace(".", "");
                        cuocVangLais.setSdtKhachHang(sdt);
                        // Stores the gross amount and phone on the trip before requesting the
                        // payment QR code.
                        getQRCodeViettelPay(cuocVangLais,tienmoi[0] + discount, discount);
                    }
                    // The Viettel Pay path closes the dialog here. The other paths close it once
                    // their request or card scan succeeds, so a warning or a refusal leaves it open.
                    dialog.dismiss();
                }
            }
        });
        //Thiet lap tien
        txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener()
        {
            @Override
            public void onTextChanged(double amount, boolean isChangeText)
            {
                // Keeps the typed amount, rounded, as the net value used by every payment path.
                // For example, 99999.6 becomes 100000. The long-to-int step wraps values above the
                // int range. A zero amount blocks confirmation.
                tienmoi[0] = Long.valueOf(Math.round(amount)).intValue();
                if (amount == 0) {
                    buttonConfirm.setEnabled(false);
                } else {
                    buttonConfirm.setEnabled(true);
                }
            }
        }));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    private void updateTaxiMeter(JSONObject object)
    {
        // Only a 32-character token is sent. Any other length returns silently without touching
        // the loading dialog.
        if (getApp().Token.getValue().length() != 32) {
            return;
        }
        HttpParamsList paramList = new HttpParamsList();
        paramList.put("Accept", "application/json");
        paramList.put("token", getApp().Token.getValue());
        RequestServer request = new RequestServer(0, paramList, object.toString(), null, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String s) {
                if (dialogLoading != null && dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
                // The response has arrived, so the pending timed dismissal is cancelled.
                handlerDismissDialog.removeCallbacks(runnableDismissDialog);
                if (s != null) {
                    com.binmobile.util.Log.d("bluetoothLeService", "gia tri cua request " + s);
                    // Any non-null response, whatever its content, triggers command 106 with
                    // argument 2.
                    EventBus.getDefault().post(new ServiceCMDEvent(106, 2));
                }
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getUpdatetaximeter(getActivity()));
    }

    /**
     * Builds and shows the payment dialog for trip idCuoc. type 0 pays with a transaction ID and
     * code, and type 2 pays with scanned cards. timeout is the countdown length in milliseconds.
     * It also resets the card list and replaces the shared scanner callback, so calling it again
     * abandons the state of the previous dialog.
     */
    public void showPayOnline(double totalMoney, double discountDialogPayOnline, int idCuoc, long timeout,boolean isAddCard,int type,
                              CuocVangLai cuocVangLai,ResultSCCCardModel resultSCCCardModel) {
        dialogPayOnline = new Dialog(getContext());

        // A one-element array so the anonymous text listener can write to it, because captured
        // locals must be effectively final.
        final double[] parsedAmount = {0};

        moneyDialogPayOnline = totalMoney;
        this.discountDialogPayOnline = discountDialogPayOnline;
        idCuocDialogPayOnline = idCuoc;

        typeThanhToan = type;
        // Cleared here so cards from an earlier dialog do not count toward this payment's total.
        listQRCode.clear();

        // The payment info is saved only when isAddCard is true. The close and success paths later
        // clear it by saving null.
        if (isAddCard){
            getApp().savePayOnlineInfo(new PayOnlineModel(true, totalMoney,discountDialogPayOnline, idCuoc, Util.getCurentTimeÌnfo(),type));
        }

        dialogPayOnline.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPayOnline.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogPayOnline.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialogPayOnline.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Back and outside touches cannot close the dialog, so it ends only through the close
        // button or a successful payment.
        dialogPayOnline.setCancelable(false);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.pay_online_dialog, null);
        dialogPayOnline.setContentView(dialogView);

        AutoFitEditText txt_money_detail = dialogPayOnline.findViewById(R.id.txt_money_detail);
        txt_money_detail.setText(UtilView.getFormatNumble().format(totalMoney));

        TextView txt_time_now = dialogPayOnline.findViewById(R.id.txt_time_now);
        txt_time_now.setText(UtilView.getCurentTimeInfo2());

        // The amount is shown but cannot be edited. The watcher is attached after setText, so the
        // initial amount never reaches parsedAmount, which stays 0 until the text changes again.
        txt_money_detail.setEnabled(false);
        txt_money_detail.addTextChangedListener(
                new NumberTextWatcherNew(txt_money_detail, new NumberTextWatcherNew.EditTextListener() {
                    @Override
                    public void onTextChanged(double value, boolean statusMinus) {
                        parsedAmount[0] = value;
                    }
                })
        );

        PinEntryEditText txt_pin_entry = dialogPayOnline.findViewById(R.id.txt_pin_entry);
        TextView txtTimeout = dialogPayOnline.findViewById(R.id.txtTimeout);
        EditText txt_id_giaodich = dialogPayOnline.findViewById(R.id.txt_id_giaodich);
        Button btn_pay_online = dialogPayOnline.findViewById(R.id.btn_pay_online);

        Button btnEdit = dialogPayOnline.findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.GONE);

        ImageButton btnClose = dialogPayOnline.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the code payment (type 0) asks for confirmation first. The card
                // payment (type 2) closes at once and also clears the stored card map. For any
                // other type the close button does nothing.
                if (typeThanhToan == 0){
                    UtilView.showDialogComfirm(getActivity(), "Thông báo", "Thanh toán bị hủy sẽ không thể thanh toán lại bạn phải trả tiền mặt, bạn xác nhận hủy thanh toán ?", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {

                                case DialogInterface.BUTTON_POSITIVE:
                                    dialogPayOnline.dismiss();
                                    isShowDialogPayOnline=false;
                                    getApp().savePayOnlineInfo(null);
                                    break;
                            }
                        }
                    });
                } else if (typeThanhToan == 2) {
                    dialogPayOnline.dismiss();
                    isShowDialogPayOnline=false;
                    getApp().saveHashMapAddQRCard(null);
                    getApp().savePayOnlineInfo(null);
                }
            }
        });

        ImageButton btnScanCode = dialogPayOnline.findViewById(R.id.btnScanCode);
        btnScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scannerIntent = new Intent(getActivity(), FullScannerActivity.class);
                // Always passes 0 as the payment type, whichever mode the dialog is in.
                scannerIntent.putExtra("TypeThanhToan", 0);
                Bundle scannerOptions = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.animation, R.anim.animation2).toBundle();
                startActivityForResult(scannerIntent, 0, scannerOptions);
            }
        });

        // This is a static callback, so it is replaced each time this method runs. The latest
        // dialog's idCuoc is the one sent with the scanned code.
        FullScannerActivity.callBack = new FullScannerActivity.CallBack() {
            @Override
            public void onResult(QRCodeModel qrCodeModel) {
                if (qrCodeModel!=null){
                    if (qrCodeModel!=null) {
                        try {
                            if (!qrCodeModel.getId().isEmpty()) {
                                if (!qrCodeModel.getCode().isEmpty()) {
                                    final Dialog dialogLoading = UtilView.getDialogLoadingDot(getActivity());
                                    dialogLoading.show();

                                    HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());
                                    final HttpParamsList params = new HttpParamsList();
                                    params.put("idGiaoDich", qrCodeModel.getId());
                                    params.put("code", qrCodeModel.getCode());
                                    params.put("cuocId", idCuoc);

                                    new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
                                        @Override
                                        public void OnResultListener(String result) {
                                            if (dialogLoading != null && dialogLoading.isShowing()) {
                                                dialogLoading.dismiss();
                                            }
                                            if (result != null) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    // Only a present status equal to 1 counts as
                                                    // success. A missing status, or any other value,
                                                    // shows the server message as a failure.
                                                    if (!jsonObject.isNull("status") && jsonObject.getInt("status") == 1) {
                                                        getApp().isThanhToanThanhCong.setValue(true);
                                                        UtilView.showDialogState(getActivity(), true, jsonObject.getString("message"));
                                                        dialogPayOnline.dismiss();
                                                        isShowDialogPayOnline=false;

                                                        getApp().savePayOnlineInfo(null);

                                                        // After success, a driver where isKDV() is false
                                                        // posts the command over EventBus only when
                                                        // IsSongSong is set. Otherwise a server command is
                                                        // pushed and a loading dialog is shown. The same
                                                        // branch appears in all three success paths.
                                                        if (!getApp().isKDV()){
                                                            if (getApp().IsSongSong.getValue()) {
                                                                Command command = new Command();
                                                                command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                                EventBus.getDefault().post(command);
                                                            }
                                                        }else {
                                                            pushServerCommand(106);
                                                            showDialogLoading();
                                                        }
                                                    } else {
                                                        UtilView.showDialogState(getActivity(), false, jsonObject.getString("message"));
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            } else {
                                                UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công");
                                            }
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.xacThucThanhToan(getActivity()));
                                } else {
                                    Toast.makeText(getActivity(), "Vui lòng nhập đầy đủ ID giao dịch và mã thanh toán", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getActivity(), "Chưa có thông tin số tiền vui lòng thử lại", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onResult(QRCodeCardModel qrCodeModel) {

            }
        };


        // Asks for the payment code to be sent again for this trip. Both status branches show the
        // server message, and a null result shows nothing.
        Button btnResend = dialogPayOnline.findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());
                final HttpParamsList params = new HttpParamsList();
                params.put("idCuoc",idCuoc);

                new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        if (result!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("status") && jsonObject.getInt("status") == 1) {
                                    Toast.makeText(getActivity(),jsonObject.getString("message"),  Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(getActivity(),jsonObject.getString("message"),  Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.resendPayCode(getActivity()));
            }
        });


        LinearLayout llDetailTuyen = (LinearLayout) dialogPayOnline.findViewById(R.id.llDetailTuyen);
        LayoutInflater inflater = null;
        if (llDetailTuyen != null) {
            llDetailTuyen.removeAllViews();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        View item = null;

        List<DetailTuyenModel> detailTuyenModels = new ArrayList<>();

        // totalMoney is the amount after the discount, so the fare row adds the discount back. For
        // example, a total of 90,000 with a discount of 10,000 shows 100,000đ, then - 10,000đ,
        // then 90,000đ.
        detailTuyenModels.add(new DetailTuyenModel("Tiền cước", "",UtilView.getFormatNumble().format(totalMoney + discountDialogPayOnline) +"đ" ));
        detailTuyenModels.add(new DetailTuyenModel("Khuyến mãi", "",  "- "+UtilView.getFormatNumble().format(discountDialogPayOnline) +"đ" ));
        detailTuyenModels.add(new DetailTuyenModel("Thanh toán", "", UtilView.getFormatNumble().format(totalMoney) +"đ" ));
        
        if (detailTuyenModels.size() > 0) {
            for (DetailTuyenModel viewTextModel : detailTuyenModels) {
                item = inflater.inflate(R.layout.show_detail_tuyen_item, null);
                TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
                TextView txtValue = (TextView) item.findViewById(R.id.txtValue);
                TextView txtTotal = (TextView) item.findViewById(R.id.txtTotal);

                txtTitle.setText(viewTextModel.getValue1());
                txtValue.setText(viewTextModel.getValue2());

                txtTotal.setText(viewTextModel.getValue3());
                llDetailTuyen.addView(item);
            }
        }
        // The details start hidden. The visibility check just below therefore always sets the "+
        // Chi tiết" label at first.
        llDetailTuyen.setVisibility(View.GONE);

        Button btnShowDetail = dialogPayOnline.findViewById(R.id.btnDetail);

        if (llDetailTuyen.getVisibility() == View.VISIBLE) {
             btnShowDetail.setText("- Ẩn chi tiết");
        } else {
            btnShowDetail.setText("+ Chi tiết");
        }

        btnShowDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (llDetailTuyen.getVisibility() == View.GONE) {
                    btnShowDetail.setText("- Ẩn chi tiết");
                    llDetailTuyen.setVisibility(View.VISIBLE);
                } else {
                    btnShowDetail.setText("+ Chi tiết");
                    llDetailTuyen.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout parentLinearLayout = (LinearLayout) dialogPayOnline.findViewById(R.id.parent_linear_layout);
        Button btnAddCard = dialogPayOnline.findViewById(R.id.btnAddCard);
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.scanQRCard(getActivity(), getApp(), new Util.CallbackScanQRCard() {
                    @Override
                    public void onResult(ResultSCCCardModel cardModel) {
                        if (cardModel!=null){
                            // A card whose id is already in listQRCode is rejected with a notice
                            // instead of being added again.
                            if (listQRCode.get(cardModel.getId()) == null) {
                                addQRCardToView(parentLinearLayout, cardModel,totalMoney,btnAddCard,dialogPayOnline);
                                // Payment is enabled only while the chosen cards together cover
                                // the total. For example, cards of 50,000 and 30,000 against
                                // 90,000 keep the button disabled and the error text visible.
                                if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= totalMoney){
                                    btn_pay_online.setEnabled(true);
                                    TextView textView = dialogPayOnline.findViewById(R.id.txtError);
                                    textView.setVisibility(View.GONE);
                                }else {
                                    btn_pay_online.setEnabled(false);
                                    TextView textView = dialogPayOnline.findViewById(R.id.txtError);
                                    textView.setVisibility(View.VISIBLE);
                                }

                            }else {
                                UtilView.showDialogComfirmNotCancel(getActivity(), "Thông báo", "Thẻ đã được chọn vui lòng chọn thẻ khác", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        // Card mode hides the code-entry section and preloads cards, either the single card passed
        // in or, when that is null, every card in the stored map. Code mode hides the card section
        // and offers resend.
        if (type == 2){
            dialogPayOnline.findViewById(R.id.llPayOnline).setVisibility(View.GONE);
            if (resultSCCCardModel!=null){
                addQRCardToView(parentLinearLayout, resultSCCCardModel,totalMoney,btnAddCard,dialogPayOnline);
            }else {
                HashMap<Integer,ResultSCCCardModel> cardModels = getApp().getHashMapAddQRCard();
                if (cardModels!=null && new ArrayList<>(cardModels.values()).size()>0){
                    for (ResultSCCCardModel cardModel : new ArrayList<>(cardModels.values())) {
                        addQRCardToView(parentLinearLayout, cardModel,totalMoney,btnAddCard,dialogPayOnline);
                    }
                }
            }

            btnResend.setVisibility(View.GONE);
        }else {
            dialogPayOnline.findViewById(R.id.llPayCard).setVisibility(View.GONE);
            btnResend.setVisibility(View.VISIBLE);
        }

        // Ticks every 100 ms. toSeconds truncates, so 1 is added to the shown value: 4,950 ms
        // shows 5, and the last sub-second stretch shows 1 instead of 0.
            new CountDownTimer(timeout, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                    timeoutDialogPayOnline = millisUntilFinished;

                    // Format the time remaining
                    String formattedTime = String.format(Locale.getDefault(), "%s (%d)", "Thời gian tồn tại giao dịch",TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)+1);

                    // Update TextView with the remaining time
                    txtTimeout.setText(formattedTime);
                }

                @Override
                public void onFinish() {
                    txtTimeout.setText("Giao dịch hết hạn");
                    timeoutDialogPayOnline = 0;

                }
            }.start();

        // The flag becomes true only once the dialog is actually on screen, not when it is built.
        dialogPayOnline.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShowDialogPayOnline = true;
            }
        });

        // The pay handler is chosen once, from the type at build time. A type other than 0 or 2
        // leaves the pay button without a handler.
        if (this.typeThanhToan == 0){
            btn_pay_online.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!txt_money_detail.getText().toString().isEmpty()){
                        // Both the code and the transaction ID must be non-empty before any
                        // request is sent. An empty amount gets its own message instead.
                        if (!txt_pin_entry.getText().toString().isEmpty() && !txt_id_giaodich.getText().toString().isEmpty()){
                            final Dialog dialogLoading = UtilView.getDialogLoadingDot(getActivity());
                            dialogLoading.show();

                            HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());
                            final HttpParamsList params = new HttpParamsList();
                            params.put("idGiaoDich", txt_id_giaodich.getText().toString());
                            params.put("code", txt_pin_entry.getText().toString());
                            params.put("cuocId", idCuoc);

                            new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
                                @Override
                                public void OnResultListener(String result) {
                                    if (dialogLoading != null && dialogLoading.isShowing()) {
                                        dialogLoading.dismiss();
                                    }
                                    if (result != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (!jsonObject.isNull("status") && jsonObject.getInt("status") == 1) {
                                                getApp().isThanhToanThanhCong.setValue(true);
                                                UtilView.showDialogState(getActivity(), true, jsonObject.getString("message"));
                                                dialogPayOnline.dismiss();
                                                isShowDialogPayOnline=false;

                                                getApp().savePayOnlineInfo(null);

                                                if (!getApp().isKDV()){
                                                    if (getApp().IsSongSong.getValue()) {
                                                        Command command = new Command();
                                                        command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                        EventBus.getDefault().post(command);
                                                    }
                                                }else {
                                                    pushServerCommand(106);
                                                    showDialogLoading();
                                                }
                                            } else {
                                                UtilView.showDialogState(getActivity(), false, jsonObject.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công");
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.xacThucThanhToan(getActivity()));
                        }else {
                            Toast.makeText(getActivity(), "Vui lòng nhập đầy đủ ID giao dịch và mã thanh toán", Toast.LENGTH_LONG).show();
                        }

                    }else {
                        Toast.makeText(getActivity(), "Chưa có thông tin số tiền vui lòng thử lại", Toast.LENGTH_LONG).show();
                    }


                }
            });
        } else if (this.typeThanhToan == 2) {
            btn_pay_online.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The total is checked again at click time, since cards may have been added
                    // after the button was enabled. Nothing happens if the cards fall short, or if
                    // cuocVangLai is null.
                    if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= totalMoney){
                        ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                        if (cuocVangLai!=null) {
                            final Dialog dialogLoading = UtilView.getDialogLoadingDot(getActivity());
                            dialogLoading.show();

                            PayQRCodeModel payQRCodeModel = new PayQRCodeModel(cuocVangLai);
                            // The contract flag defaults to false. If cuocVangLai is not a
                            // CuocVangLaiVer2, the cast throws, the exception is caught, and the
                            // flag plus the actual money and km fields keep their defaults.
                            payQRCodeModel.setCuocHopDong(false);
                            try {
                                payQRCodeModel.setCuocHopDong(((CuocVangLaiVer2) cuocVangLai).getCuocHopDong());
                                payQRCodeModel.setTienThucTe(((CuocVangLaiVer2) cuocVangLai).getTienThucTe());
                                payQRCodeModel.setKmThucTe(((CuocVangLaiVer2) cuocVangLai).getKmThucTe());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // With no customer info, the trip id is sent as 0 and the promo code
                            // as an empty string.
                            if (thongTinKhachHang != null) {
                                payQRCodeModel.setCuocId(thongTinKhachHang.getId());
                                payQRCodeModel.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());
                            } else {
                                payQRCodeModel.setCuocId(0);
                                payQRCodeModel.setMaKhuyenMai("");
                            }
                            payQRCodeModel.setSdtKhachHang(cuocVangLai.getSdtKhachHang());
                            // Every card in listQRCode goes into the request, in the map's
                            // iteration order.
                            payQRCodeModel.setQrCode(Util.toQRCodeString(new ArrayList<>(listQRCode.values())));

                            HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());

                            // Unlike the code-payment requests, this one uses execute(), so it
                            // runs on AsyncTask's default serial executor rather than the thread
                            // pool.
                            new RequestServer(0, headers, new Gson().toJson(payQRCodeModel), null, new RequestServer.ResultServerInterface() {
                                @Override
                                public void OnResultListener(String result) {
                                    if (dialogLoading != null && dialogLoading.isShowing()) {
                                        dialogLoading.dismiss();
                                    }
                                    if (result != null) {
                                        RootRespModel rootRespModel = null;
                                        try {
                                            rootRespModel = new Gson().fromJson(result, RootRespModel.class);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        // Success is status 1. Any other status, or a reply that
                                        // cannot be read, shows an error and leaves the dialog and
                                        // chosen cards as they are.
                                        if (rootRespModel == null) {
                                            UtilView.showDialogState(getActivity(), false, "Xảy ra lỗi, xin vui lòng thử lại");
                                        } else if (rootRespModel.getStatus() == 1) {

                                            getApp().isThanhToanThanhCong.setValue(true);
                                            UtilView.showDialogState(getActivity(), true, rootRespModel.getMessage());

                                            dialogPayOnline.dismiss();
                                            isShowDialogPayOnline=false;

                                            // The card path clears both the stored card map and
                                            // the saved payment info, while the code paths clear
                                            // only the payment info.
                                            getApp().saveHashMapAddQRCard(null);
                                            getApp().savePayOnlineInfo(null);

                                            if (!getApp().isKDV()) {
                                                if (getApp().IsSongSong.getValue()) {
                                                    Command command = new Command();
                                                    command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                    EventBus.getDefault().post(command);
                                                }
                                            } else {
                                                pushServerCommand(106);
                                                showDialogLoading();
                                            }

                                        } else {
                                            UtilView.showDialogState(getActivity(), false, rootRespModel.getMessage());

                                        }
                                    }
                                }
                            }).execute(Url.thanhToanQRCode(getActivity()));
                        }
                    }

                }
            });
        }


        // Sets the initial button state from the cards preloaded above, before the user adds any.
        // This runs only when cuocVangLai is present and is itself a card payment.
        if (cuocVangLai!=null){
            if (cuocVangLai.getTypeThanhToan() == 2){

                if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= totalMoney){
                    btn_pay_online.setEnabled(true);
                    TextView textView = dialogPayOnline.findViewById(R.id.txtError);
                    textView.setVisibility(View.GONE);
                }else {
                    btn_pay_online.setEnabled(false);
                    TextView textView = dialogPayOnline.findViewById(R.id.txtError);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }

        dialogPayOnline.show();

    }

    /**
     * Adds one card row to parentview and records the card. When the cards' total reaches money,
     * the button and the dialog's error text are hidden. A null card is ignored, with no row added
     * and nothing saved.
     */
    private void addQRCardToView(final LinearLayout parentview, ResultSCCCardModel resultSCCCardModel, double money, Button button, Dialog dialog) {

        if (resultSCCCardModel == null) {
            return;
        }
        listQRCode.put(resultSCCCardModel.getId(), resultSCCCardModel);
        getApp().saveHashMapAddQRCard(listQRCode);
        // This only hides the views. Showing them again happens in the delete handler, when the
        // total drops below money.
        if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= money) {
            button.setVisibility(View.GONE);
            dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.card_scc_item, null);
        TextView txtValueThe = (TextView) v.findViewById(R.id.txtValue);
        TextView txtExd = (TextView) v.findViewById(R.id.txtExd);
        ImageButton btndelete = (ImageButton) v.findViewById(R.id.delete_button);
        final TextView txtIdCode = (TextView) v.findViewById(R.id.txtIdCode);
        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("BookFragment", "nhan xoa view " + txtIdCode.getText().toString());
                // The row root is the delete button's grandparent, so changing the nesting in
                // card_scc_item breaks this removal.
                parentview.removeView((View) view.getParent().getParent());
                // The key is read back from txtIdCode, which holds String.valueOf(getId()). That
                // text must stay a plain integer or Integer.valueOf throws.
                listQRCode.remove(Integer.valueOf(txtIdCode.getText().toString()));
                getApp().saveHashMapAddQRCard(listQRCode);
                Log.d("BookFragment", "nhan xoa view phan tu " + new ArrayList(listQRCode.values()).size());
                if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= money) {
                    button.setVisibility(View.GONE);
                    dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
                }
            }
        });
        ImageButton btnScanCode = (ImageButton) v.findViewById(R.id.btnScanCode);
        btnScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if (resultSCCCardModel != null) {
            txtValueThe.setText(UtilView.getFormatNumble().format(resultSCCCardModel.getMoney()));
            txtExd.setText(UtilView.StringDateToTring2(resultSCCCardModel.getLimit()));
            txtIdCode.setText(String.valueOf(resultSCCCardModel.getId()));
            TextView txtId = (TextView) v.findViewById(R.id.txtCodeId);
            txtId.setText("Id: " + resultSCCCardModel.getCode());
        }
        // Appended at the end so rows keep the order in which cards were added.
        parentview.addView(v, parentview.getChildCount());
    }

    /**
     * Entry point for ending a trip. It does nothing without a root model or customer info. Every
     * path that finishes, fails or navigates must dismiss loadingTinhLai, which is shown first.
     */
    private void checkKetthucCuoc() {
        if (getApp().getRootTaxiModel() != null) {
            final ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
            final ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            if (thongTinKhachHang != null) {
                {
                    loadingTinhLai.show();
                }

                // A meter reading of zero money and zero distance is treated as never started, so
                // it is seeded from the customer's estimate.
                if (thongTinDongHo.getMoney() == 0 && thongTinDongHo.getDistance() == 0) {
                    thongTinDongHo.setMoney(thongTinKhachHang.getMoney());
                    thongTinDongHo.setDistance(thongTinKhachHang.getDistance());
                }
                distanceFinal = thongTinKhachHang.getDistance();
                moneyFinal = thongTinKhachHang.getMoney();
                // The estimate is saved per trip id before any recalculation. If recalculation is
                // skipped or fails, KetThucCuocActivity still finds these values.
                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(), distanceFinal);

                float khoangcachKetthucCuoc = getApp().getConfigServer().getKhoangcachtrakhach();
                // Fallback used when the trip has no end point. With a positive threshold this
                // large value always counts as far from the drop-off and forces a recalculation.
                float distance = 1000000;
                if (thongTinKhachHang.getEnd() != null)
                    distance = Util.getDistanceTo(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
                            getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), thongTinKhachHang.getEnd().getLat(),
                            thongTinKhachHang.getEnd().getLng());
                // Parsed as (far from drop-off with a positive threshold) OR zero fare OR zero
                // distance. A threshold of 0 or below turns off only the distance test.
                if (distance > khoangcachKetthucCuoc && khoangcachKetthucCuoc > 0 || moneyFinal == 0
                        || distanceFinal == 0) {
                    String typeCalculatePriceAgen = DDApplication.getInstance().getAppConfig()
                            .getCachTinhLaiGiaTienKhiKetThucCuoc();
                    // A missing, empty or literal "null" setting falls back to Google
                    // recalculation.
                    if (typeCalculatePriceAgen == null || typeCalculatePriceAgen.isEmpty()
                            || typeCalculatePriceAgen.equals("null")) {
                        typeCalculatePriceAgen = "google";
                    }

                    if (typeCalculatePriceAgen.equals("google")) {
                        Toast.makeText(getActivity(), "Đang tính lại quãng đường theo Google Map", Toast.LENGTH_LONG)
                                .show();
                        // Measures from the pickup location to the taxi's current position, not
                        // from the planned end point.
                        GetDistanceandTimeAsyncTask getDistanceandTimeAsyncTask = new GetDistanceandTimeAsyncTask(
                                getApp(), String.valueOf(thongTinKhachHang.getLocation().getLat()),
                                String.valueOf(thongTinKhachHang.getLocation().getLng()),
                                String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLat()),
                                String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLng()));

                        getDistanceandTimeAsyncTask
                                .setOnComplectedListener(new GetDistanceandTimeAsyncTask.IGetDistanceAsyncTask() {
                                    @Override
                                    public void onComplected(DistanceModel distanceModel) {
                                        if (distanceModel != null) {
                                            // Type 2 means Google could not give a distance. The
                                            // driver is warned and the trip still ends with the
                                            // saved estimate.
                                            if (distanceModel.getType() == GetDistanceandTimeAsyncTask.CROWFLIGHT) {
                                                if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                                                    loadingTinhLai.dismiss();
                                                }
                                                UtilView.showDialogWithContent(getActivity(), "Thông báo",
                                                        "Không thể tính lại quãng đường đã đi theo Google Map vui lòng liên hệ tổng đài để được hướng dẫn.");
                                                startActivityKetthuc();
                                            } else {
                                                handlerRealDistance(distanceModel.getDistance(), thongTinKhachHang);
                                            }
                                        } else {
                                            if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                                                loadingTinhLai.dismiss();
                                            }
                                            UtilView.showDialogWithContent(getActivity(), "Thông báo",
                                                    "Xảy ra lỗi trong quá trình lấy giá vui lòng thử lại sau");
                                            startActivityKetthuc();
                                        }
                                    }
                                });
                        getDistanceandTimeAsyncTask.getDistance("");
                    } else if (typeCalculatePriceAgen.equals("step_by_step")) {
                        Toast.makeText(getActivity(), "Đang tính lại quãng đường theo đường đi thực tế",
                                Toast.LENGTH_LONG).show();
                        LocationByDistance locationByDistance = getApp()
                                .getHashMapCalcuDistanceWithIdCuoc(thongTinKhachHang.getId());
                        // The stored distance is rounded to whole units. For example, 1534.6
                        // becomes 1535.
                        if (locationByDistance != null) {
                            int distanceKetThucCuoc = (int) Math.round(locationByDistance.getDistace());
                            handlerRealDistance(distanceKetThucCuoc, thongTinKhachHang);
                        } else {
                            UtilView.showDialogWithContent(getActivity(), "Thông báo",
                                    "Chưa có dữ liệu về quãng đường đã đi vui lòng thử lại sau ít phút");
                            if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                                loadingTinhLai.dismiss();
                            }

                        }

                    } else {
                        // Any other setting skips the recalculation, and the trip ends with the
                        // saved estimate.
                        startActivityKetthuc();
                    }

                } else {
                    startActivityKetthuc();
                }

            }

        }
    }

    /**
     * Opens the end-trip screen using whatever values are currently saved for the trip, then
     * closes the loading dialog.
     */
    private void startActivityKetthuc() {
        Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
        getActivity().startActivity(intent);
        if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
            loadingTinhLai.dismiss();
        }
    }

    /**
     * Reprices the trip from a measured distance. The server is asked for a new fare only when
     * that distance exceeds the customer's estimate. Otherwise a price is fetched only when the
     * fare is still 0 and a distance is known.
     */
    private void handlerRealDistance(final int distance, final ThongTinKhachHang thongTinKhachHang) {

        if (Double.valueOf(distance) > thongTinKhachHang.getDistance()) {
            UpdateDistance updateDistance = new UpdateDistance(String.valueOf(distance),
                    thongTinKhachHang.getLocation().getLat(), thongTinKhachHang.getLocation().getLng(),
                    getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
                    getApp().getRootTaxiModel().getThongTinDinhVi().getLng
                            ());
            String s = new Gson().toJson(updateDistance);
            HttpParamsList params = new HttpParamsList();
            params.put("token", getApp().Token.getValue());
            HttpParamsList exparams = new HttpParamsList();
            // Only the part of the model setting before the first "_" is sent, so "abc_def" is
            // sent as "abc". A setting made only of underscores splits into no parts and sends "".
            String[] temps = getApp().getSetting().getModel().split("_");
            exparams.put("model", temps.length > 0 ? temps[0] : "");
            exparams.put("idCuoc", thongTinKhachHang.getId());
            RequestServer requestServer = new RequestServer(0, params, s, exparams, new RequestServer.ResultServerInterface() {
                @Override
                public void OnResultListener(String result) {
                    if (result != null) {
                        Log.d("book", "thong tin tinh lai tien " + result);

                        UpdatePrice price = new Gson().fromJson(result, UpdatePrice.class);
                        // Both statics are updated before the driver confirms. Declining leaves
                        // them changed in memory, but the values saved for the trip stay as they
                        // were.
                        distanceFinal = Double.valueOf(distance);
                        // Null or 0 both mean the server has no price for this model and seat
                        // count, and the fare is not replaced.
                        if (Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp().getSetting().getSocho
                                ()) != null && Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp()
                                .getSetting().getSocho()) != 0) {
                            moneyFinal = Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp().getSetting
                                    ().getSocho());
                            // Distances are in metres and are shown rounded to whole km, so 12600
                            // is shown as 13 Km.
                            String mess = "Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( " +
                                    UtilView.getFormatNumble().format(Math.round(distanceFinal / 1000)) + " Km" +
                                    " so với " + UtilView.getFormatNumble().format(Math.round(thongTinKhachHang
                                    .getDistance() / 1000))
                                    + " Km), hệ thống sẽ tính lại cước phí";

                            UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", mess,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only a positive answer saves the new fare and
                                            // distance and opens the end-trip screen. Any other
                                            // answer just closes the dialog.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(),
                                                        distanceFinal);
                                                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);

                                                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    });
                            // Closed as soon as the confirm dialog is shown, whatever the driver
                            // later chooses.
                            if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                                loadingTinhLai.dismiss();
                            }
                        } else {
                            // Any button here opens the end-trip screen with the values saved
                            // earlier.
                            UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", "Không có giá của loại xe trên " +
                                    "tổng đài nên giá sẽ được lấy theo ước tính ban đầu!.Vui lòng gọi tổng đài để biết thêm " +
                                    "thông tin", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }

                    } else {
                        // With no server reply the driver stays on this screen, while the
                        // zero-fare branch below moves on anyway.
                        UtilView.showDialogWithContent(getActivity(), "Thông báo",
                                "Đã có lỗi xảy ra trong quá trình tính lại giá, vui lòng thử lại sau ít phút");
                        if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                            loadingTinhLai.dismiss();
                        }
                    }
                }
            });
            requestServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getPrice(getContext()));
        } else {
            // Reached when the measured distance is not above the estimate. The request is sent
            // with distanceFinal, the estimate saved in checkKetthucCuoc, because only the missing
            // fare needs pricing.
            if (moneyFinal == 0 && distanceFinal > 0) {
                UpdateDistance updateDistance = new UpdateDistance(String.valueOf(distanceFinal), thongTinKhachHang
                        .getLocation().getLat(), thongTinKhachHang
                        .getLocation().getLng(), getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp()
                        .getRootTaxiModel().getThongTinDinhVi().getLng());
                String s = new Gson().toJson(updateDistance);
                HttpParamsList params = new HttpParamsList();
                params.put("token", getApp().Token.getValue());
                HttpParamsList exparams = new HttpParamsList();
                String[] temps = getApp().getSetting().getModel().split("_");
                exparams.put("model", temps.length > 0 ? temps[0] : "");
                exparams.put("idCuoc", thongTinKhachHang.getId());
                RequestServer requestServer = new RequestServer(0, params, s, exparams, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        if (result != null) {
                            Log.d("book", "thong tin tinh lai tien " + result);

                            UpdatePrice price = new Gson().fromJson(result, UpdatePrice.class);
                            distanceFinal = Double.valueOf(distance);
                            if (Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp().getSetting().getSocho
                                    ()) != null && Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp()
                                    .getSetting().getSocho()) != 0) {
                                moneyFinal = Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp().getSetting
                                        ().getSocho());
                                String mess = "Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( " +

                                        UtilView.getFormatNumble().format(Math.round(distanceFinal / 1000)) + " Km" +
                                        " so với " + UtilView.getFormatNumble().format(Math.round(thongTinKhachHang
                                                .getDistance() / 1000))
                                        + " Km), hệ thống sẽ tính lại cước phí";

                                // Unlike the branch above, no confirm is asked. The fetched fare
                                // is saved and the end-trip screen opens at once.
                                if (loadingTinhLai.isShowing()) {
                                    loadingTinhLai.dismiss();
                                }
                                getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(),
                                        distanceFinal);
                                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                getActivity().startActivity(intent);

                            } else {
                                UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", "Không có giá của loại xe " +
                                                "trên " +
                                                "tổng đài nên giá sẽ được lấy theo ước tính ban đầu!.Vui lòng gọi tổng đài để " +
                                                "biết thêm " +
                                                "thông tin", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                                getActivity().startActivity(intent);
                                            }
                                        }

                                );
                            }

                        } else {
                            // If the price request fails, the trip still ends with a fare of 0.
                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                            getActivity().startActivity(intent);
                            if (loadingTinhLai.isShowing()) {
                                loadingTinhLai.dismiss();
                            }
                        }
                    }
                });
                requestServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getPrice(getContext()));
            } else {
                // The estimate already has a fare and a distance, so the trip ends without
                // contacting the server.
                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                getActivity().startActivity(intent);
                if (loadingTinhLai.isShowing()) {
                    loadingTinhLai.dismiss();
                }
            }

        }
    }


    /**
     * This inflates one address row and appends it to llAddtress, so rows appear in call order.
     * isStart picks the pickup or destination icon and title. isEnd replaces the title and hides
     * the vertical connector, but the icon still follows isStart.
     */
    private void addAddressToView(LinearLayout llAddtress, String address, String time, boolean isStart, boolean isEnd) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_add_address, null);

        TextView txtEndAddress = view.findViewById(R.id.txt_end_address);
        txtEndAddress.setTextColor(getResources().getColor(R.color.white));
        TextView txtEndTime = view.findViewById(R.id.txt_end_time);
        TextView txtTittleEnd = view.findViewById(R.id.txt_tittle_end);
        ImageView dot2 = view.findViewById(R.id.dot2);
        txtEndAddress.setText(address);
        txtEndTime.setText(time);
        String stringTitle;
        Drawable draw;
        if (isStart) {
            stringTitle = "Điểm đón";
            draw = getResources().getDrawable(R.drawable.ic_point_pickup, getActivity().getTheme());
        } else {
            stringTitle = "Địa điểm";
            draw = getResources().getDrawable(R.drawable.ic_point_destination, getActivity().getTheme());
        }

        if (isEnd) {
            ImageView imgVerticalDot = view.findViewById(R.id.imgVerticalDot);
            imgVerticalDot.setVisibility(View.GONE);
            stringTitle = "Kết thúc";
        }
        dot2.setImageDrawable(draw);
        txtTittleEnd.setText(stringTitle);
        // Using getChildCount() as the index appends the row after all existing ones.
        llAddtress.addView(view, llAddtress.getChildCount());
    }

    /**
     * hien thi phan thong tin khach hang
     */
    private void showInfoCustomer(final ThongTinKhachHang thongTinKhachHang) {
        // A null customer means no dialog is shown.
        if (thongTinKhachHang == null) {
            return;
        }
        final Dialog dialog = new Dialog(getContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own background show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View detailView = LayoutInflater.from(getContext()).inflate(R.layout.detail_info_customer, null);
        dialog.setContentView(detailView);
        // The window layout is set after setContentView so that the width fills the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        TextView txtStartAddress = (TextView) dialog.findViewById(R.id.txt_start_address);
        TextView txtEndAddress = dialog.findViewById(R.id.txt_end_address);
        TextView txtPhoneNumber = dialog.findViewById(R.id.txtPhoneNumber);
        TextView txtCustomerName = dialog.findViewById(R.id.txt_name);
        LinearLayout llStatusCustomer = detailView.findViewById(R.id.llStatusCustomer);
        TagContainerLayout tagContainerLayout2 = detailView.findViewById(R.id.tag_layout);
        LinearLayout llAddtress = dialog.findViewById(R.id.llAddress);
        tagContainerLayout2.setTheme(-1);
        tagContainerLayout2.setTagBackgroundColor(Color.TRANSPARENT);
        tagContainerLayout2.setBackgroundColor(Color.TRANSPARENT);
        tagContainerLayout2.setTagBackgroundColor(getResources().getColor(R.color.md_green_500));
        tagContainerLayout2.setTagTextColor(getResources().getColor(R.color.white));
        tagContainerLayout2.setTagBorderColor(Color.TRANSPARENT);
        tagContainerLayout2.setGravity(Gravity.CENTER);
        txtCustomerName.setText(thongTinKhachHang.getName());
        tagContainerLayout2.setIsTagViewClickable(true);
        tagContainerLayout2.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Tags are matched by their displayed text. Only the tag added with
                // R.string.txt_khuyen_mai opens the promotion info, so both places must use the
                // same string.
                if (text.equals(Book.this.getString(R.string.txt_khuyen_mai))) {
                    showInfoPromotion(thongTinKhachHang);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        // Without a location, the start address keeps the text from the layout.
        if (thongTinKhachHang.getLocation() != null) {
            if (thongTinKhachHang.getLocation().getAddr() != null &&
                    !thongTinKhachHang.getLocation().getAddr().isEmpty()) {
                txtStartAddress.setText(thongTinKhachHang.getLocation().getAddr());
            } else {
                txtStartAddress.setText("Không có địa chỉ điểm đón");
            }
        }
        if (thongTinKhachHang.getEnd() != null) {
            if (thongTinKhachHang.getEnd().getAddr() != null &&
                    !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
                txtEndAddress.setText(thongTinKhachHang.getEnd().getAddr());

            } else {
                txtEndAddress.setText("Không có địa chỉ điểm đến");
            }
        }

        TextView txtNote = (TextView) dialog.findViewById(R.id.txt_note);


        if (thongTinKhachHang != null && thongTinKhachHang.getPhone() != null
                && !thongTinKhachHang.getPhone().isEmpty()) {
            // The phone number is shown only when getHashMapNhanDon returns true for this customer
            // id, and is left blank otherwise. The placeholder label appears only when there is no
            // phone at all.
            boolean isNhanDon = getApp().getHashMapNhanDon(thongTinKhachHang.getId());
            if (isNhanDon){
                txtPhoneNumber.setText(thongTinKhachHang.getPhone());
            } else {
                txtPhoneNumber.setText("");
            }
        } else {
            txtPhoneNumber.setText("Thông tin khách hàng");
        }

        if (thongTinKhachHang.getNote() != null && !thongTinKhachHang.getNote().isEmpty()) {
            txtNote.setText("Ghi chú: " + thongTinKhachHang.getNote());
            txtNote.setVisibility(View.VISIBLE);
        }

        // Tags are added in this order: promotion, route, money, distance.
        if (thongTinKhachHang.getIsselloff()) {
            tagContainerLayout2.addTag(getString(R.string.txt_khuyen_mai));
        }

        if (thongTinKhachHang.getIdBangGiaTuyen() != 0 && thongTinKhachHang.getBangGiaTuyen() != null) {
            tagContainerLayout2.addTag(getString(R.string.txt_tuyen));

        }

        // The money is rounded to a whole number before formatting and shown with a "đ" suffix. It
        // is added only for isKDV and only when nonzero.
        if (thongTinKhachHang.getMoney() != 0 && getApp().isKDV()) {
            tagContainerLayout2
                    .addTag(UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getMoney())) + "đ");
        }

        if (thongTinKhachHang.getDistance() != 0 && getApp().isKDV()) {
            // The distance is in meters and is divided by 1000 for km, so 12500 becomes 12.5
            // before formatting.
            tagContainerLayout2
                    .addTag(UtilView.getFormatNumble2().format(thongTinKhachHang.getDistance() / 1000.0) + "Km");
        }

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel_detail);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        dialog.show();
    }

    /**
     * hien thi chi tiet cuoc theo tuyen
     */
    public void showDetailTuyen(final ThongTinKhachHang info, final ThongTinDongHo thongTinDongHo) {
        if (getApp().restoreDiemDau() == null) {
            new Point();
        }

        infoTuyenDialog = new Dialog(getContext());
        infoTuyenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoTuyenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The keyboard starts hidden even when the meter field is editable.
        infoTuyenDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogContentView = LayoutInflater.from(getContext()).inflate(R.layout.detail_tuyen, null);
        LinearLayout parentLayout = dialogContentView.findViewById(R.id.parent_linear_layout);
        infoTuyenDialog.setContentView(dialogContentView);
        infoTuyenDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The dialog cannot be cancelled, so it closes only through its buttons.
        infoTuyenDialog.setCancelable(false);
        txtNetMoney = (AutofitTextView) infoTuyenDialog.findViewById(R.id.txt_money_detail);
        txtMeterMoney = (EditText) infoTuyenDialog.findViewById(R.id.txt_money_meter);
        txtMeterMoney.setEnabled(false);
        isUpdateInfoTuyen = true;
        // The field is editable only when no Bluetooth meter is connected. The final state is
        // decided again further down.
        if (getApp().getRootTaxiModel().isConnectBT() && txtMeterMoney != null) {
            txtMeterMoney.setEnabled(false);
        } else {
            txtMeterMoney.setEnabled(true);
        }
        txtTimeTrip = (TextView) infoTuyenDialog.findViewById(R.id.txt_time_tuyen);
        TextView txtStartAddress = (TextView) infoTuyenDialog.findViewById(R.id.txt_start_address);
        txtEndAddress = (TextView) infoTuyenDialog.findViewById(R.id.txt_end_address);
        txtStartTime = (TextView) infoTuyenDialog.findViewById(R.id.txt_start_time);
        TextView txtEndTime = (TextView) infoTuyenDialog.findViewById(R.id.txt_end_time);
        txtNow = (TextView) infoTuyenDialog.findViewById(R.id.txt_time_now);
        llDetailTuyen = (LinearLayout) infoTuyenDialog.findViewById(R.id.llDetailTuyen);



        Button btnDetailTuyen = (Button) infoTuyenDialog.findViewById(R.id.btnChiTiet);
        // A freshly inflated button shows its layout text, so the detail panel's visibility is
        // made to match that label.
        if (btnDetailTuyen.getText().equals(getString(R.string.chi_tiet))) {
            llDetailTuyen.setVisibility(View.GONE);
        } else {
            llDetailTuyen.setVisibility(View.VISIBLE);
        }
        btnDetailTuyen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button btnTemp = (Button) v;
                // The label text is the toggle state. The label and the panel visibility must
                // change together.
                if (btnTemp.getText().equals(getString(R.string.chi_tiet))) {

                    llDetailTuyen.setVisibility(View.VISIBLE);
                    btnTemp.setText(getString(R.string.dong_chi_tiet));
                } else {
                    llDetailTuyen.setVisibility(View.GONE);
                    btnTemp.setText(getString(R.string.chi_tiet));

                }
            }
        });
        TextView txtName = (TextView) infoTuyenDialog.findViewById(R.id.txt_username_detail);


        txtName.setText(info.getBangGiaTuyen().getTenTuyen());
        txtNow.setText(UtilView.getCurentTimeInfo2());

        it.mahd.taxidriver.model.Location location = new it.mahd.taxidriver.model.Location();
        String timeStartTrip = UtilView.getCurentTimeInfoServer();


        // Start time and start location come from the stored meter map. The key is the customer id
        // when the customer has a pickup address, otherwise thongTinDongHo.getIdCuoc(), otherwise "0".
        // With no matching entry, the current server time and an empty Location stay in place.
        HashMap<String, ThongTinDongHo> timeStartTripWithId = getApp().getHashMapTTDH();


        if (timeStartTripWithId != null) {
            if (info != null && info.getLocation() != null && info.getLocation().getAddr() != null && !info.getLocation().getAddr().isEmpty()) {
                ThongTinDongHo distanceTemp = timeStartTripWithId.get(String.valueOf(info.getId()));
                if (distanceTemp != null) {
                    timeStartTrip = distanceTemp.getStartTime();
                    location = distanceTemp.getStartLocation();
                }
            } else if (thongTinDongHo != null && thongTinDongHo.getIdCuoc() != null && !thongTinDongHo.getIdCuoc().isEmpty()) {
                ThongTinDongHo distanceTemp = timeStartTripWithId.get(thongTinDongHo.getIdCuoc());
                if (distanceTemp != null) {
                    timeStartTrip = distanceTemp.getStartTime();
                    location = distanceTemp.getStartLocation();
                }
            } else {
                ThongTinDongHo distanceTemp = timeStartTripWithId.get("0");
                if (distanceTemp != null) {
                    timeStartTrip = distanceTemp.getStartTime();
                    location = distanceTemp.getStartLocation();
                }
            }
        }
        if (location != null && location.getAddr() != null) {
            txtStartAddress.setText(location.getAddr());

        }
        // The server-format start time is converted for display.
        txtStartTime.setText(UtilView.StringDateToTring(timeStartTrip));
        txtEndTime.setText(UtilView.getCurentTime_Hour());


        // The end address is filled asynchronously by geocoding the current GPS position. Until
        // the callback runs, the field keeps its layout text.
        new Geocode().getAddressAdsun(this.getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), this.getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), new Geocode.IAdsunGeocodeCallback() {
            @Override
            public void onCompleteAddress(String districtName) {
                if (txtEndAddress == null || districtName == null) return;
                txtEndAddress.setText(districtName);
            }
        });
        // The meter field holds the trip distance in km, not money. Meters are divided by 1000, so
        // 8300 becomes 8.3 before formatting.
        txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
        // The cursor is moved to the end only when the field is editable.
        if (txtMeterMoney.isEnabled()) {
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        }
        updateDetailTuyen(thongTinDongHo.getDistance() / 1000.0, info);
        txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(info.getId()), UtilView.getCurentTimeInfoServer()));
        // When a Bluetooth meter is connected and reports a nonzero distance, the field keeps the
        // value set above. Otherwise the driver may edit it, and every change recomputes the route
        // fare through the watcher.
        if (getApp().getRootTaxiModel().isConnectBT() && thongTinDongHo != null && thongTinDongHo.getDistance() != 0) {

        } else {
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double value, boolean isUpdate) {
                    // isUpdateInfoTuyen becomes false whenever the watcher reports isUpdate as
                    // true.
                    isUpdateInfoTuyen = !isUpdate;
                    txtMeterMoney.setEnabled(true);
                    updateDetailTuyen(value, info);
                    txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(info.getId()), UtilView.getCurentTimeInfoServer()));
                }
            }));
        }

        Button btn_cancel = (Button) infoTuyenDialog.findViewById(R.id.btn_cancel_detail);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoTuyenDialog.dismiss();
                // The field is cleared after dismissing so that later code sees no open route
                // dialog.
                infoTuyenDialog = null;
            }
        });

        Button btn_xacnhan = (Button) infoTuyenDialog.findViewById(R.id.btn_xacnhan_detail);
        btn_xacnhan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The US locale uses ',' for grouping and '.' for decimals. Grouping marks are
                // stripped before parsing, so "1,234.5" becomes "1234.5", which parses to 1234.5.
                DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                format.applyPattern("#,###.##");
                format.setDecimalSeparatorAlwaysShown(true);
                String stringMeterMoney = txtMeterMoney.getText().toString().replace(String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator()), "");

                try {
                    double distanceKm = Double.valueOf(format.parse(stringMeterMoney).doubleValue());
                    // The km value is saved against the customer id only when parsing succeeds.
                    // The end-trip activity below starts either way.
                    getApp().saveHashMapDistanceWithIdCuoc(info.getId(), distanceKm);




                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                getActivity().startActivity(intent);
                infoTuyenDialog.dismiss();
            }
        });

        Button btnPayOnline = (Button) infoTuyenDialog.findViewById(R.id.btn_pay_online);

        // The start location is copied into a final variable so the listener below can capture it.
        final it.mahd.taxidriver.model.Location finalStartLocation = location;
        btnPayOnline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the trip is already paid, only isKDV drivers may confirm ending it, which
                // sends command 106 and shows the loading dialog. Everyone else gets a toast and
                // nothing else happens.
                if (getApp().isThanhToanThanhCong.getValue()){
                    if (getApp().isKDV()){
                        UtilView.showDialogComfirm(getActivity(), "Thông báo", "Cuốc xe đã được thanh toán không thể thanh toán lại, bạn có muốn kết thúc cuốc xe", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE){
                                    pushServerCommand(106);
                                    showDialogLoading();
                                }
                            }
                        });
                    }else {
                        Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán không thể thanh toán lại", Toast.LENGTH_LONG).show();
                    }
                } else {
                    DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                    format.applyPattern("#,###.##");
                    format.setDecimalSeparatorAlwaysShown(true);
                    it.mahd.taxidriver.model.Location endLocation = new it.mahd.taxidriver.model.Location();
                    endLocation.setLat(getApp().getRootTaxiModel().getThongTinDinhVi().getLat());
                    endLocation.setLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLng());
                    endLocation.setAddr(txtEndAddress.getText().toString());

                    // txtNetMoney holds the net amount formatted with grouping marks, which are
                    // removed before parsing.
                    String stringNetMoney = txtNetMoney.getText().toString().replace(String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    String stringMeterMoney = txtMeterMoney.getText().toString().replace(String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    // Both values default to 0. If the net money fails to parse, the meter value
                    // is never parsed and both stay 0.
                    double distanceKm = 0;
                    double netMoney = 0;
                    try {
                        netMoney = Double.valueOf(format.parse(stringNetMoney).doubleValue());
                        distanceKm = Double.valueOf(format.parse(stringMeterMoney).doubleValue());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The fare comes from the route price table and the km in the meter field, and
                    // is then rounded to a whole amount.
                    double moneyPay = UtilView.getTuyenMoney(info.getBangGiaTuyen(), distanceKm);
                    CuocVangLaiVer2 cuocVangLai = new CuocVangLaiVer2();
                    cuocVangLai.setSoTien((int) Math.round(moneyPay));
                    cuocVangLai.setMaKhuyenMai("");
                    cuocVangLai.setCuocHopDong(true);
                    cuocVangLai.setDiaChiBatDau(new DiaChiBatDau(finalStartLocation));
                    cuocVangLai.setDiaChiKetThuc(new DiaChiKetThuc(endLocation));
                    // Actual km and actual money are taken from the live meter info, rounded, and
                    // not from the dialog fields.
                    cuocVangLai.setKmThucTe(Long.valueOf(Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance())).intValue());
                    cuocVangLai.setTienThucTe(Long.valueOf(Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney())).intValue());

                    if (info == null) {
                        cuocVangLai.setIdCuocDongHo(String.valueOf(0));
                    } else {
                        cuocVangLai.setSdtKhachHang(info.getPhone());
                        cuocVangLai.setIdCuocDongHo(String.valueOf(info.getId()));
                        if (info.getIsselloff()) {
                            cuocVangLai.setMaKhuyenMai(info.getSelloffcode());
                        }
                        // The distance is sent in meters, rounded. For example, 8.35 km becomes
                        // 8350.
                        cuocVangLai.setKhoangCach(Long.valueOf(Math.round(distanceKm * 1000)).intValue());
                    }
                    // The last argument is the route fare minus the net money shown, rounded. For
                    // example, 150000 minus 120000 gives 30000.
                    showDialogSelectOnBottom(cuocVangLai, getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney(), Long.valueOf(Math.round(moneyPay - netMoney)).intValue());
                    infoTuyenDialog.dismiss();
                }
            }
        });

        infoTuyenDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoTuyenDialog.show();
    }



    private void updateDetailTuyen(double kmThucTe, ThongTinKhachHang thongTinKhachHang){
        double tongTien = 0.0;
        String kmQuaTxt = "";
        String timeQuaTxt = "";
        String kmTimeQuaTxt = "";
        if(thongTinKhachHang != null && thongTinKhachHang.getBangGiaTuyen() != null){
            // When isConnectBT() holds, the meter field is disabled so the typed meter amount
            // cannot be edited while this route price is shown.
            if(getApp().getRootTaxiModel().isConnectBT()){
                if(txtMeterMoney != null){
                    txtMeterMoney.setEnabled(false);
                    isUpdateInfoTuyen = true;
                }
            }
            BangGiaTuyen bangGiaTuyen = thongTinKhachHang.getBangGiaTuyen();
            // Km qua tinh tien
            double kmQua = kmThucTe - bangGiaTuyen.getKmKhongChe() / 1000.0;
            if(kmQua<0){
                kmQua = 0;
            }
            // Tinh tien km qua
            double tienQuaKm = kmQua * bangGiaTuyen.getTienQuaKm();

            // Time total
            int timeQua = 0;
            // The time surcharge applies only when a pickup time is stored for this trip id. A
            // missing or empty value leaves timeQua at 0.
            String tbdkh = getApp().getHashMapTimeDonKhach(thongTinKhachHang.getId());
            if(tbdkh != null && !tbdkh.isEmpty()){
                String curentTime = UtilView.getCurentTimeInfoServer();
                // Both terms are integer-divided by 60 separately, so each is truncated before the
                // subtraction. For example, 130 and 60 give 2 - 1 = 1, not 70/60. A negative
                // result is clamped to 0 below.
                timeQua = UtilView.timeTripMin(tbdkh, curentTime)/60 - bangGiaTuyen.getThoiGianKhongChe1Chieu()/60;
                if(timeQua<0){
                    timeQua = 0;
                }
            }
            double tienQuaTG = timeQua * bangGiaTuyen.getTienQuaThoiGian();

            double tien1Chieu = bangGiaTuyen.getTien1Chieu();
            tongTien = tien1Chieu + tienQuaKm + tienQuaTG;

            double selectOffValue = 0;
            if(thongTinKhachHang != null && thongTinKhachHang.getIsselloff()){
                ArrayList<ConditionModel> arr = Util.filterConditionModel(thongTinKhachHang.getCondition(),getApp().getSetting().getModel(), getApp().getSetting().getSocho());
                if(arr != null && arr.size()>0){
                    // The first condition whose inclusive range [min, max] contains tongTien wins.
                    // If none matches, selectOffValue stays 0, and the row below is then omitted.
                    for(ConditionModel cond : arr){
                        if(tongTien >= cond.getMin() && tongTien <= cond.getMax()){
                            selectOffValue = cond.getValue();
                            break;
                        }
                    }
                    // The label is built from the raw value before a percent value becomes an
                    // amount. For example, 10% of tongTien 200000 gives a discount of 20000.
                    if(thongTinKhachHang.getIspercent()){
                        kmTimeQuaTxt = "- " + UtilView.getFormatNumble().format(selectOffValue) + "%";
                        selectOffValue = tongTien * selectOffValue/100;
                    }else{
                        kmTimeQuaTxt = "- " + UtilView.getFormatNumble().format(selectOffValue);
                    }
                }else{
                    // With no matching conditions, the discount comes from getMoneyselloff()
                    // instead, and the label always shows 0.
                    if(thongTinKhachHang.getIspercent()){
                        selectOffValue = tongTien * thongTinKhachHang.getMoneyselloff()/100;
                        kmTimeQuaTxt = "- " + UtilView.getFormatNumble().format(0.0) + "%";
                    }else{
                        selectOffValue = thongTinKhachHang.getMoneyselloff();
                        kmTimeQuaTxt = "- " + UtilView.getFormatNumble().format(0.0);
                    }
                }
            }

            // The discount may exceed the fare, so the net amount is floored at 0.
            double tongTienThucTe = tongTien - selectOffValue;
            if(tongTienThucTe<0){
                tongTienThucTe = 0.0;
            }
            txtNetMoney.setText(UtilView.getFormatNumble().format(tongTienThucTe));

            LayoutInflater inflater = null;
            if(llDetailTuyen != null) {
                llDetailTuyen.removeAllViews();
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Each label reads as quantity, then "×", then rate. The row total is the product
            // computed above.
            kmQuaTxt = UtilView.getFormatNumble1().format(kmQua) + "" + "\u00D7" + "" + UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaKm());
            timeQuaTxt = UtilView.getFormatNumble1().format(timeQua) + "" + "\u00D7" + "" + UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaThoiGian());
            List<DetailTuyenModel> arr = new ArrayList<>();
            arr.add(new DetailTuyenModel("Giá cả", UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu())
                    , UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu())));
            arr.add(new DetailTuyenModel("Tiền quá Km", kmQuaTxt, UtilView.getFormatNumble().format(tienQuaKm)));
            arr.add(new DetailTuyenModel("Tiền quá thời gian", timeQuaTxt, UtilView.getFormatNumble().format(tienQuaTG)));
            // The promotion row is added only for a positive discount, so a zero discount shows no
            // line.
            if(selectOffValue>0){
                arr.add(new DetailTuyenModel("Khuyến mãi", kmTimeQuaTxt,"- "+ UtilView.getFormatNumble().format(selectOffValue)));
            }
            arr.add(new DetailTuyenModel("Tổng cộng", "", UtilView.getFormatNumble().format(tongTienThucTe)));
            if(arr.size()>0 && inflater != null){
                for(DetailTuyenModel model : arr){
                    View view = inflater.inflate(R.layout.show_detail_tuyen_item, null);
                    TextView txtTitle = (TextView) view.findViewById(R.id. txtTitle);
                    TextView txtValue = (TextView) view.findViewById(R.id. txtValue);
                    TextView txtTotal = (TextView) view.findViewById(R.id. txtTotal);

                    txtTitle.setText(model.getValue1());
                    txtValue.setText(model.getValue2());
                    txtTotal.setText(model.getValue3());
                    llDetailTuyen.addView(view);
                }
            }
        }
    }

    public void getQRCodeViettelPay(CuocVangLai data, double recieve, int discount){
        // Once ViettelPay info has been saved, the dialog opens straight away and no new request
        // is sent.
        if(getApp().getViettelPayInfo() != null) {
            showQRCodeViettelPay();
        }else{
            ThongTinKhachHang kh = getApp().getRootTaxiModel().getThongTinKhachHang();
            if(data != null){
                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                dialogLoaing.show();
                PayQRCodeModel model = new PayQRCodeModel(data);
                model.setCuocHopDong(false);
                // A plain CuocVangLai makes the cast throw ClassCastException. The catch then
                // keeps the default of false and leaves tienThucTe and kmThucTe unset, so both
                // data types are accepted.
                try {
                    model.setCuocHopDong(((CuocVangLaiVer2) data).getCuocHopDong());
                    model.setTienThucTe(((CuocVangLaiVer2) data).getTienThucTe());
                    model.setKmThucTe((((CuocVangLaiVer2) data).getKmThucTe()));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // With no current customer, the request carries trip id 0 and an empty promotion
                // code.
                if(kh != null){
                    model.setCuocId(kh.getId());
                    model.setMaKhuyenMai(kh.getSelloffcode());
                }else{
                    model.setCuocId(0);
                    model.setMaKhuyenMai("");
                }
                model.setSdtKhachHang(data.getSdtKhachHang());
                model.setQrCode(null);
                HttpParamsList param = new HttpParamsList()
                        .put("token", getApp().Token.getValue());

                RequestServer requestServer = new RequestServer(0, param, new Gson().toJson(model),  null,
                        new RequestServer.ResultServerInterface() {
                            @Override
                            public void OnResultListener(String json) {
                                // The loading dialog is dismissed first, so it closes on success,
                                // on server error and on a null response alike.
                                if(dialogLoaing != null && dialogLoaing.isShowing()){
                                    dialogLoaing.dismiss();
                                }
                                if(json != null){
                                    ResQRCodeViettel resInfo = new Gson().fromJson(json, ResQRCodeViettel.class);
                                    // Info is saved only for status 1 with a non-empty code. The
                                    // next call then takes the cached branch above. Status 1 with
                                    // an empty code shows nothing.
                                    if (resInfo.getStatus()==1) {
                                        if(resInfo.getCode() != null && !resInfo.getCode().isEmpty()){
                                            showQRCodeViettelPay();
                                            getApp().saveViettelPayInfo(resInfo);
                                            getApp().savePayOnlineInfo(new PayOnlineModel(true, data.getSoTien(), discount, 0,
                                                    Util.getCurentTimeÌnfo(), 1));
                                        }
                                    }else{
                                        UtilView.showDialogState(getActivity(), false, resInfo.getMessage());
                                    }
                                }
                                else{
                                    UtilView.showDialogState(getActivity(), false, "Xảy ra lỗi, xin vui lòng thử lại");
                                }
                            }
                        });
                requestServer.execute(Url.GetQrCodeVietel(getActivity()));
            }
        }
    }

    public void showQRCodeViettelPay(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any fragment already tagged "dialog" is removed in the same transaction, so only one
        // such dialog exists at a time.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back close the dialog and restore what was removed.
        ft.addToBackStack(null);

        // Create and show the dialog.
        new TabbedDialog().show(ft, "dialog");
    }

    /**
     * Collects extra fees keyed by the spinner's selected text. Rows with the same type overwrite
     * each other, so the later row wins. An empty field counts as 0.0. Text that is not a number
     * makes Double.valueOf throw NumberFormatException.
     */
    private HashMap<String, Double> getSubFee(LinearLayout layout){
        int SIZE = layout.getChildCount();
        HashMap<String,Double> fees = new HashMap<>();
        if(SIZE>0){
            for (int i=0; i < SIZE; i++){
                View eachChildLayout = layout.getChildAt(i);
                EditText number = (EditText) eachChildLayout.findViewById(R.id.number_edit_text);
                Spinner type = (Spinner) eachChildLayout.findViewById(R.id.type_spinner);
                if(number != null){
                    if(!number.getText().toString().isEmpty()){
                        fees.put(type.getSelectedItem().toString(), Double.valueOf(number.getText().toString()));
                    }else{
                        fees.put(type.getSelectedItem().toString(), 0.0);
                    }

                }
            }
        }
        return fees;
    }

    private void showListAddress(ThongTinKhachHang2 thongTin){
        List<it.mahd.taxidriver.model.Location> diemHuongDen = thongTin.getDsDiemTra();
        // The trip's stop list is merged with any list saved for its id. Nothing is shown when the
        // result is null or empty.
        diemHuongDen = Util.mergeListDiemTra(diemHuongDen, getApp().getHashMapListDiemTra(thongTin.getId()));
        if (diemHuongDen == null) return;
        if(diemHuongDen.size() == 0){
            return;
        }
        final List<it.mahd.taxidriver.model.Location> popUpDiemDen = diemHuongDen;
        int currentSelect = getApp().getHashMapSelectDiemTra(thongTin.getId());
        ListAddressAdapter adapter = new ListAddressAdapter(getContext(), diemHuongDen, currentSelect, new ListAddressAdapter.CallbackAddAddress() {
            @Override
            public void onCheckButton(int position, List<it.mahd.taxidriver.model.Location> arr, boolean isNewState) {
                getApp().saveHashMapListDiemTra(thongTin.getId(), arr);
            }
        });
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(new ListHolder())
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Log.d("BookFragment","objec la " + item + " " + position);
                        dialog.dismiss();
                        // The chosen index is saved per trip id, so reopening the list preselects
                        // it. The label is 1-based, e.g. the second of 5 stops shows "2/5".
                        getApp().saveHashMapSelectDiemTra(thongTin.getId(),position);

                        it.mahd.taxidriver.model.Location diemDen = popUpDiemDen.get(position);
                        setupDiemDen(diemDen,(position+1)+ "/" + popUpDiemDen.size());
                    }
                })
                .setExpanded(true)
                .setCancelable(true)
                .create();
        dialog.show();
    }
    public void findDirections(double fromPositionLat, double fromPositionLng, double toPositionLat, double toPositionLng, String mode, final boolean isSetRouteTaxiDriver, final int typePolyline )
    {
        // Only one route lookup runs at a time. While the flag is set, further calls are ignored.
        // handleGetDirectionsResult clears it.
        if(!isDirectionFinding){
            LatLng from = new LatLng(fromPositionLat,fromPositionLng);
            LatLng to = new LatLng(toPositionLat,toPositionLng);
            Util.getDistanceAndDuration(getApp().getAppConfig(), from, to, new Util.CallbackResultDistance() {
                @Override
                public void onResult(ResultViaRoute resultViaRoute) {
                    if(resultViaRoute != null ){
                        handleGetDirectionsResult(resultViaRoute.getPoints(), typePolyline);
                    } else {
                        isDirectionFinding = false;
                    }
                }
            });
            isDirectionFinding = true;
        }
    }

    /**
     * typePolyline 0 draws the route to the customer and 1 the route to the destination. In both
     * cases the first point gets the car marker and the last point the target marker. The old
     * markers and line of the same kind are cleared first.
     */
    public void handleGetDirectionsResult(List<LatLng> arr, int typePolyline) {
        try{
            switch (typePolyline){
                case POLYLINE_DIEMDON:
                    clearDiemDon();
                    positionCarMarker1 = mMap.addMarker(new MarkerOptions().position(arr.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    positionCustomer = mMap.addMarker(new MarkerOptions().position(arr.get(arr.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_custome_location)));
                    PolylineOptions poly = new PolylineOptions()
                            .width(5)
                            .color(Color.BLACK);
                    for( int i= 0; i<arr.size(); i++ ){
                        poly.add(arr.get(i));
                    }
                    diemdonPolyline = mMap.addPolyline(poly);
                    if(getApp().getRootTaxiModel() != null){
                        if(getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId()!=0){
                            // The line is tagged with the trip id only when a trip with a non-zero
                            // id is current.
                            diemdonPolyline.setTag(getApp().getRootTaxiModel().getThongTinKhachHang().getId());
                        }
                    }
                    isDirectionFinding = false;
                    break;
                case POLYLINE_DIEMDEN:
                    clearDiemDen();
                    positionCarMarker2 = mMap.addMarker(new MarkerOptions().position(arr.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    positionDestination = mMap.addMarker(new MarkerOptions().position(arr.get(arr.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_address)));

                    PolylineOptions pd = new PolylineOptions()
                            .width(5)
                            .color(Color.BLACK);
                    for( int i= 0; i<arr.size(); i++ ){
                        pd.add(arr.get(i));
                    }

                    diemdenPolyline = mMap.addPolyline(pd);
                    if(getApp().getRootTaxiModel() != null) {
                        if (getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId()!=0) {
                            // Destination lines are kept by trip id. While isEditDiemDen is set,
                            // the same line is also stored under key 0.
                            hashMapPolylineDiemDen.put(getApp().getRootTaxiModel().getThongTinKhachHang().getId(), diemdenPolyline);
                        }
                        if (getApp().isEditDiemDen.getValue()) {
                            hashMapPolylineDiemDen.put(0, diemdenPolyline);
                        }
                    }
                    isDirectionFinding = false;
                    break;
                default:
                    isDirectionFinding = false;
                    break;
            }

            // The camera bounds cover only the first and last route points. The last argument to
            // newLatLngBounds is 150 px of padding. Any exception here, e.g. get(0) on an empty
            // list, is caught and only clears the flag, so the next lookup runs.
            latlngBounds = createLatLngBoundsObject(arr.get(0), arr.get(arr.size() - 1));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 150));
        }
        catch (Exception ex){
            isDirectionFinding = false;
        }
    }

    private void addMarkerStop(List<it.mahd.taxidriver.model.Location> arr){
        if(arr !=null  && arr.size()>0){
            for (it.mahd.taxidriver.model.Location loc : arr) {
                // Marker numbers are 1-based and come from indexOf, which returns the first equal
                // entry in the list.
                int index = arr.indexOf(loc);
                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(loc.getLat(), loc.getLng()))
                        .icon(BitmapDescriptorFactory.fromBitmap(UtilView.drawTextToBitmap(getActivity(), R.drawable.ic_map_destination, String.valueOf(index + 1))));
                Marker markerStop = mMap.addMarker(options);
                // Stop markers are kept in listStopPoint so they can be referenced after they are
                // added to the map.
                listStopPoint.add(markerStop);
            }
        }
    }

    /**
     * Returns null if either point is null. Otherwise the bounds are the smallest box holding both
     * points.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        if (firstLocation != null && secondLocation != null)
        {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);
            return builder.build();
        }
        return null;
    }


    private void updatePositionMarker(TaxiModel taxiModel) {
        if (taxiModel != null) {
            // The caller must pass a TaxiModelNew. Any other TaxiModel subtype throws
            // ClassCastException here.
            TaxiModelNew taxiModelNew = (TaxiModelNew) taxiModel;
            if (taxiModelNew.getThongTinDinhVi() != null) {
                ThongTinDinhVi thongTinDinhVi = taxiModelNew.getThongTinDinhVi();
                Log.d("animateMarker2", "tao do khong trung " + thongTinDinhVi.getLng() + ";" + thongTinDinhVi.getLng());
                if (mMap != null && thongTinDinhVi != null) {
                    if (mPositionMarker == null) {
                        mPositionMarker = mMap.addMarker(new MarkerOptions()
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state))
                                .anchor(0.5f, 0.5f)
                                .position(new LatLng(thongTinDinhVi.getLat(), thongTinDinhVi.getLng())));
                    }

                    String icon = "";
                    int socho = -1;

                    // The tag records which icon the marker shows. 2 means none chosen yet, 0
                    // means the passenger icon and 1 means the plain icon. The icon is reloaded
                    // only when this value changes, so repeated updates in the same state do no
                    // resource lookup.
                    if (mPositionMarker.getTag() == null) {
                        mPositionMarker.setTag(2);
                    }
                    // Icons are switched only for states 1, 2, 3, 5 and 6. In every other state
                    // the marker keeps its last icon.
                    if ((taxiModel.getState() == ROI || taxiModel.getState() == BAN || taxiModel.getState() == XEP_TAI || taxiModel.getState() == DANG_DON_KHACH || taxiModel.getState() == DANG_CHO_KHACH) && mPositionMarker.getTag() != null) {
                        if (getApp().getSetting() != null && getApp().getSetting().getIcon() != null) {
                            icon = getApp().getSetting().getIcon();
                            // A literal "null" string from settings is treated the same as a
                            // missing icon name.
                            if (icon == null || icon.isEmpty() || icon.equals("null")) {
                                icon = "TAXI";
                            }
                            socho = getApp().getSetting().getSocho();
                            // 5-seat cars share the 4-seat artwork. For example, icon "TAXI" with
                            // socho 5 gives "taxi_position_state_4".
                            if (socho == 5) {
                                socho = 4;
                            }
                        }

                        String drawableName = "";

                        // Xe co khach
                        if (taxiModel.getState() == DANG_CHO_KHACH || taxiModel.getState() == DANG_DON_KHACH) {
                            // States 5 and 6 add the "_chokhach" suffix, as in
                            // "taxi_position_state_4_chokhach".
                            if ((int) mPositionMarker.getTag() != 0) {
                                drawableName = icon.toLowerCase() + "_position_state_" + socho + "_chokhach";
                                mPositionMarker.setTag(0);
                            }
                        } else {
                            if ((int) mPositionMarker.getTag() != 1) {
                                drawableName = icon.toLowerCase() + "_position_state_" + socho;
                                mPositionMarker.setTag(1);
                            }
                        }
                        if (!drawableName.isEmpty()) {
                            // If settings are missing, icon stays "" and socho stays -1, so the
                            // name becomes "_position_state_-1". When a name resolves to -1, the
                            // generic 4-seat drawable is used instead.
                            int resID = Util.getResId(drawableName, R.drawable.class);
                            if (resID == -1) {
                                resID = R.drawable.taxi_position_state_4;
                            }
                            Log.d("animateMarker2", "gia tri của icon xe = " + resID);

                            mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(resID));
                        }
                    }
                    Log.d("animateMarker2", "tao do khong trung 2 " + thongTinDinhVi.getLng() + ";" + thongTinDinhVi.getLng());

                    // The animation start point is the marker's position and rotation as they are
                    // now, before the new target is stored below.
                    if (locationMarker != null && mPositionMarker != null) {
                        Location oldLocation = new Location("");
                        oldLocation.setLatitude(mPositionMarker.getPosition().latitude);
                        oldLocation.setLongitude(mPositionMarker.getPosition().longitude);
                        oldLocation.setBearing(mPositionMarker.getRotation());
                        locationMarker.setOldLocation(oldLocation);
                    }

                    Location newLocation = new Location("");
                    newLocation.setLatitude(thongTinDinhVi.getLat());
                    newLocation.setLongitude(thongTinDinhVi.getLng());
                    locationMarker.setCurrentLocation(newLocation);


                    // While an animation runs, a new fix only replaces the current location. The
                    // running frames read getCurrentLocation() on every tick, so the marker bends
                    // toward the newest point instead of starting a second animation.
                    if (!isAnimating) {
                        animateMarker(mPositionMarker, locationMarker, taxiModel.getState());
                    }
                }
            }
        }
    }

    private void startTestMoveMarket(final List<LatLng> list) {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // post a runnable to the UI thread
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (testMoveIndex < list.size()) {
                            TaxiModel taxiModel = new TaxiModel();
                            taxiModel.setLat(list.get(testMoveIndex).latitude);
                            taxiModel.setLng(list.get(testMoveIndex).longitude);
                            testMoveIndex+=1;
                        }
                    }
                });
            }
        };
        // Runs immediately, then every 2.5 s, stepping through the list with the shared index testMoveIndex.
        timer.schedule(timerTask, 0, 2500);
    }

    /**
     * Clearing the anchor means the next state-6 fix starts a new trail instead of joining to the
     * old end point.
     */
    private void removePolylineTrip() {

        if (listPolylineTrip != null && listPolylineTrip.size() > 0) {
            for (Polyline polyline : listPolylineTrip) {
                polyline.remove();
                oldLocationPolyline = null;
            }
        }

    }

    /**
     * Moves the marker to locationMarker's current location. When rotation is enabled and
     * isAnimate() is true, the move takes 1500 ms and the camera follows if the user is not
     * dragging the map. When it finishes in state 6, a red trail segment is added.
     */
    public void animateMarker(final Marker marker, final LocationMarker locationMarker, int state) {
        if (marker != null && locationMarker != null) {
            isAnimating = true;
            // The camera follows only while the map is idle, so a position update never pulls the
            // view away from a user gesture.
            if (isMapIdle) {
                updateCamera(locationMarker, marker);
            }
            // If the server config has not loaded, rotation and animation default to on.
            boolean isRotate = getApp().getConfigServer() != null ? getApp().getConfigServer().getRotate() : true;
            if (isRotate && locationMarker.isAnimate()) {
                final Handler handler = new Handler();
                final long start = SystemClock.uptimeMillis();
                final LatLng startLatLng = marker.getPosition();
                Location temp = new Location("");
                Log.d("animateMarker", "bearing " + locationMarker.getCurrentLocation().getBearing());
                final double startRotation = lastRorate;
                final Interpolator interpolator = new LinearInterpolator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // The move is linear over 1500 ms. At 750 ms elapsed, t = 0.5 and the
                        // marker sits halfway between the start and the target.
                        float t = interpolator.getInterpolation(elapsed / (1500F));
                        double lng = t * locationMarker.getCurrentLocation().getLongitude() + (1 - t) * startLatLng.longitude;
                        double lat = t * locationMarker.getCurrentLocation().getLatitude() + (1 - t) * startLatLng.latitude;
                        double rotation = locationMarker.getCurrentLocation().getBearing();
                        marker.setPosition(new LatLng(lat, lng));
                        Log.d("animateMarker", "lat: " + lat + "lng: " + lng);
                        Log.d("animateMarker1", "dang  animation");
                        isAnimating = true;
                        if (t < 1.0) {
                            // About 60 frames per second. The runnable reposts itself until t
                            // reaches 1.
                            handler.postDelayed(this, 16);
                        } else {
                            Log.d("animateMarker1", "dang ket thuc animation");
                            isAnimating = false;
                            if (getApp() != null && getApp().getRootTaxiModel() != null) {
                                if (getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                                    // The first fix in state 6 only sets the trail anchor and
                                    // draws nothing.
                                    if (oldLocationPolyline == null) {
                                        oldLocationPolyline = new Location("");
                                        oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                        oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                    }
                                    // A segment is drawn only after the car has moved more than 10
                                    // (in Util.getDistance units) from the anchor, and the anchor
                                    // then moves to the new point. This keeps GPS jitter from
                                    // adding many tiny lines.
                                    if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                                        PolylineOptions polylineOptions = new PolylineOptions()
                                                .width(10)
                                                .color(Color.RED);
                                        polylineOptions.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                                        polylineOptions.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                                        listPolylineTrip.add(mMap.addPolyline(polylineOptions));
                                        oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                        oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                    }

                                }
                            }

                        }

                    }

                });

                // This runs right after the first frame is posted, not when the animation ends.
                lastRorate = locationMarker.getCurrentLocation().getBearing();

            } else {
                // With animation off, the marker jumps straight to the new location, and only when
                // the distance is positive. The trail rule is the same as in the animated branch.
                if (locationMarker.getDistance() > 0) {
                    isAnimating = false;
                    Log.d("animateMarker1", "dang không animation");
                    marker.setPosition(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                        if (oldLocationPolyline == null) {
                            oldLocationPolyline = new Location("");
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }

                        if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                            PolylineOptions polylineOptions = new PolylineOptions()
                                    .width(10)
                                    .color(Color.RED);
                            polylineOptions.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                            polylineOptions.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                            listPolylineTrip.add(mMap.addPolyline(polylineOptions));
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }

                    }

                } else {
                    isAnimating = false;
                }

            }

        }

    }

    /**
     * Turns the camera and the marker from the camera's current bearing to the new bearing over
     * 500 ms, centring on the new location. Any exception, such as a missing old location, is
     * caught and the camera is left unchanged.
     */
    private void updateCamera(final LocationMarker locationMarker, final Marker marker) {
        if (locationMarker != null) {
            try {

                final float last = mMap.getCameraPosition().bearing;
                Log.d("bearing", "Last bearing" + last);
                Log.d("bearing", "Start bearing" + locationMarker.getOldLocation().getBearing());
                boolean isRotate = getApp().getConfigServer() != null ? getApp().getConfigServer().getRotate() : true;
                if (isRotate && locationMarker.isAnimate()) {
                    final Handler handler = new Handler();
                    final long start = SystemClock.uptimeMillis();
                    final Interpolator interpolator = new LinearInterpolator();

                    // Set up the animation (all in the main thread)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Calculate progress using interpolator
                            long elapsed = SystemClock.uptimeMillis() - start;

                            // At 250 ms elapsed, t = 0.5, so a turn from bearing 0 to 90 is drawn
                            // at 45.
                            float t = interpolator.getInterpolation(elapsed / (500f));
                            // Interpolate the bearing
                            float bearing = last * (1 - t) + locationMarker.getCurrentLocation().getBearing() * t;

                            marker.setRotation(bearing);
                            Log.d("bearing", "bearing during handler" + bearing);
                            CameraPosition cameraPosition = CameraPosition.builder(mMap.getCameraPosition())
                                    .bearing(bearing)
                                    .target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()))
                                    .build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            Log.d("bearing", "the end handler bearing" + mMap.getCameraPosition().bearing);

                            // Repeat till progress is complete.
                            if (t < 1.0) {
                                // Post again 16ms later.
                                handler.postDelayed(this, 16);
                            } else {
                                Log.d("bearing", "the end bearing" + mMap.getCameraPosition().bearing);
                                // The last frame sets the exact target bearing so the result does
                                // not depend on when the final tick lands.
                                marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                                CameraPosition endPosition = CameraPosition.builder(mMap.getCameraPosition())
                                        .bearing(locationMarker.getCurrentLocation().getBearing())
                                        .target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()))
                                        .build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(endPosition));
                            }
                        }
                    });
                } else {
                    // Without rotation, only the camera target moves. The map keeps its current
                    // bearing.
                    marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                    CameraPosition cameraPosition = CameraPosition.builder(mMap.getCameraPosition())
                            .target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()))
                            .build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }


            } catch (Exception e) {

            }
        }
    }



    /**
     * Copies the trip's customer and discount fields into the app-level value holders. If one
     * getter or setter throws, the fields after it are not written.
     */
    private void saveDataInfoAddress(TaxiModel taxiModel) {
        try {
            getApp().InfoAddress.setValue(taxiModel.getInfo_address());
            getApp().InfoPhone.setValue(taxiModel.getInfo_phone());
            getApp().InfoName.setValue(taxiModel.getInfo_name());
            getApp().InfoNote.setValue(taxiModel.getInfo_note());
            getApp().InfoLat.setValue(String.valueOf(taxiModel.getInfo_lat()));
            getApp().InfoLong.setValue(String.valueOf(taxiModel.getInfo_long()));

            getApp().Type.setValue(taxiModel.getType());
            getApp().IsSellOff.setValue(taxiModel.getIsSellOff());
            getApp().MoneySellOff.setValue(String.valueOf(taxiModel.getMoneySellOff()));
            getApp().IsPercent.setValue(taxiModel.isPerCent());
            getApp().SellOffCode.setValue(taxiModel.getSellOffCode());
            int length = taxiModel.getConditionSeal() != null ? taxiModel.getConditionSeal().size() : 0;
            getApp().IsSaleNew.setValue(taxiModel.isSealNew());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        try {
            // This throws SecurityException when location permission has not been granted. The
            // catch lets map setup continue without the my-location layer.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A newly delivered map has no markers, so the old reference is dropped. The next update
        // then creates a new marker.
        mPositionMarker = null;
        isMapIdle = true;
        isMapReady = true;
        mMap.getUiSettings().setZoomControlsEnabled(false);

        if (getApp() != null && getApp().getRootTaxiModel() != null) {
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null ) {
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng())).zoom(16).build();
            } else {
                // The stored Lat and Long strings must parse as doubles. If they are null or
                // malformed, Double.valueOf throws and setup stops here.
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue()))).zoom(16).build();
            }

        } else if (getApp() != null) {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue()))).zoom(16).build();
        }

        if (cameraPosition != null) {
            // Zoom in on Driver's location at first
            isMapIdle = false;
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // Each gesture posts another reset without removing earlier ones. Idle can therefore
            // return less than 5 s after the latest gesture.
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMapIdle = true;
            }
        });

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures pause camera following. Camera moves started by this class do
                // not.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isMapIdle = false;
                    handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
                    Log.d("animateMarker", "ban do dang di chuyen");
                }
                Log.d("animateMarker", "ban do dang di chuyen voi int = " + reason);
            }
        });

        mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                isMapIdle = true;
            }
        });
    }

    /**
     * The command goes out on the default EventBus with running left null.
     */
    public void pushServerCommand(int command) {

        ServiceEvent event = new ServiceEvent();
        event.setCommand(command);
        event.setRunning(null);
        EventBus.getDefault().post(event);
    }


    private void playPressSound() {
        // No sound plays when the user has turned off press sounds.
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound().load(R.raw.next_state).looped(false).play(getActivity());
        }
    }

    private void playPressSound1() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound().load(R.raw.pop_up_blocked).looped(false).play(getActivity());
        }
    }

    /**
     * Every click plays the next_state sound first, including ids that fall through to default and
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        HXSound.sound().load(R.raw.next_state).looped(false).play(getActivity());

        switch (view.getId()) {
            // Both menu buttons open the same popup. The view passed in tells it which point is
            // being edited.
            case R.id.btn_action_menu_diemdon:
                showPopupWindow(view);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan showPopupWindow diemdon");
                break;
            case R.id.btn_action_menu_diemden:
                showPopupWindow(view);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan showPopupWindow diemden");
                break;
            case R.id.btn_state_ban_huybaoban:
                pushServerCommand(4);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan huy bao ban");
                showDialogLoading();
                break;
            // The app is marked as reported busy right away, before any server reply to command 2.
            case R.id.btn_state_roi_baoban:
                pushServerCommand(2);
                getApp().setUserBaoBan(true);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe bao ban");
                showDialogLoading();
                break;
            case R.id.btn_state_roi_xeptai:
                pushServerCommand(1);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan xe tai");
                showDialogLoading();
                break;
            // Command 5 is sent only after the driver confirms the dialog.
            case R.id.btn_state_roi_khachvay:
            case R.id.btn_state_xeptai_khachvay:
            case R.id.btn_state_roi_donkhach:
                UtilView.showDialogComfirm(getActivity(), "Thông báo", getString(R.string.thongbao_khachvay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Book.this.pushServerCommand(5);
                    }
                });
                break;
            case R.id.btn_state_xeptai_huyxeptai:
                showConfirmDialog(view.getId());
                break;
            case R.id.btn_state_donkhach_laixehuy:
                showConfirmDialog(view.getId());
                break;
            case R.id.btn_state_donkhach_khachhuy:
                showConfirmDialog(view.getId());
                break;
            // The hired buttons in both states send the same command 102.
            case R.id.btn_state_donkhach_hired:
                pushServerCommand(102);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan hired đón khách (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_roi_hired:
                pushServerCommand(102);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan hired rỗi (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_chokhach_print:
                pushServerCommand(109);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan stop đón khách (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_chokhach_stop:
                pushServerCommand(103);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan stop đón khách (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_donkhach_ketxe:
                pushServerCommand(16);
                showDialogLoading();
                break;
            // With meter data, a route trip opens the route detail and a trip without a customer
            // the trip detail, whose online payment creates the street trip; every other path ends
            // in checkProgessViettelPay().
            case R.id.btn_state_chokhach_ketthuc:
                playPressSound1();
                pushServerCommand(22);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan ket thuc cuoc xe");
                if (getApp().getRootTaxiModel() != null) {
                    if (getApp().getRootTaxiModel().getThongTinDinhVi() != null
                            && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                        if (getApp().getRootTaxiModel().getThongTinKhachHang() != null
                                && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen() != null) {
                            showDetailTuyen(getApp().getRootTaxiModel().getThongTinKhachHang(), getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo());
                            break;
                        }
                        if (getApp().getRootTaxiModel() != null
                                && getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                            checkProgessViettelPay();
                            break;
                        }
                        showInfoCuoc(null, getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo());
                        break;
                    }
                    checkProgessViettelPay();
                    break;
                }
                checkProgessViettelPay();
                break;
            // Clearing resets the text, the edit flag and the address views before the stored
            // destination itself is cleared.
            case R.id.btn_clear:
                if (this.txtDiemKhachDen != null) {
                    this.txtDiemKhachDen.setText("");
                    getApp().isEditDiemDen.setValue(false);
                    updateViewAddress();
                    clearDiemDen();
                    getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan xoa thong tin diemden");
                    return;
                }
                return;
            // The Toast shows only when there is no destination. With a destination, the route
            // runs from the model's current lat/lng to it.
            case R.id.btnNavigationDiemDen:
                if (getApp().getLocationDiemDen() != null) {
                    if (getApp().getLocationDiemDen() != null) {
                        Intent intentAddress = new Intent("android.intent.action.VIEW"
                                , Uri.parse("https://maps.google.com/maps?saddr=" + getApp().getRootTaxiModel().getLat() + "," + getApp().getRootTaxiModel().getLng() + "&daddr=" + getApp().getLocationDiemDen().getLat() + "," + getApp().getLocationDiemDen().getLng()));
                        // The explicit class name opens the route in the Google Maps app instead
                        // of offering a chooser.
                        intentAddress.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intentAddress);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan dieu huong dan duong diem den  " + "https://maps.google.com/maps?saddr=" + getApp().getRootTaxiModel().getLat() + "," + getApp().getRootTaxiModel().getLng() + "&daddr=" + getApp().getLocationDiemDen().getLat() + "," + getApp().getLocationDiemDen().getLng());
                        return;
                    }
                    return;
                }
                Toast.makeText(getActivity(), "Chưa có điểm đến vui lòng nhập điểm đến", Toast.LENGTH_LONG).show();
                return;
            // The route starts at ThongTinDinhVi and ends at the customer's location. If the
            // customer has no location, the tap does nothing and shows no message.
            case R.id.btnNavigationDiemDon:
                ThongTinKhachHang khachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                ThongTinDinhVi dinhVi = getApp().getRootTaxiModel().getThongTinDinhVi();
                // The Toast covers only a missing customer or missing positioning info.
                if (khachHang == null || dinhVi == null) {
                    Toast.makeText(getActivity(), "Không có thông tin khách hàng vui lòng liên hệ tổng đài để lấy lại thông tin", Toast.LENGTH_LONG).show();
                    return;
                } else if (khachHang.getLocation() != null) {
                    Intent intentAddress = new Intent("android.intent.action.VIEW"
                            , Uri.parse("https://maps.google.com/maps?saddr=" + dinhVi.getLat() + "," + dinhVi.getLng() + "&daddr=" + khachHang.getLocation().getLat() + "," + khachHang.getLocation().getLng()));
                    intentAddress.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intentAddress);
                    getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan dieu huong dan duong diem don  http://maps.google.com/maps?saddr=" + dinhVi.getLat() + "," + dinhVi.getLng() + "&daddr=" + khachHang.getLocation().getLat() + "," + khachHang.getLocation().getLng());
                    return;
                } else {
                    return;
                }
            case R.id.llActionCall:
                ThongTinKhachHang customerCall = getApp().getRootTaxiModel().getThongTinKhachHang();
                if (customerCall == null) {
                    return;
                }
                // Dialing happens only when a phone number is present and non-empty; otherwise the
                // tap does nothing.
                if (customerCall.getPhone() == null || customerCall.getPhone().isEmpty()) {
                    break;
                } else {
                    customerCall.actionDial(getActivity());
                    getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan goi khách hang " + customerCall.getPhone());
                    break;
                }
            case R.id.ll_cancel_cuoc:
                showPopupCancel(view);
                break;
            // Command 9 is sent only after the driver confirms the pickup.
            case R.id.btn_state_donkhach_donduockhach:
            case R.id.ll_don_khach:
                UtilView.showDialogComfirm(getActivity(), "Thông báo", "Bạn xác nhận đón được khách!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Book.this.pushServerCommand(9);
                    }
                });
                break;
            case R.id.ll_khach_huy:
                showConfirmDialog(view.getId());
                break;
            // Each customer gets a reminder count keyed by String.valueOf(id) and capped by
            // BuildConfig.SO_LAN_NHACKHACH. With a cap of 3, presses one to three push command 7
            // and store counts 1, 2 and 3. The fourth press finds 3 >= 3, shows the dialog and
            // sends nothing.
            case R.id.btn_state_donkhach_nhackhach:
            case R.id.ll_nhac_khach:
                // With no model or no customer, no count is kept, yet command 7 is still pushed
                // below.
                if (!(getApp().getRootTaxiModel() == null || getApp().getRootTaxiModel().getThongTinKhachHang() == null)) {
                    ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                    HashMap<String, Integer> countNhacKhach = getApp().getHashMapNhacKhach();
                    if (countNhacKhach != null) {
                        if (countNhacKhach.get(String.valueOf(thongTinKhachHang.getId())) != null) {
                            Integer soLanNhacKhach = countNhacKhach.get(String.valueOf(thongTinKhachHang.getId()));
                            if (soLanNhacKhach.intValue() >= BuildConfig.SO_LAN_NHACKHACH.intValue()) {
                                UtilView.showDialogOnTop(getActivity(), "Thông báo", "Không thể nhắc khách, Đã quá số lần nhắc khách(" + BuildConfig.SO_LAN_NHACKHACH + " lần)!");
                                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan nhac khach nhung qua so lan nhac khach");
                                break;
                            } else {
                                countNhacKhach.put(String.valueOf(thongTinKhachHang.getId()), Integer.valueOf(soLanNhacKhach.intValue() + 1));
                            }
                        } else {
                            countNhacKhach.put(String.valueOf(thongTinKhachHang.getId()), 1);
                        }
                    } else {
                        // A null map from the app is replaced by a new one that starts this
                        // customer at 1.
                        countNhacKhach = new HashMap<>();
                        countNhacKhach.put(String.valueOf(thongTinKhachHang.getId()), 1);
                    }
                    // The count is saved before the command is sent, so a press counts toward the
                    // cap even if the server never answers.
                    getApp().saveHashMapNhacKhach(countNhacKhach);
                }
                pushServerCommand(7);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan nhac khach");
                showDialogLoading();
                break;
            case R.id.llInfoCustomer:
            case R.id.llShowInfoCustom:
            case R.id.btnShowInfoCustom:
                // Customer details open only while the model's state is 5 or 6.
                if (!(getApp().getRootTaxiModel() == null || (getApp().getRootTaxiModel().getState() != DANG_DON_KHACH && getApp().getRootTaxiModel().getState() != DANG_CHO_KHACH))) {
                    showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                }
                break;
            case R.id.search_address:
                searchAddressInMap();
                break;
            // A tap on the destination opens the place search once; Main clears the flag when the
            // search returns.
            case R.id.llAddressDiemDen:
                if (!isClickSearchAddress) {
                    isClickSearchAddress = true;
                    callPlaceAutocompleteActivityIntent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when both the model and its ThongTinDinhVi exist; otherwise the tap does nothing
     * here. It copies the meter's money and distance into the static fields before any dialog
     * opens.
     */
    private void checkProgessViettelPay() {
        if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
            int customerId = 0;
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                customerId = getApp().getRootTaxiModel().getThongTinKhachHang().getId();
                if (getApp().getRootTaxiModel().getThongTinKhachHang().getIdBangGiaTuyen() != 0) {
                    getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen();
                }
            }
            // Without meter data the money and distance are 0.
            ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            moneyFinal = thongTinDongHo != null ? thongTinDongHo.getMoney() : 0;
            distanceFinal = thongTinDongHo != null ? thongTinDongHo.getDistance() : 0;
            // Passes customerId 0 when there is no customer.
            getApp().getHashMapCommonPay(customerId);
            // A pending Viettel Pay record routes through this dialog. Otherwise the flow goes
            // straight to the meter-money confirmation.
            if (getApp().getViettelPayInfo() != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                alertDialogBuilder.setTitle("Thông báo");
                alertDialogBuilder.setMessage("Hệ thống nhận thấy bạn đang có một thanh toán Viettel Pay đang chờ thanh toán chọn \"TIẾP TỤC\" nếu muốn tiếp tục thanh toán. Chọn \"KẾT THÚC\" nếu muốn kết thúc cuốc xe bỏ qua thanh toán");
                // The dialog cannot be cancelled, so the driver must pick one of the three
                // buttons. "ĐÓNG" only closes it and leaves the trip open.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("TIẾP TỤC", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Book.this.showComfirmMoneyMeter();
                    }
                });
                alertDialogBuilder.setNeutralButton("ĐÓNG", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialogBuilder.setNegativeButton("KẾT THÚC", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Book.this.showDialogLoading();
                        // Three ways to end the trip. A non-KDV parallel trip posts a raw meter
                        // command string on the EventBus. KDV sends the money and distance saved
                        // when the check began. Any other case re-reads the meter at the moment of
                        // the tap.
                        if (!Book.this.getApp().isKDV() && Book.this.getApp().IsSongSong.getValue()) {
                            Command cmd = new Command();
                            cmd.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                            EventBus.getDefault().post(cmd);
                        } else if (Book.this.getApp().isKDV()) {
                            try {
                                Log.w("ketthucForce", "gui lenh ket thuc");
                                JSONObject jsonObj = new JSONObject();
                                // The id is always 0 in both meter updates.
                                jsonObj.put("id", 0);
                                jsonObj.put("money", Book.moneyFinal);
                                jsonObj.put("distance", Book.distanceFinal);
                                Book.this.updateTaxiMeter(jsonObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (Book.this.getApp().getRootTaxiModel() != null && Book.this.getApp().getRootTaxiModel().getThongTinDinhVi() != null && Book.this.getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                            ThongTinDongHo thongTinDongHo = Book.this.getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
                            try {
                                Log.w("ketthucForce", "gui lenh ket thuc");
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("id", 0);
                                jsonObj.put("money", thongTinDongHo.getMoney());
                                jsonObj.put("distance", thongTinDongHo.getDistance());
                                Book.this.updateTaxiMeter(jsonObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                alertDialogBuilder.show();
            } else {
                showComfirmMoneyMeter();
            }
        }
    }

    /**
     * The empty saddr opens Maps with no route filled in.
     */
    public void searchAddressInMap() {
        Intent intentAddress = new Intent("android.intent.action.VIEW", Uri.parse("https://maps.google.com/maps?saddr="));
        intentAddress.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intentAddress);
    }

    private void showPicker() {
        CountryPicker.Builder builder = new CountryPicker.Builder().with(getActivity());
        builder.style(R.style.CountryPickerStyle);
        builder.theme(2);
        final CountryPicker picker = builder.build();
        picker.setAutoCompleteLocationListener(new AutoCompleteLocation.AutoCompleteLocationListener() {
            @Override
            public void onTextClear() {
            }

            @Override
            public void onItemSelected(it.mahd.taxidriver.model.Location location) {
                // The picker dialog is dismissed before the chosen place is shown as the
                // destination.
                picker.dimissDialog();
                Book.this.showAddressDiemDen(location);
                Log.i("TAG_FRAGMENT_BOOK", "Place:" + location.toString());
            }
        });
        picker.showDialog(getActivity());
    }


	/**
	 * Asks the driver to confirm an action chosen by view id. Confirming sends command 8 for a
	 * customer cancel, 15 for a driver cancel and 3 for leaving the queue, then shows the loading
	 * dialog. For any other id, confirming only closes the dialog.
	 */
	private void showConfirmDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Yêu cầu xác nhận");
		builder.setMessage("Ban chac chan muon thoat khoi che do xep tai");
		builder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (id) {
					case R.id.action_menu_customer_cancel:
						pushServerCommand(8);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan khach huy");
						showDialogLoading();
						break;
					case R.id.action_menu_taixe_cancel:
						pushServerCommand(15);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe xac nhan huy cuoc");
						showDialogLoading();
						break;
					case R.id.btn_state_donkhach_khachhuy:
						pushServerCommand(8);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan don khach khach huy cuoc");
						showDialogLoading();
						break;
					case R.id.btn_state_donkhach_laixehuy:
						pushServerCommand(15);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan huy cuoc");
						showDialogLoading();
						break;

					case R.id.btn_state_xeptai_huyxeptai:
						pushServerCommand(3);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan huy xe tai");
						showDialogLoading();
						break;

					case R.id.ll_cancel_cuoc:
						pushServerCommand(15);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe xac nhan huy cuoc");
						showDialogLoading();
						break;

					case R.id.ll_khach_huy:
						pushServerCommand(8);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan khach huy");
						showDialogLoading();
						break;
				}
			}
		});
		builder.setNegativeButton("Hủy", null);

		// A later setMessage replaces the default message set above. Ids not listed here keep that
		// default.
		switch (id) {
			case R.id.ll_cancel_cuoc:
				builder.setMessage(getString(R.string.tai_xe_huy_dialog));
				break;

			case R.id.btn_state_donkhach_laixehuy:
				builder.setMessage(getString(R.string.tai_xe_huy_dialog));
				break;

			case R.id.btn_chokhach_khachvay:
				builder.setMessage(getString(R.string.donkhach_vay_dialog));
				break;

			case R.id.btn_donkhach_khachvay:
				builder.setMessage(getString(R.string.donkhach_vay_dialog));
				break;
			case R.id.btn_state_donkhach_donduockhach:
				builder.setMessage(getString(R.string.donkhach_donduockhach_dialog));
				break;

			case R.id.btn_state_xeptai_huyxeptai:
				builder.setMessage(getString(R.string.huy_xep_tai_dialog));
				break;

			case R.id.action_menu_customer_cancel:
				builder.setMessage(getString(R.string.khach_huy_dialog));
				break;


			case R.id.btn_state_donkhach_khachhuy:
				builder.setMessage(getString(R.string.khach_huy_dialog));
				break;

			case R.id.ll_khach_huy:
				builder.setMessage(getString(R.string.khach_huy_dialog));
				break;

			case R.id.action_menu_taixe_cancel:
				builder.setMessage(getString(R.string.tai_xe_huy_dialog));
				break;
			default:
				break;

		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.show();
	}

	/**
	 * A null place is ignored. Otherwise the place is kept and the destination is marked as being
	 * edited.
	 */
	public void showAddressDiemDen(Place place) {
		if (place != null) {
			placeDienDen = place;
			getApp().isEditDiemDen.setValue(true);
			setupDiemDen(new it.mahd.taxidriver.model.Location(place), "");
		}
	}

	public void showAddressDiemDen(it.mahd.taxidriver.model.Location location) {
		if (location != null) {
			getApp().isEditDiemDen.setValue(true);
			setupDiemDen(location, "");
		}
	}

	/**
	 * Saves the destination and shows its address. A route is requested only when the vehicle's
	 * own position is known; otherwise only the address appears.
	 */
	private void setupDiemDen(it.mahd.taxidriver.model.Location location, String name) {
		if (location != null) {
			getApp().saveLocationDiemDen(location);
			llAddressDiemDen.setVisibility(View.VISIBLE);
			txtDiemKhachDen.setText(location.getAddr());
			txtDiemKhachDen.setTextSize(getApp().getSettingUser().getSizeDiemDen());
			TextView txtNumber = rootView.findViewById(R.id.txtNumber);
			txtNumber.setText(name);

			updateViewAddress();
			if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
				findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
						getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), location.getLat(), location.getLng(), "driving", true, POLYLINE_DIEMDEN);

			}

			getApp().Logs.writeLog("BookFragment", "setupDiemDen", "Tai xe tim diem den: " + new Gson().toJson(location));
		}
	}


	private void clearDiemDen() {
		if (diemdenPolyline != null) {
			diemdenPolyline.remove();
			diemdenPolyline = null;
		}
		this.placeDienDen = null;
		if (positionCarMarker2 != null) {
			positionCarMarker2.remove();
		}
		if (positionDestination != null) {
			positionDestination.remove();
		}
		// The destination polyline map is replaced with a new, empty one instead of being cleared
		// in place.
		hashMapPolylineDiemDen = new HashMap<>();
	}

	private void clearDiemDon() {
		if (diemdonPolyline != null) {
			diemdonPolyline.remove();
			diemdonPolyline = null;
		}
		if (positionCarMarker1 != null) {
			positionCarMarker1.remove();
		}
		if (positionCustomer != null) {
			positionCustomer.remove();
		}

	}


	@Override
	public void onDownloadImageCompleted(Bitmap bitmap) {
		// Set even when the download failed, so it records that the attempt finished, not that an
		// image exists.
		isLoadedImage = true;
		if (bitmap != null) {
			imgUser.setImageBitmap(bitmap);
			((Main) getActivity()).setAvataUser(bitmap);
			getApp().Logs.writeLog("BookFragment", "onDownloadImageCompleted", "tai hinh tai xe thanh cong");

		} else {
			getApp().Logs.writeLog("BookFragment", "onDownloadImageCompleted", "tai hinh tai xe khong thanh cong");

		}
	}

	/**
	 * Buckets a round-trip time in ms: below 0 means no network, 3000 or more shows Timeout, 1001
	 * to 2999 slow, 301 to 1000 medium, 0 to 300 fast. Callers pass 10000 to force Timeout and
	 * -10000 to force the no-network text.
	 */
	public void onPingServerResult(long ping) {
		String textresult;
		int textcolor;
		if (ping >= 0) {
			if (ping >= 3000) {
				textresult = "Timeout";
				textcolor = Color.RED;

			} else if (ping > 1000) {
				textresult = "3G: Chậm(" + ping + "ms)";
				textcolor = Color.RED;

			} else if (ping > 300 && ping <= 1000) {
				textresult = "3G: Trung bình(" + ping + "ms)";
				textcolor = Color.BLUE;

			} else {
				textresult = "3G: Nhanh(" + ping + "ms)";
				textcolor = Color.parseColor("#388E3C");

			}
		} else {
			textresult = "Không có kết nối mạng";
			textcolor = Color.RED;

		}
		// This is called from ping worker threads, so the label is updated on the UI thread. It is
		// skipped once the fragment has no activity.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txtStatus3G.setText(textresult);
					txtStatus3G.setTextColor(textcolor);
				}
			});
		}


	}

	private void startPing() {
		String url = AppConfigs.getInstance().getConfig().getString("ping_test_url");
		Log.d("BookFragment", "ping : " + url);
		// With setTimes(0) the address is pinged continuously, 5 s apart, each with a 10 s
		// timeout. Every result feeds the 3G label.
		Ping.onAddress(url).setTimeOutMillis(10000).setDelayMillis(5000).setTimes(0).doPing(new Ping.PingListener() {
			@Override
			public void onResult(PingResult pingResult) {
				// A null result changes nothing on screen. Reachable with an error is shown as
				// Timeout, unreachable as no network.
				if (pingResult != null) {
					Log.d("BookFragment", "pingResult : " + pingResult);
					if (pingResult.isReachable) {
						if (pingResult.error == null) {
							onPingServerResult((long) pingResult.getTimeTaken());

						} else {
							onPingServerResult(10000);
						}
					} else {
						onPingServerResult(-10000);
					}
				}

			}

			@Override
			public void onFinished(PingStats pingStats) {
				Log.d("BookFragment", "pingResult : onFinished = " + pingStats.toString());
			}

			@Override
			public void onError(Exception e) {
				// Shows Timeout first, then starts a fresh ping loop, so an error never leaves the
				// label frozen.
				onPingServerResult(10000);
				Log.d("BookFragment", "pingResult : onError = " + e.getMessage());
				startPing();
			}
		});
	}

	private void startPingNew() {
		String url = AppConfigs.getInstance().getConfig().getString("ping_test_url");
		Log.d("BookFragment", "ping : " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The name lookup may go to the network, so it runs on its own thread rather
					// than the caller's.
					final InetAddress dest = InetAddress.getByName(url);

					it.mahd.taxidriver.util.Ping ping = new it.mahd.taxidriver.util.Ping(dest, new it.mahd.taxidriver.util.Ping.PingListener() {

						@Override
						public void onPing(long pingTime, int numPings) {
							Log.d("BookFragment", "#" + numPings + " ms: " + pingTime + " ip: " + dest.getHostAddress(), null);
							onPingServerResult(pingTime);
						}

						@Override
						public void onPingException(Exception e, int numPings) {
							Log.e("BookFragment", "#" + numPings + " ip: " + dest.getHostAddress(), e);
							onPingServerResult(10000);
						}
					});
					// This very large count keeps the loop running for the life of the process in
					// practice.
					ping.setCount(100000000);
					AsyncTask.THREAD_POOL_EXECUTOR.execute(ping);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want open GPS setting?");

		// On pressing Settings button
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getActivity().startActivity(intent);
				dialog.dismiss();

			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("cancelSCCOnline", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.create().show();

	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();

		// Read elsewhere as a static flag. It is true only between onResume and onPause of this
		// screen.
		isBookRunning = true;
		isDirectionFinding = false;
		zoomMapByIndex(16);
		ServiceEvent event = new ServiceEvent();
		event.setCommand(null);
		event.setRunning(true);
		// The old trip line is cleared before the running event is posted, so the redraw that
		// follows starts from an empty map.
		removePolylineTrip();
		EventBus.getDefault().post(event);
		if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
			// If the current customer's trip is already recorded as finished, a fare confirmation
			// still left open from before is closed.
			if (getApp().getHashMapHoanThanh(getApp().getRootTaxiModel().getThongTinKhachHang().getId())) {
				if (dialogComfirmMoneyMeter != null && dialogComfirmMoneyMeter.isShowing()) {
					dialogComfirmMoneyMeter.dismiss();
				}
			}
		}
		getApp().Logs.writeLog("BookFragment", "onResume()", "Úang dung active man hinh");

		checkSettingBattery();
		checkLocationPermisstion();
		// When the service reports no connection, device info is requested again using the stored
		// licence plate.
		if (!AdsunService.getInstance().mConnected) {
			String licensePlate = DDApplication.getInstance().licensePlate.getValue();
			AdsunService.getInstance().getInfoT90(licensePlate);
		}
	}

	private void checkSettingBattery() {
		// Runs only on API 24 and above. The bottom dialog also stays hidden once the user has
		// chosen to skip the battery setting.
		if (Build.VERSION.SDK_INT > 23) {

			// Check battery optimizations
			String packageName = getActivity().getPackageName();
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			if (!pm.isIgnoringBatteryOptimizations(packageName) && !getApp().skipBatterySetting.getValue()) {
				getApp().Logs.writeLog("Book", "showDialogSettingBatteryOnBottom", "Chưa tắt tối ưu pin");
				UtilView.showDialogSettingBatteryOnBottom(getActivity(), getApp());
			}
		}
	}

	private void checkLocationPermisstion() {
		// Only for typeApp 1 on Android 10 and later, where background location is a separate
		// permission the user must grant as "allow all the time".
		if (getApp().typeApp.getValue() == DDApplication.KDV && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED) {
				UtilView.showDialogComfirmLogoutExit(getActivity(), "Thông báo", "Để ứng dụng có thể hoạt động tốt nhất vui lòng cho phép quyền vị trí \"Luôn cho phép\"", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent intent =
									new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
							startActivity(intent);

						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							getApp().IsExit.setValue(true);
							getActivity().stopService(new Intent(getActivity(), AdsunService.class));

							getActivity().finish();

							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(1);

						} else {
							// Any button other than positive or negative sends command 104 to the
							// server.
							pushServerCommand(104);
						}
					}
				});
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// MapView needs every fragment lifecycle call forwarded to it, here and in onResume,
		// onDestroy and onLowMemory.
		mMapView.onPause();

		isBookRunning = false;
		ServiceEvent event = new ServiceEvent();
		event.setCommand(null);
		// Posting running=false lets the service take over while this screen is not in front.
		event.setRunning(false);
		EventBus.getDefault().post(event);
		getApp().Logs.writeLog("BookFragment", "onPause()", "Úang dung ko active man hinh, chuyen sang service");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		HXSound.clear();

		// The loading dialog is dismissed here and in onDestroyView so it does not outlive its
		// window.
		if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
			LoadingDialogbySync.dismiss();

		}
		getApp().Logs.writeLog("BookFragment", "onDestroy()", "Da tat úng dung chuyen sang chay service");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
			LoadingDialogbySync.dismiss();

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Kiểm tra hướng màn hình mới
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("BookFragment", "da xoan man hinh dung");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("BookFragment", "da xoan man hinh ngang");

		}

	}

	public String getCurentTime() {
		// Pattern is day/month/four-digit year with a 24-hour clock, in the device's default time
		// zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		Calendar cal = Calendar.getInstance();

		return sdfDate.format(cal.getTime());
	}

	private void setGPS(boolean isEnableGPS) {
		// For KDV users the GPS status is hidden completely, not just left unchanged.
		if (getApp().isKDV()) {
			txtStatusGPS.setVisibility(View.GONE);
			return;
		}
		txtStatusGPS.setVisibility(View.VISIBLE);
		if (isEnableGPS) {
			txtStatusGPS.setTextColor(getResources().getColor(R.color.color_indigo));
			txtStatusGPS.setText(getString(R.string.gps_true));
		} else {
			txtStatusGPS.setTextColor(getResources().getColor(R.color.color_red));
			txtStatusGPS.setText(getString(R.string.gps_false));
		}
	}

	private void checkLockMeter(TaxiModelNew mThongTin) {
		if (getApp().isKDV()) {
			return;
		}
		ThongTinDinhVi thongTinDinhVi = mThongTin.getThongTinDinhVi();
		// The same notice text is passed to both show and close. Keep the two strings identical
		// when editing.
		if (thongTinDinhVi != null && thongTinDinhVi.isLockMeter()) {
			showThongBao("Đồng hồ đã bị khóa từ xa vui lòng LH tổng đài");
		} else {
			closeThongBao("Đồng hồ đã bị khóa từ xa vui lòng LH tổng đài");
		}
	}

	private void setGSM(boolean isEnableGSM) {
		// For KDV users the GSM status is hidden completely.
		if (getApp().isKDV()) {
			txtStatusGsm.setVisibility(View.GONE);
			return;
		}
		txtStatusGsm.setVisibility(View.VISIBLE);
		if (isEnableGSM) {
			txtStatusGsm.setTextColor(getResources().getColor(R.color.color_indigo));
			txtStatusGsm.setText(getString(R.string.gsm_true));
		} else {
			txtStatusGsm.setTextColor(getResources().getColor(R.color.color_red));
			txtStatusGsm.setText(getString(R.string.gsm_false));
		}
	}

    /**
     * CẬP NHẬT KẾT QUẢ VÀO TITLE
     * mức độ sóng 3G
     *
     * @param level 0: mất kết nối
     *          1: 3G yếu
     *          2: 3G trung bình
     *          3: 3G tốt
     */
    private void set3G(int level) {
        // Only the color changes with signal level; values outside 0 to 3 leave the label
        // untouched.
        switch (level) {
            case 0:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_red));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 1:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_orange));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 2:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_indigo));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 3:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_green));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
        }
    }

    /**
     * cap nhat trang thai Xe pta tren activity, dong thoi set Rank
     */
    private void setZone(TaxiModel taxiModel) {
        // The zone button shows only while the taxi is in a zone.
        if (taxiModel.isZone()) {
            btnStateRoiByXeptai.setVisibility(View.VISIBLE);
        } else {
            btnStateRoiByXeptai.setVisibility(View.GONE);
        }

        // A rank of -1 keeps the previously shown rank.
        if (taxiModel.getRank() != -1) {
            txtRank.setText(String.valueOf(taxiModel.getRank()));
        }
    }

    /**
     * @param isOn set title trang thai bluetooth
     *             true: gán tên bluetooth đang kết nối vào activity
     *             false: nếu bluetooth đang tắt thì cập nhật nội dung khac
     */
    private void setBluetooth(boolean isOn) {

        // On shows the Bluetooth name from settings in indigo; off shows red.
        if (isOn) {
            txtStatusBluetooth.setTextColor(getResources().getColor(R.color.color_indigo));
            txtStatusBluetooth.setText(getApp().getSetting().getBluetoothName());
        } else {
            txtStatusBluetooth.setTextColor(getResources().getColor(R.color.color_red));
            txtStatusBluetooth.setText(getString(R.string.bluetooth_false));

            // On API 33 and above, a disabled adapter replaces the generic off text with a message
            // naming the user as the cause.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                txtStatusBluetooth.setText("Bluetooth đã bị tắt bởi người dùng");
            }
        }
    }

    /**
     * show thông tin connect bluetooth
     *
     * @param message
     */
    private void showInfoBluetooth(String message) {
        if (message != null) {
            // Reuse the visible bar so repeated messages update one indefinite snackbar instead of
            // stacking new ones.
            if (snackbarBluetooth != null && snackbarBluetooth.isShown()) {
                snackbarBluetooth.setText(message);
            } else {
                // An indefinite snackbar never times out, so the close action is the user's only
                // way to dismiss it.
                snackbarBluetooth = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE)
                        .setAction("Đóng", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbarBluetooth.dismiss();
                            }
                        });
                snackbarBluetooth.show();
            }
        } else {
            // A null message dismisses any visible bar.
            if (snackbarBluetooth != null && snackbarBluetooth.isShown()) {
                snackbarBluetooth.dismiss();
            }
        }
    }

    /**
     * du lieu tu result trong taxiModel dc chuyen sang view
     *
     * @param hasMan
     */
    public void setIR(Boolean hasMan) {
        // Null means no IR reading and KDV never shows it; both hide the label and clear its text.
        if (hasMan == null || getApp().isKDV()) {
            txtStatusIR.setVisibility(View.GONE);
            txtStatusIR.setText("");
        } else {
            txtStatusIR.setVisibility(View.VISIBLE);
            // A passenger present shows red, an empty cab indigo.
            if (hasMan == true) {
                txtStatusIR.setText("Hồng Ngoại: Đang có khách");
                txtStatusIR.setTextColor(ContextCompat.getColor(getContext(), R.color.color_red));
            } else {
                txtStatusIR.setText("Hồng Ngoại: Không khách");
                txtStatusIR.setTextColor(ContextCompat.getColor(getContext(), R.color.color_indigo));
            }
        }
    }

    private void checkViewDonKhach(Boolean isContinue, Boolean start, Boolean isConfirm) {
    }

    /**
     * lấy config server mới
     * + gắn thêm điểm tùng để hiện thị đường đi cho lái xe
     */
    private void getConfigParams() {
        HttpParamsList params = new HttpParamsList();
        params.put("token", getApp().Token.getValue());
        RequestServer request = new RequestServer(1, params, null, null);
        request.setOnResultListener(new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                Log.d("BookFragment", "ket qua cua result " + result);
                // The reply can arrive after the fragment has lost its app reference, so a null
                // app or null result stores nothing and sends no command; nor does a reply that
                // cannot be read.
                if (result != null && getApp() != null) {
                    ConfigServer configServer;
                    try {
                        configServer = new Gson().fromJson(result, ConfigServer.class);
                    } catch (JsonSyntaxException e) {
                        configServer = null;
                    }
                    if (configServer == null) {
                        return;
                    }

                    // Keep the locally held tungdiem, since the server config may not carry it and
                    // the route points for the driver would be lost on each refresh.
                    if (getApp().getConfigServer() != null) {
                        configServer.setTungdiem(getApp().getConfigServer().getTungdiem());
                    }
                    getApp().ConfigfromServer.setValue(new Gson().toJson(configServer));
                    // The command is sent only after the merged config has been saved.
                    pushServerCommand(108);
                }
            }
        });
        request.execute(Url.getConfig(getContext()));
    }

    /**
     * đẩy giá trị từ tẩy số xuống phần tính toán
     **/
    private void displayToMeter(TaxiModel taxiModel) {
        // Only a parallel meter whose Bluetooth state is 2 writes here; otherwise the meter views
        // keep their previous values.
        if (getApp().IsSongSong.getValue() && taxiModel != null && taxiModel.getStateBT() == 2) {
            txtMoneyMeter.setText(UtilView.getFormatNumble().format(taxiModel.getFee()));
            // Distance comes in meters and is shown in kilometers, e.g. 2500 becomes 2.5.
            txtDistanceMeter.setText(UtilView.getFormatNumble().format(taxiModel.getDistance() / 1000.0));
            txtTimeWaitMeter.setText(UtilView.formatTimeFromSecond(taxiModel.getTimeWait()));
        }
    }

    private void displayToMeter(ThongTinDongHo data) {
        // The stop/continue label is set whenever data exists, even when the meter panel below is
        // hidden.
        if (data != null) {
            btnStateChokhachStop.setText(data.isStop() ? "Tiếp tục" : "Dừng");
        }
        // The panel shows only for parallel mode outside KDV; null data hides it.
        if (data != null && getApp().IsSongSong.getValue() && !getApp().isKDV()) {
            Log.d("BookFragment", "Thong tin dong ho" + new Gson().toJson(data));
            setTitle(getActivity().getString(R.string.state_chokhach_title));
            llFaceMeter.setVisibility(View.VISIBLE);
            txtMoneyMeter.setText(UtilView.getFormatNumble().format(data.getMoney()));
            // Same meters-to-kilometers step, e.g. 12345 becomes 12.345, with the second number
            // format.
            txtDistanceMeter.setText(UtilView.getFormatNumble1().format(data.getDistance() / 1000.0));
            txtTimeWaitMeter.setText(data.getTimeWait());
            // Blue wait time while stopped, red while running.
            if (data.isStop()) {
                txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark));
            } else {
                txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_red));
            }
            // The icon marks the data source: Bluetooth when true, cloud otherwise.
            if (data.isDatafFrom()) {
                imgDataFrom.setImageResource(R.drawable.ic_bluetooth_small);
            } else {
                imgDataFrom.setImageResource(R.drawable.ic_cloud_small);
            }
        } else {
            llFaceMeter.setVisibility(View.GONE);
        }
    }

    private void callPlaceAutocompleteActivityIntent() {
        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
        // Started on the activity, so Main.onActivityResult gets request code 1 and hands the
        // place to showAddressDiemDen.
        getActivity().startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Nothing binds to this fragment, so it always returns null.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
}
