package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.AppConfigs;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

//Màn hình chính - book xe.
public class Book extends Fragment implements
        LocationListener,
        OnMapReadyCallback,
        View.OnClickListener,
        DownLoadImage.DownloadImageListener {
    // View layout chuc nang chinh

    private CircularImageView imgUser;
    private TextView txtNote;
    private TextView txtName;
    private TextView txtContentDonKhach;
    private TextView txtRank;
    private RelativeLayout cardViewInfoCustomer;

    private ViewFlipper switcherState;
    SharedPreferences pref;
    private TextView txtStatusApp;
    private CardView cardView;
    /**
     * Last measured height of cardViewInfoCustomer. It is 0 until the first layout pass.
     */
    private int heightCustome;
    private LinearLayout llFaceMeter;
    private AutofitTextView txtSoTai, txtUserName;
    private LinearLayout llControlKhachHang,llActionCall;
    private LinearLayout llDonKhach;
    private TextView txtPhoneNumber;
    private ImageView imgDataFrom;
    private ImageButton btnClearAddress, btnNavigationDiemDon;
    private ImageButton btnNavigationDiemDen;
    private LinearLayout llStatusCustomer;
    private TextView txtMarquee;

    private TextView txtStatusBluetooth;

    // Button cho cac trang thai (State)
    private Button btnStateRoiByBaoban;
    private Button btnStateRoiByKhachvay;
    private Button btnStateRoiByXeptai;
    private Button btnStateBanByHuybaoban;
    private Button btnStateXeptaiByHuyxeptai;
    private Button btnStateXeptaiByKhachvay;
    private Button btnStateDonkhachByDonduockhach;
    private Button btnStateDonkhachByNhackhach;
    private Button btnStateDonkhachByKhachhuy;
    private Button btnStateDonkhachByLaixehuy;
    private Button btnStateChokhachByKetthuc;
    private Button btnStateChokhachStop;
    private Button btnStateChokhachPrint;
    private Button btnHired;
    private Button btnDonKhach;
    private LinearLayout llNhacKhach;
    private LinearLayout llCancel;
    private LinearLayout llCancelByCustomer;
    private Button btnStateDonkhachByHired;
    private LinearLayout llStatusConnect;
    private TextView txtMoneyMeter;
    private TextView txtDistanceMeter;
    private TextView txtTimeWaitMeter;
    private LinearLayout cvInfoDriver;
    private TextView txtViTien;
    private TextView txtVote;
    private TextView txtHuyCuoc;
    private TextView txtNhanCuoc;
    private boolean isDirectionFinding = false;
    private TextView txtStatusIR;
    private TextView txtStatus3G;
    private TextView txtStatusGPS;
    private TextView txtStatusGsm;
    private View viewVi, viewAddress;
    private Dialog infoCuocDialog;
    private ActionBar actionBar;
    private CardView cardViewAddress;

    private RelativeLayout rootView;
    private LinearLayout llInfoDriver;
    private ExpansionLayout expansionLayout;
    public ExpansionLayout llInfoCustomer;

    private UnlockBar unlockBar;
    private TagContainerLayout tagGroup;
    private LinearLayout llAddressDiemDon, llAddressDiemDen;
    private TextView txtDiemKhachDen;
    private View view1;

    private Dialog LoadingDialogbySync, loadingTinhLai;
    private UtilView utilView = new UtilView();

    private DieuXeDialog DieuxeDialog;

    /**
     * Markers for stop points on the map. It is cleared whenever the view is rebuilt.
     */
    private List<Marker> listStopPoint = new ArrayList<Marker>();

    private boolean isLoadedImage;
    private boolean isEditDiemDen = false;

    MapView mMapView;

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
        return contentView;
    }

}
