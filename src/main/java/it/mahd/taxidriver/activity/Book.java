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

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {


    public static final String KEY_PUT = "serialize_data";

    //data kéo về
    public static final int CAP_NHAT = 100;
    public static final int TUNG_DIEM_SUCCESS = 101;
    public static final int TUNG_DIEM_FAILURE = 102;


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
     * instance.
     */
    public static double moneyFinal, distanceFinal;
    SharedPreferences pref;
    Snackbar snackbarBluetooth;

    Controllers conf = new Controllers();
    ServerRequest sr = new ServerRequest();
    private UtilView utilView = new UtilView();
    private CameraPosition cameraPosition;



    private Dialog dialogLoading, dialogLostConect, infoCuocDialog, infoTuyenDialog, dialogComfirmMoneyMeter, LoadingDialogbySync, loadingTinhLai;
    private boolean isShowed = false;
    Handler handlerDismissDialog = new Handler();
    /**
     * Both checks are needed. When this task runs, the loading dialog may never have been built,
     * or may already be closed.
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
    private View v;
    private int idCuoc, idThongbao, idCuocDiemDen;

    private int width, height, heightCustome;
    Marker mPositionMarker;
    private LatLng addressLatLong;

    private RelativeLayout rootView;

    private ImageButton btnClearAddress;

    private CardView cardView;

    //map
    private GoogleMap mMap;
    MapView mMapView;
    private UiSettings mUiSettings;
    private boolean isMapReady = false;

    private boolean isLoadedImage;

    private TaxiModel OldTaximodel;

    private CountDownTimer countTimer;
    String currentAddress = "";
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

    public boolean isShowDialogPayOnline = false;
    /**
     * Holds one entry per int key. Putting a second card under the same key replaces the first.
     */
    public HashMap<Integer, ResultSCCCardModel> listQRCode = new HashMap<>();



    // direction finding
    private LatLngBounds latlngBounds;
    private List<Marker> listStopPoint = new ArrayList<>();
    /**
     * Holds one polyline per int key. Putting a new one under an existing key replaces the old
     * entry in the map, but the old line stays drawn unless it is removed from the map view.
     */
    private HashMap<Integer, Polyline> hashMapPolylineDiemDon = new HashMap<>();
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();
    private int type = 0;


    private LocationMarker locationMarker = new LocationMarker();


    int i = 0;
    ArrayList<Polyline> listPolyline = new ArrayList<>();
    private List<Polyline> listPolylineTrip = new ArrayList<>();

    private TextView txtNhanCuoc;

    private TextView txtPhoneNumber, txtName;

    private LinearLayout llActionCall;
    public AudioPlayer audio;

    private TextView txtNote, txtDonVi1, txtDonVi2, txtMoneyMeter;

    private ImageButton btnNavigationDiemDen, btnNavigationDiemDon;

    private TextView txtHuyCuoc;

    private CircularImageView imgUser;

    private TextView txtStatusApp, txtStatusGsm, txtStatusGPS, txtStatusIR, txtStatus3G,txtStatusBluetooth;


    //diem den
    private TextView txtDiemKhachDen;

    private LinearLayout llAddressDiemDen, llAddressDiemDon;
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
}
