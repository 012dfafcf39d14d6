/*
 * Hosts the driver's main screen: a toolbar with a status switch, a navigation drawer whose header
 * shows the driver and vehicle, and a container that holds the Book fragment, to which most menu,
 * drawer and switch actions are forwarded by casting the container's fragment to Book. On creation
 * it starts AdsunService when a token is stored, keeps the screen on, may check for a newer store
 * version, and restores a pending online-payment dialog from the saved bundle or from the payment
 * record kept by the application object. Drawer picks arrive as labels and, after a 300 ms delay,
 * open another activity, show a confirm dialog, or swap in a new Book fragment. The service holds
 * a back reference to this activity, set in onCreate and cleared in onDestroy. Logout, exit and
 * restart each go through a confirmation dialog, and exit stops the service and kills the process.
 */
package it.mahd.taxidriver;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.binmobile.network.util.HttpParamsList;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huhx0015.hxaudio.audio.HXSound;

import it.mahd.taxidriver.activity.BaseActivity;
import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.activity.ConnectBluetoothActivity;
import it.mahd.taxidriver.activity.HistoryActivity;
import it.mahd.taxidriver.activity.LoginAdminDialog;
import it.mahd.taxidriver.activity.NotificationActivity;
import it.mahd.taxidriver.activity.ProfileActivity;
import it.mahd.taxidriver.activity.SettingUser;
import it.mahd.taxidriver.activity.ThongTinDongHoActivity;
import it.mahd.taxidriver.activity.ViTienActivity;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.FragmentDrawer;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.CheckVersionAsyncTask;
import it.mahd.taxidriver.network.DownloadText;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Controllers;
import it.mahd.taxidriver.util.SaveLogs;
import it.mahd.taxidriver.util.ServerRequest;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer, admin-login, place-selection, click and checked-change callbacks.
 * onCallbackResult only logs and the two place callbacks are empty, while onCheckedChanged drives
 * the status switch.
 */
public class Main extends BaseActivity
        implements
        FragmentDrawer.FragmentDrawerListener,
        LoginAdminDialog.ICallbackResult,
        PlaceSelectionListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "Main";
    /**
     * Returned by retuneDIM, in milliseconds.
     */
    public static final int DIM_TIME_DELAY = 300000; //300s
    /**
     * Thirty seconds in milliseconds, a shorter counterpart of DIM_TIME_DELAY.
     */
    public static final int DIM_TIME_DELAY_DEBUG = 30 * 1000; // 30s
    /**
     * In this class the value serves as a log tag in setUserName, existApp and the restart dialog.
     */
    public static final String TAG_FRAGMENT_BOOK = "book_fragment";
    private static Dialog bookDialog;

    Controllers conf = new Controllers();
    /**
     * Private preferences file opened in onCreate. onCreate reads "picture" from it and haveTaxi
     * reads "tokennew".
     */
    SharedPreferences pref;
    /**
     * Performs the blocking JSON request in haveTaxi.
     */
    ServerRequest sr = new ServerRequest();
    /**
     * Drawer fragment found in the layout; it reports picks back through onDrawerItemSelected.
     */
    private FragmentDrawer drawerFragment;

    public TextView Title;
    private TextView txtNameUser;
    private TextView txtBienso;
    private TextView txtModel;
    private TextView txtSotai;
    private TextView txtSocho;
    private ImageView imgUser;
    private TextView txtVersionApp;
    private MenuItem item;
    private String titleSearchMap = "";
    public Toolbar mToolbar;
    /**
     * Last non-null state passed to setStateBaoBan.
     */
    private boolean isBan = false;
    /**
     * Status switch inside the toolbar whose listener is this activity; setStateBaoBan detaches
     * the listener while it changes the switch.
     */
    public Switch switchCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Log.d(TAG, "khoi dong activity ");

        // Applies the orientation kept by the application object.
        setRequestedOrientation(getApp().getRequestedOrientation());

        pref = getSharedPreferences("AppTaxiDriver", Context.MODE_PRIVATE);

        /*Add Toolbar */
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.requestLayout();
        // Must run before getSupportActionBar, which returns the toolbar-backed bar only after
        // this call.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true); // show or hide the default home button

        /*Create Navigation drawer*/
        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp ties the drawer to the toolbar's navigation button, and the listener registered
        // next makes picks reach onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        // A label that matches no drawer entry reaches the final branch of displayView, which
        // commits a new Book fragment.
        displayView(""); // mac dinh hien thi tab Book


        /*add thông tin user lên navigation drawer*/
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.nav_header_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added to nav_header_container, so the header views
        // exist before setUserName or setAvataUser fill them.
        View customTitleView = inflater.inflate(R.layout.toolnav_drawer,
                null);
        txtNameUser = (TextView) customTitleView.findViewById(R.id.usernameTool_txt);
        txtSotai = (TextView) customTitleView.findViewById(R.id.txt_sotai_left);
        txtModel = (TextView) customTitleView.findViewById(R.id.txt_model_left);
        txtBienso = (TextView) customTitleView.findViewById(R.id.txt_bienso_left);
        txtSocho = (TextView) customTitleView.findViewById(R.id.txt_socho_left);

        imgUser = (ImageView) customTitleView.findViewById(R.id.pictureTool_iv);
        txtVersionApp = (TextView) customTitleView.findViewById(R.id.txt_app_version);
        // Builds not from the store show the version code; store builds show the version name.
        if (!Util.isAppInGooglePlay())
            txtVersionApp.setText(getString(R.string.version_app_title) + " " + Util.getCurrentVersionCode(this));
        else
            txtVersionApp.setText(getString(R.string.version_app_title) + " " + Util.getCurrentVersionApp(this));

        byte[] decodedd = Base64.decode(
                pref.getString("picture", "").getBytes(),
                0);
        relativeLayout.addView(customTitleView);

        // The service is started here only when a token is saved, while onResume starts it without
        // this check.
        if (!getApp().Token.getValue().isEmpty()) {
            Intent serviceMain = new Intent(getApplicationContext(), AdsunService.class);
            // From Android O on, a service started while the app may be in the background has to
            // be started as a foreground service.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceMain);
            } else {
                startService(serviceMain);
            }
        }

        /** Add màn hình ko sleep*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Binds switchCompat and Title. Until this runs, switchCompat is null and setStateBaoBan
        // skips the switch.
        addToolbarView();
        // The update check runs only on a fresh start, not after a recreation such as rotation,
        // and only for store builds.
        if (savedInstanceState == null) {
            if (Util.isAppInGooglePlay()) {
                checkUpdate();
            }
        }

        // Runs after displayView so that a Book fragment has been committed before the pay-online
        // restore looks it up.
        checksavedInstanceState(savedInstanceState);


        getApp().fetchConfig();

        // Gives the service a reference to this activity; onDestroy clears it again.
        if (DDApplication.getInstance() != null) {
            AdsunService.getInstance().mainActivity = this;
        }


    }

    /**
     * The online-payment dialog is restored by one of two paths. After a recreation, the values
     * saved by onSaveInstanceState are used as they are. On a fresh start, the payment record kept
     * by the application object is read after a one-second delay.
     */
    private void checksavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            // Missing keys read as false, 0 or 0L, so a bundle without them shows no dialog.
            boolean isShowDialogPayOnline = savedInstanceState.getBoolean("isShowDialogPayOnline");
            double moneyDialogPayOnline = savedInstanceState.getDouble("moneyDialogPayOnline");
            double discountDialogPayOnline = savedInstanceState.getDouble("discountDialogPayOnline");
            int idCuocDialogPayOnline = savedInstanceState.getInt("idCuocDialogPayOnline");
            long timeoutDialogPayOnline = savedInstanceState.getLong("timeoutDialogPayOnline");
            int typeThanhToan = savedInstanceState.getInt("typeThanhToan");


            // The timeout passed here is the value saved earlier and is not reduced by the time
            // the activity was down.
            if (isShowDialogPayOnline) {
                getFragmentBook().showPayOnline(moneyDialogPayOnline, discountDialogPayOnline, idCuocDialogPayOnline, timeoutDialogPayOnline, false, typeThanhToan, null, null);
            }
        } else {
            // FragmentTransaction.commit is asynchronous, so the Book fragment committed by
            // displayView may not be findable yet. The 1000 ms delay runs the lookup later on the
            // main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final PayOnlineModel payOnlineInfo = getApp().getPayOnlineInfo();
                    if (payOnlineInfo != null) {
                        // Type 0 has a time limit. The remaining seconds are computed from the
                        // record's creation time and the server's configured timeout, and the
                        // dialog is shown only while some seconds remain. For example, 45 seconds
                        // left becomes a 45000 ms timeout.
                        if (payOnlineInfo.getType() == 0) {
                            int secondTimeExist = Util.getSecondTimeExist(payOnlineInfo.getTimeCreate(), getApp().getConfigServer().getTimeOutGiaoDichOnline());
                            if (secondTimeExist > 0) {
                                if (payOnlineInfo.isShowDialogPayOnline()) {
                                    getFragmentBook().showPayOnline(payOnlineInfo.getMoneyDialogPayOnline(), payOnlineInfo.getDiscountDialogPayOnline(),
                                            payOnlineInfo.getIdCuocDialogPayOnline(), secondTimeExist * 1000, false, payOnlineInfo.getType(), null, null);
                                }
                            }

                        } else if (payOnlineInfo.getType() == 2) {
                            // Type 2 skips the remaining-time check and gets a fixed 7000000 ms
                            // timeout. Other types show nothing.
                            if (payOnlineInfo.isShowDialogPayOnline()) {
                                getFragmentBook().showPayOnline(payOnlineInfo.getMoneyDialogPayOnline(), payOnlineInfo.getDiscountDialogPayOnline(),
                                        payOnlineInfo.getIdCuocDialogPayOnline(), 7000000L, false, payOnlineInfo.getType(), null, null);
                            }

                        }
                    }

                }
            }, 1000);

        }
    }

    /**
     * Casts the Application object to DDApplication, so it throws ClassCastException if the app
     * runs under another Application class.
     */
    public DDApplication getApp() {
        return (DDApplication) getApplication();
    }


    /**
     * Reads Toolbar's private mNavButtonView field by reflection. It returns null when the field
     * is absent or cannot be accessed; the exception is only printed.
     */
    public ImageButton getNavButtonView() {
        ImageButton btn = null;
        try {
            final Field navButtonViewField = Toolbar.class.getDeclaredField("mNavButtonView");
            navButtonViewField.setAccessible(true);

            btn = (ImageButton) navButtonViewField.get(mToolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return btn;
    }

    /**
     * The null check covers calls made before onCreate has inflated the drawer header.
     */
    public void setAvataUser(Bitmap bitmap) {
        if (imgUser != null) {
            imgUser.setImageBitmap(bitmap);
        }
    }

    /**
     * add The Custom ActionBar Items
     */
    private void addToolbarView() {
        // Both views are looked up among the toolbar's children, not from the activity root.
        switchCompat = (Switch) mToolbar.findViewById(R.id.switch_baoban);
        Title = (TextView) mToolbar.findViewById(R.id.txtTitle);
        // setSelected(true) lets a marquee-ellipsized TextView scroll its text.
        Title.setSelected(true);
        switchCompat.setOnCheckedChangeListener(this);

    }

    /**
     * The switch shows checked when state is false and unchecked when state is true. A null state
     * keeps the last isBan and disables the switch.
     */
    public void setStateBaoBan(Boolean state) {
        if (state != null) {
            isBan = state;
            if (switchCompat != null) {
                // The listener is detached around setChecked so the programmatic change does not
                // reach onCheckedChanged and send a command through Book.
                switchCompat.setOnCheckedChangeListener(null);
                switchCompat.setEnabled(true);
                switchCompat.setOnCheckedChangeListener(null);
                switchCompat.setChecked(!state);
                switchCompat.setOnCheckedChangeListener(this);
                // This expression is true for either non-null value, so the switch ends up
                // enabled.
                switchCompat.setEnabled(state == false || state);
            }

        } else {
            if (switchCompat != null) {
                switchCompat.setEnabled(false);

            }
        }


    }

    /**
     * The name is rewritten only when the shown text does not already contain it; the stored
     * setting is then updated as JSON and the change is logged. The vehicle lines below are
     * refreshed from saved settings on every call, even when name is null.
     */
    public void setUserName(String name) {
        if (txtNameUser != null) {
            Log.d(TAG_FRAGMENT_BOOK, "ten tai xe la: " + name);
            if (name != null && !txtNameUser.getText().toString().contains(name)) {
                // Because trailing spaces are appended, an equals test against the shown text
                // would not match, which is why the check above uses contains.
                txtNameUser.setText(name + "              ");


                // The setting is read, changed and written back as JSON through the Setting value.
                SettingMode setting = getApp().getSetting();
                setting.setDriverName(name);
                getApp().Setting.setValue(new Gson().toJson(setting));

                getApp().Logs.writeLog(TAG, "setUserName", "Ten tai xe server truyen la: " + txtNameUser.getText().toString());
            }
        }
        // KDV accounts show a separate tai number taken from the settings.
        if (txtSotai != null)
            txtSotai.setText("Số tài: " + (!getApp().isKDV() ? getApp().getSetting().getSotai() : getApp().getSetting().getSotaiKdv()));
        if (txtModel != null)
            txtModel.setText("Model: " + getApp().getSetting().getModel());
        if (txtBienso != null)
            txtBienso.setText("BS : " + getApp().licensePlate.getValue());

        if (txtSocho != null)
            txtSocho.setText("Số chỗ : " + getApp().getSetting().getSocho() + " chỗ");
    }

    public void setBienSo(String bienso) {
        txtBienso.setText("BS : " + bienso);
    }


    /**
     * screenBrightness overrides the system level for this window while it is in front. A value of
     * 0 also makes the window fully transparent through alpha, and any other value restores full
     * opacity. For example, setScreenBrightess(0f) from screentimeout blacks out the window.
     */
    public void setScreenBrightess(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.screenBrightness = brightness;
        if (brightness == 0) {
            layoutParams.alpha = 0;
        } else {
            layoutParams.alpha = 1;
        }
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Returns whatever fragment sits in container_body, or null if there is none.
     */
    private Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * The cast is unchecked: it throws ClassCastException if another fragment type is in the
     * container, and the method returns null if the container is empty.
     */
    private Book getFragmentBook() {
        return (Book) getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Posts the work to the UI thread so callers on other threads can use this method; the cast to
     * Book happens when the runnable runs.
     */
    public void showConsoleBluetooth(final String doc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Book) getFragment()).showConsoleBluetooth(doc);
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        HXSound.clear();
        // Drops a pending screentimeout1 post so it cannot run after destruction.
        hlTimeoutScreen.removeCallbacks(screentimeout1);
        if (DDApplication.getInstance() != null) {
            // Clears the back reference so the service no longer points at a destroyed activity.
            AdsunService.getInstance().mainActivity = null;
        }
    }

    public void resetScreenTimeout() {
    }


    /**
     * Rebuilt through invalidateOptionsMenu when updateTitleMenu sees a change. titleSearchMap
     * records the search item's title so later calls can tell whether a rebuild is needed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        if (getApp().getRootTaxiModel() != null) {
            // In DANG_CHO_KHACH the search item is hidden but still titled diem_den; in other
            // states it is visible with the tim_duong title. A null root model leaves the item as
            // inflated and titleSearchMap unchanged.
            if (getApp().getRootTaxiModel().getState() == Book.DANG_CHO_KHACH) {
                menu.findItem(R.id.action_search_map).setVisible(false);
                menu.findItem(R.id.action_search_map).setTitle(getResources().getString(R.string.diem_den));
                titleSearchMap = getResources().getString(R.string.diem_den);

            } else {
                menu.findItem(R.id.action_search_map).setVisible(true);
                menu.findItem(R.id.action_search_map).setTitle(getResources().getString(R.string.tim_duong));
                titleSearchMap = getResources().getString(R.string.tim_duong);
            }
        }

        // Bluetooth pairing is hidden for KDV accounts.
        menu.findItem(R.id.action_connect_bluetooth).setVisible(!getApp().isKDV());

        return true;
    }

    /**
     * For example, if the menu was built with diem_den and the caller passes the tim_duong text,
     * the menu is invalidated and onCreateOptionsMenu picks the title again from the current
     * state. An equal title does nothing.
     */
    public void updateTitleMenu(String title) {
        if (!title.equals(titleSearchMap)) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Created during construction on the main thread, so its posts run on the main looper.
     */
    Handler hlTimeout = new Handler();
    /**
     * Sets zero brightness when the root model is in ROI or BAN; other states leave brightness as
     * it is.
     */
    Runnable screentimeout = new Runnable() {
        @Override
        public void run() {
            if (getApp().getRootTaxiModel() != null) {
                if (getApp().getRootTaxiModel().getState() == Book.ROI || getApp().getRootTaxiModel().getState() == Book.BAN) {
                    setScreenBrightess(0f);
                }

            }
        }
    };

    /**
     * Separate handler for screentimeout1, so its callbacks can be removed without touching
     * hlTimeout.
     */
    Handler hlTimeoutScreen = new Handler();
    /**
     * Only logs when run. checkActionBar reposts it ten seconds ahead on each call.
     */
    Runnable screentimeout1 = new Runnable() {
        @Override
        public void run() {

            if (getApp().getRootTaxiModel() != null) {
                Log.d(TAG, "timeout reset mo rong view ");
            }
        }
    };

    /**
     * The size and settings items return true at once. The remaining checks are independent ifs,
     * and every id reaching the end is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //noinspection SimplifiableIfStatement
        int id = item.getItemId();
        // Both size items pass their own item id, so Book receives which of the two was chosen.
        if (id == R.id.action_chage_size) {
            // A null container skips the action, but the item is still reported as handled.
            if (getFragment() != null) {
                ((Book) getFragment()).showDialogChangeSizeOnBottom(id);
            }

            return true;
        }

        if (id == R.id.action_chage_size_sdt) {
            if (getFragment() != null) {
                ((Book) getFragment()).showDialogChangeSizeOnBottom(id);
            }

            return true;
        }

        if (id == R.id.action_settings) {
            // Index 4 in displayView opens SettingUser.
            displayView(4);
            return true;
        }
        if (id == R.id.action_center_map) {
            if (getFragment() != null) {
                ((Book) getFragment()).zoomMapByIndex(16);
            }
        }
        if (id == R.id.action_search_map) {
            if (getFragment() != null) {
                ((Book) getFragment()).searchAddressInMap();
            }
        }

        // Opens the Bluetooth pairing screen; onCreateOptionsMenu hides this item for KDV
        // accounts.
        if (id == R.id.action_connect_bluetooth) {
            Intent intent = new Intent(this, ConnectBluetoothActivity.class);
            startActivity(intent);
        }
        if (id == R.id.action_logout) {
            showConfirmLogoutDialog();
        }

        if (id == R.id.action_reload_config) {
            reloadConfig();

        }

        // Shares today's log through a chooser and also uploads it. With no file, a toast is shown
        // and nothing is uploaded.
        if (id == R.id.action_send_logs) {
            File file = SaveLogs.getLogToday();
            if (file != null && file.exists()) {
                // FileProvider turns the log file into a content URI. The authority has to match a
                // provider declared by the app, or getUriForFile throws IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(Main.this, "vn.adsun.ladodriver.provider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(Intent.createChooser(intent, "share file with"));

                // The upload starts right after the chooser is shown, whether or not the user goes
                // on to share.
                getApp().Logs.uploadLogs(this, getApp().Token.getValue(), "");

            } else {
                Toast.makeText(this, "Chưa có file log", Toast.LENGTH_LONG).show();
            }
        }

        // Sends the same file as a mail attachment instead; this item does not upload.
        if (id == R.id.action_send_logs_via_mail) {
            File file = SaveLogs.getLogToday();
            if (file != null && file.exists()) {
                Uri fileUri = FileProvider.getUriForFile(Main.this, "vn.adsun.ladodriver.provider", file);
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"driver-logs@mail.example"});
                emailIntent.setType("text/*");
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // The subject holds the licence plate and today's date formatted as dd/MM/yyyy.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Log xe BS: %s ngày %s ", getApp().licensePlate.getValue(), UtilView.toStringWithFormat(new Date(), "dd/MM/yyyy")));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } else {
                Toast.makeText(this, "Chưa có file log", Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The toast is shown before parsing. The JSON is parsed into AppConfig and serialised again
     * before storing, so only the fields AppConfig declares are kept.
     */
    public void reloadConfig() {
        new DownloadText(new DownloadText.ResultServerInterface() {
            @Override
            public void OnResultListener(String jsonStr) {
                Toast.makeText(Main.this, "Cập nhật lại file cấu hình thành công", Toast.LENGTH_LONG).show();
                AppConfig savedConfig = new Gson().fromJson(jsonStr, AppConfig.class);
                getApp().AppConfig.setValue(new Gson().toJson(savedConfig));
            }
        }).execute(Url.getImageUrl("DriverAppConfig.json.jpg"));
    }

    /**
     * Does nothing when soghe is 0. The request sends model and soghe as parameters, but the
     * returned list is filtered against the saved settings' model and seat count, not against
     * these arguments.
     */
    private void layBangGiaTuyen(String model, int soghe) {

        if (soghe == 0)
            return;

        // The token goes in a header, separate from the other parameters.
        HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());//them token
        HttpParamsList params = new HttpParamsList();
        params.put("model", model);
        params.put("soghe", soghe);

        // 1 = GET
        new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {

                // A null or empty body is ignored without notice.
                if (result == null || result.isEmpty()) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only Status 1 with a non-null Datas array is used; any other reply leaves
                    // stored data unchanged.
                    if (!jsonObject.isNull("Status")) {
                        if (jsonObject.getInt("Status") == 1) {
                            if (!jsonObject.isNull("Datas")) {
                                JSONArray datas = jsonObject.getJSONArray("Datas");
                                // Gson needs a TypeToken to build an ArrayList of BangGiaTuyen
                                // rather than a list of generic maps.
                                ArrayList<BangGiaTuyen> bangGiaTuyenArrayList = new Gson().fromJson(datas.toString(), new TypeToken<ArrayList<BangGiaTuyen>>() {
                                }.getType());
                                if (bangGiaTuyenArrayList != null && bangGiaTuyenArrayList.size() > 0) {


                                    ArrayList<BangGiaTuyen> bangGiaAD = Util.filterBanggiaTuyen(bangGiaTuyenArrayList, getApp().getSetting().getModel(), getApp().getSetting().getSocho());

                                    if (bangGiaAD.size() > 0) {
                                        // When several entries match, the first filtered entry is
                                        // taken.
                                        BangGiaTuyen bangGiaTuyen = bangGiaAD.get(0);


                                        // The entry is stored only when a current customer exists.
                                        // It goes into a one-entry map keyed by that customer's
                                        // id, onto the stored customer record, and onto the
                                        // in-memory root model's customer.
                                        if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                                            HashMap<Integer, BangGiaTuyen> mapBGT = new HashMap<>();
                                            mapBGT.put(getApp().getRootTaxiModel().getThongTinKhachHang().getId(), bangGiaTuyen);
                                            getApp().saveHashMapBGT(mapBGT);

                                            ThongTinKhachHang thongTinKhachHang = getApp().getThongTinKhachHang();
                                            if (thongTinKhachHang != null) {
                                                thongTinKhachHang.setBangGiaTuyen(bangGiaTuyen);
                                                getApp().saveThongTinKhachHang(thongTinKhachHang);
                                                getApp().getRootTaxiModel().getThongTinKhachHang().setBangGiaTuyen(bangGiaTuyen);
                                            }


                                        }
                                    }
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.layBangGiaTuyenTheoXe(getApplicationContext()));
    }

    /**
     * This position-based overload runs an empty task after 300 ms.
     */
    @Override
    public void onDrawerItemSelected(View view, final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 300);
    }

    @Override
    public void onDrawerItemSelected(final String position) {
        // Navigation is posted 300 ms later on the main thread instead of running inside the
        // drawer callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayView(position);
            }
        }, 300);
    }

    /**
     * Skipped when the user setting turns press sounds off.
     */
    private void playPressSound() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound()
                    .load(R.raw.next_state)
                    .looped(false)
                    .play(this);
        }

    }


    /**
     * Index-based counterpart of displayView(String). Indices 0 to 7 open activities or dialogs
     * and leave fragment null, so nothing else happens; any other index builds a Book fragment.
     * For example, displayView(4) opens SettingUser and sets title, but since fragment stays null
     * the title is not applied.
     */
    public void displayView(int position) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);
        // Read before the switch so the same-class check below compares against the fragment that
        // was showing.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        switch (position) {
            case 0:
                Intent historyActivity = new Intent(this, HistoryActivity.class);
                startActivity(historyActivity);
                break;
            case 1:
                Intent notification_activity = new Intent(this, NotificationActivity.class);
                startActivity(notification_activity);
                break;
            case 2:
                // The feature needs IsSongSong set, a non-KDV account, a root model that exists
                // and is not in DANG_CHO_KHACH, and a Bluetooth connection. Each failed test shows
                // its own message.
                if (getApp().IsSongSong.getValue() && !getApp().isKDV()) {

                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() != Book.DANG_CHO_KHACH) {
                        if (getApp().getRootTaxiModel().isConnectBT()) {
                            Intent infoCa = new Intent(this, ThongTinDongHoActivity.class);
                            startActivity(infoCa);

                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "Không thể sử dụng tính năng khi không có kết nối bluetooth", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }

                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Không thể sử dụng tính năng khi đang chở khách", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    Toast.makeText(this, "Định vị của bạn không hổ trợ tính năng này", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                // Needs today's log file; if it does not exist, nothing is sent.
                File file1 = SaveLogs.getLogToday();
                if (file1.exists()) {
                    Uri fileUri1 = FileProvider.getUriForFile(this, "vn.adsun.ladodriver.provider", file1);
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "driver-logs@mail.example", null));
                    emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri1);

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Phản hồi và hỗ trợ ứng dụng Example Cab");
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
                break;
            case 4:
                Intent setting_activity = new Intent(this, SettingUser.class);
                startActivity(setting_activity);
                title = getString(R.string.taxi);
                break;
            case 5:
                playPressSound();
                showConfirmDialogRestart();
                break;
            case 6:
                playPressSound();
                showConfirmLogoutDialog();
                break;
            case 7:
                showConfirmExit();
                break;
            default:
                fragment = new Book();
                title = getString(R.string.now);
                break;
        }

        // When the container already holds a fragment of the same class, no transaction is made,
        // so repeated picks do not stack copies of Book.
        if (fragment != null) {

            if (currentFragment != null)
                Log.d("main", "class1 = " + currentFragment.getClass().toString() + " class2 = " + fragment.getClass().toString() + " tag = " + currentFragment.getTag());
            if (currentFragment != null && currentFragment.getClass().toString().equals(fragment.getClass().toString())) {
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            // Each replacement is added to the back stack, although onBackPressed here ignores the
            // back key.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // set the toolbar title
            getSupportActionBar().setTitle(title);
            Log.d("main", "test class1 = ");

        }
    }

    /**
     * Matches the drawer label against string resources, except the history label, which is
     * compared with a literal. A label matching none of them builds Book.
     */
    public void displayView(String id) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_body);

        if (id.equals("Lịch sử cuốc trong ca")) {
            Intent historyActivity = new Intent(this, HistoryActivity.class);
            startActivity(historyActivity);
        } else if (id.equals(getString(R.string.notification))) {
            Intent notification_activity = new Intent(this, NotificationActivity.class);
            startActivity(notification_activity);
        } else if (id.equals(getString(R.string.profile_title))) {
            Intent profileActivity = new Intent(this, ProfileActivity.class);
            startActivity(profileActivity);
        } else if (id.equals(getString(R.string.info_ca))) {
            // Same checks and messages as index 2 of the index-based overload.
            if (getApp().IsSongSong.getValue() && !getApp().isKDV()) {

                if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() != Book.DANG_CHO_KHACH) {

                    if (getApp().getRootTaxiModel().isConnectBT()) {
                        Intent infoCa = new Intent(this, ThongTinDongHoActivity.class);
                        startActivity(infoCa);

                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Không thể sử dụng tính năng khi không có kết nối bluetooth", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Không thể sử dụng tính năng khi đang chở khách", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }


            } else {
                Toast.makeText(this, "Định vị của bạn không hổ trợ tính năng này", Toast.LENGTH_LONG).show();
            }
        } else if (id.equals(getString(R.string.feedback))) {

            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "feedback@mail.example", null));
            i.putExtra(Intent.EXTRA_SUBJECT, "Phản hồi và hỗ trợ ứng dụng " + getString(R.string.app_name));
            startActivity(Intent.createChooser(i, "Send email..."));

        } else if (id.equals(getString(R.string.settings))) {
            Intent setting_activity = new Intent(this, SettingUser.class);
            startActivity(setting_activity);
            title = getString(R.string.taxi);
        }  else if (id.equals(getString(R.string.restart_app))) {
            playPressSound();
            showConfirmDialogRestart();
        } else if (id.equals(getString(R.string.wallet))) {
            Intent walletActivity = new Intent(this, ViTienActivity.class);
            startActivity(walletActivity);
        } else if (id.equals(getString(R.string.logout_title))) {
            playPressSound();
            showConfirmLogoutDialog();
        } else if (id.equals(getString(R.string.exit_app))) {
            showConfirmExit();
        } else if (id.equals(getString(R.string.about))) {

        } else {
            // Reached only when no label matched; the about label matches but does nothing.
            fragment = new Book();
            title = getString(R.string.now);
        }

        if (fragment != null) {

            if (currentFragment != null)
                Log.d("main", "class1 = " + currentFragment.getClass().toString() + " class2 = " + fragment.getClass().toString() + " tag = " + currentFragment.getTag());
            if (currentFragment != null && currentFragment.getClass().toString().equals(fragment.getClass().toString())) {
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // set the toolbar title
            getSupportActionBar().setTitle(title);
            Log.d("main", "test class1 = ");

        }
    }

    /**
     * Swaps the current Book for a new instance, but only if the container holds a fragment; the
     * cast throws if that fragment is not a Book. The log text ties this to a configuration change
     * such as rotation.
     */
    private void reloadFragment() {
        if (getApp() != null)
            getApp().Logs.writeLog(TAG, "reloadFragment()", "xoay man hinh cau hinh lai app");

        Book newFragment = null;
        Book currentFragment = (Book) getFragment();
        if (currentFragment != null) {
            newFragment = new Book();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, newFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    /**
     * getJSON runs on the calling thread and its reply decides whether frag replaces the
     * container. A res of true shows frag with the title, while a res of false or a null reply
     * shows a toast. A JSON error is only printed.
     */
    private void haveTaxi(String title, Fragment frag) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tokennew", pref.getString("tokennew", "")));
        JSONObject json = sr.getJSON("http://192.168.1.2:4004/haveTaxi", params);
        if (json != null) {
            try {
                if (json.getBoolean("res")) {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container_body, frag);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    getSupportActionBar().setTitle(title);
                } else {
                    Toast.makeText(this, "Don't have a taxi working", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.serverunvalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Status status) {

    }

    @Override
    public void onPlaceSelected(Place place) {

    }

    @Override
    public void onCallbackResult(String token) {
        Log.d("book", "token nhan dc loginAdmin " + token);
    }

    /**
     * CheckVersionAsyncTask fetches the latest store version and hands it to the callback.
     * executeOnExecutor uses the thread pool, so the task does not queue behind other AsyncTasks
     * on the serial executor.
     */
    private void checkUpdate() {
        new CheckVersionAsyncTask(this, new CheckVersionAsyncTask.ICheckVersionCallback() {
            @Override
            public void onVersionCallback(String result) {
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = pInfo.versionName;
                    if (result != null && !result.isEmpty()) {
                        // Versions compare as floats, so "2.5" counts as newer than "2.45". The
                        // version found is stored in versionGooglePlay only when it is newer. A
                        // version that is not a float, such as "2.5.1", offers no update.
                        Float version = Float.valueOf(result);
                        if (version != null) {
                            if (Float.valueOf(versionName) < version) {
                                Main.showUpdateDialog(result, Main.this);
                                getApp().versionGooglePlay.setValue(result);
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the logout confirmation only when the root model exists, its state is none of
     * DANG_DON_KHACH, DANG_CHO_KHACH and NHAN_DIEU_XE, and getProgDieuxe() is 0. A non-zero value
     * gives the dispatch message. A blocked state or a null root model falls through to the pickup
     * message.
     */
    private void checkLogout() {
        if (getApp().getRootTaxiModel() != null) {
            int state = getApp().getRootTaxiModel().getState();
            if (state != Book.DANG_DON_KHACH && state != Book.DANG_CHO_KHACH && state != Book.NHAN_DIEU_XE) {
                if (getApp().getProgDieuxe() == 0) {
                    showConfirmLogoutDialog();
                } else {
                    UtilView.showDialogOnTop(this, "Thông báo", "Không thể đăng xuất khi đang điều xe, vui lòng kiểm tra lại");
                }
                return;
            }
        }
        UtilView.showDialogOnTop(this, "Thông báo", "Không thể đăng xuất khi xe đang đi đón khách hoặc chở khách, vui lòng kiểm tra lại");

    }

    /**
     * Confirming logs the action and asks the service to log out, but only when the container
     * holds a fragment. Cancel and back dismiss the dialog without action.
     */
    private void showConfirmLogoutDialog() {

        // AppCompat dialog using the app's dialog style.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle("Yêu cầu xác nhận");
        alertDialog.setMessage("Bạn có chắc đăng xuất khỏi tài khoản này!");
        alertDialog.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getFragment() != null) {

                    getApp().Logs.writeLog(TAG, "showConfirmDialog()", "Tai xe nhan dang xuat ung dung");
                    AdsunService.getInstance().logout(null);

                }
            }
        });

        alertDialog.setNegativeButton("Hủy", null);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });

        alertDialog.show();
    }

    /**
     * Confirming calls existApp, which ends the process.
     */
    private void showConfirmExit() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle("Yêu cầu xác nhận");
        alertDialog.setMessage("Ứng dụng sẽ bị tắt kể cả chạy ngầm bạn không thể nhận cuốc mới và thông báo mới. Bạn có chắc thoát ứng dụng!");
        alertDialog.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                existApp();

            }
        });

        alertDialog.setNegativeButton("Hủy", null);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });

        alertDialog.show();
    }

    /**
     * IsExit is stored and notifications are cleared before stopService, so the flag is already
     * set when the service is told to stop. The activity then finishes, the home screen opens in a
     * new cleared task, and the process is killed; System.exit after killProcess is not normally
     * reached.
     */
    private void existApp() {
        getApp().Logs.writeLog(TAG_FRAGMENT_BOOK, "showConfirmExit", "Tai xe nhan thoat úng dung");


        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notifications this app has posted.
        nMgr.cancelAll();


        getApp().IsExit.setValue(true);
        stopService(new Intent(getApplicationContext(), AdsunService.class));
        finish();

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);

    }

    /**
     * Static, so any Context can show it. The positive button opens a store URL built from the
     * context's package name, and the negative button or a cancel only dismiss the dialog.
     */
    public static void showUpdateDialog(String resultLastestVersion, final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle("Bản cập nhật mới");
        alertDialog.setMessage("Đã có bản cập nhật mới version " + resultLastestVersion + ". Bạn có muốn tải về không?");
        alertDialog.setPositiveButton("Cập nhật", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent marketIntt = new Intent(Intent.ACTION_VIEW);
                marketIntt.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=vi"));
                context.startActivity(marketIntt);
            }
        });

        alertDialog.setNegativeButton("Lần sau", null);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });

        alertDialog.show();
    }

    /**
     * Confirming starts the app's launch intent with CLEAR_TOP, CLEAR_TASK and NEW_TASK, which
     * clears the current task and opens the launcher activity afresh, then finishes this activity.
     */
    private void showConfirmDialogRestart() {


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle("Yêu cầu xác nhận");
        alertDialog.setMessage("Bạn có chắc khởi động lại ứng dụng!");
        alertDialog.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getApp().Logs.writeLog(TAG_FRAGMENT_BOOK, "showConfirmExit", "Tai xe nhan khoi dong lai ung dung");

                //bo sung restart
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });

        alertDialog.setNegativeButton("Hủy", null);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });

        alertDialog.show();
    }


    /**
     * Full-screen mode, with the action bar hidden and the customer panel collapsed, is used only
     * while the root model is in DANG_DON_KHACH or DANG_CHO_KHACH, isKeepDisplay is false and
     * IsSongSong is set. Every other case shows the bars and expands the panel if it is collapsed.
     * The casts to Book throw if another fragment is in the container.
     */
    public void checkActionBar(boolean isKeepDisplay) {

        View decorView = getWindow().getDecorView();
        ActionBar actionBar = getSupportActionBar();
        if (getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState() == Book.DANG_DON_KHACH || getApp().getRootTaxiModel().getState() == Book.DANG_CHO_KHACH)) {
            if (!isKeepDisplay && getApp().IsSongSong.getValue()) {
                // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar; the VISIBLE flag in the other
                // branches brings it back.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                actionBar.hide();
                if (getFragment() != null && ((Book) getFragment()).llInfoCustomer != null && ((Book) getFragment()).llInfoCustomer.isExpanded()) {
                    ((Book) getFragment()).llInfoCustomer.collapse(true);
                }

            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                actionBar.show();
                if (getFragment() != null && ((Book) getFragment()).llInfoCustomer != null) {
                    Log.d("checkActionBar", "thong tin ngoai: " + ((Book) getFragment()).llInfoCustomer.isExpanded() + " ;; " + ((Book) getFragment()).llInfoCustomer.getMeasuredHeight());
                }
                if (getFragment() != null && ((Book) getFragment()).llInfoCustomer != null && !((Book) getFragment()).llInfoCustomer.isExpanded()) {
                    ((Book) getFragment()).llInfoCustomer.expand(true);
                    Log.d("checkActionBar", "thong tin: " + ((Book) getFragment()).llInfoCustomer.isExpanded() + " ;; " + ((Book) getFragment()).llInfoCustomer.getMeasuredHeight());
                }
            }

        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            actionBar.show();
            if (getFragment() != null && ((Book) getFragment()).llInfoCustomer != null) {
                Log.d("checkActionBar", "thong tin ngoai: " + ((Book) getFragment()).llInfoCustomer.isExpanded() + " ;; " + ((Book) getFragment()).llInfoCustomer.getMeasuredHeight());
            }
            if (getFragment() != null && ((Book) getFragment()).llInfoCustomer != null && !((Book) getFragment()).llInfoCustomer.isExpanded()) {
                ((Book) getFragment()).llInfoCustomer.expand(true);
                Log.d("checkActionBar", "thong tin: " + ((Book) getFragment()).llInfoCustomer.isExpanded() + " ;; " + ((Book) getFragment()).llInfoCustomer.getMeasuredHeight());
            }
        }
        // Removing before posting keeps at most one screentimeout1 pending, so it fires 10 s after
        // the latest call.
        hlTimeoutScreen.removeCallbacks(screentimeout1);
        hlTimeoutScreen.postDelayed(screentimeout1, 10000);
    }

    /**
     * Returns DIM_TIME_DELAY; the debug delay is not used here.
     */
    private int retuneDIM() {
        return DIM_TIME_DELAY;
    }

    /**
     * Opens the overlay-mode place picker. The result returns in onActivityResult under
     * Book.PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    public void showAutoComplete() {
        startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this), Book.PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {

        // super is called first so a fragment that started a request also receives its result.
        super.onActivityResult(requestCode, resultCode, i);

        Log.d("book_fragment", "da tra ve place");

        // RESULT_OK hands the place to Book, RESULT_ERROR logs the status, and a cancel does
        // neither. In all three cases isClickSearchAddress is reset to false below.
        if (requestCode == Book.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Place place = PlaceAutocomplete.getPlace(this, i);
                if (getFragment() != null) {
                    ((Book) getFragment()).showAddressDiemDen(place);

                }

                Log.i("book_fragment", "Place:" + place.toString());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, i);
                Log.i("book_fragment", status.getStatusMessage());
            }
            if (getFragment() != null) {
                ((Book) getFragment()).isClickSearchAddress = false;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the service on every resume with no token check, unlike onCreate. Starting a
        // running service again delivers another onStartCommand, not a second instance.
        Intent serviceMain = new Intent(getApplicationContext(), AdsunService.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceMain);
        } else {
            startService(serviceMain);
        }
    }

    /**
     * The keys must match those read in checksavedInstanceState. The values come from Book's
     * public fields, so the container must hold a Book at this point.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("isShowDialogPayOnline", getFragmentBook().isShowDialogPayOnline);
        savedInstanceState.putDouble("discountDialogPayOnline", getFragmentBook().discountDialogPayOnline);
        savedInstanceState.putDouble("moneyDialogPayOnline", getFragmentBook().moneyDialogPayOnline);
        savedInstanceState.putInt("idCuocDialogPayOnline", getFragmentBook().idCuocDialogPayOnline);
        savedInstanceState.putLong("timeoutDialogPayOnline", getFragmentBook().timeoutDialogPayOnline);
        savedInstanceState.putInt("typeThanhToan", getFragmentBook().typeThanhToan);
    }

    @Override
    public void onUserInteraction() {
    }

    /**
     * super is not called, so the back key has no effect on this activity or its fragment back
     * stack.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // Khong cho phep an back
    }

    /**
     * Only btnMyLocation is handled, using zoom index 16 as the center-map menu item does.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMyLocation) {
            if (getFragment() != null) {
                ((Book) getFragment()).zoomMapByIndex(16);
            }
        }
    }

    /**
     * Checking the switch while in BAN sends command 4 through Book and plays huy_bao_ban.
     * Unchecking it while in ROI sends command 2 and plays bao_ban. In other states the switch
     * moves but nothing is sent. Changes made by setStateBaoBan do not arrive here because the
     * listener is detached while they happen.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (getFragment() != null) {
                if (getApp().getRootTaxiModel() != null) {
                    if (getApp().getRootTaxiModel().getState() == Book.BAN) {

                        ((Book) getFragment()).pushServerCommand(4);
                        HXSound.sound()
                                .load(R.raw.huy_bao_ban)
                                .looped(false)
                                .play(this);
                    }
                }


            }
        } else {
            if (getFragment() != null) {
                if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == Book.ROI) {
                    ((Book) getFragment()).pushServerCommand(2);
                    HXSound.sound()
                            .load(R.raw.bao_ban)
                            .looped(false)
                            .play(this);
                }


            }
        }
    }
}
