package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Book extends Fragment
        implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {
    /**
     * Compared with ServiceToBookEvent.getCommand(): 0x65 is 101 and 0x66 is 102.
     */
    public static final int TUNG_DIEM_SUCCESS = 0x65;
    public static final int TUNG_DIEM_FAILURE = 0x66;
    private UnlockBar unlockBar;
    private ViewFlipper switcherState;
    private LinearLayout llInfoDriver,cvInfoDriver;


    private boolean isLoadedImage;
    private RelativeLayout rootView;
    private Dialog LoadingDialogbySync;
    private Dialog dialogLostConect;
    private boolean isShowed =false;
    private AutofitTextView txtUserName;
    private AutofitTextView txtSoTai;
    private Dialog dialogLoading;

    Handler handlerDismissDialog = new Handler();
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            // Checking isShowing lets this run harmlessly after the dialog was already dismissed.
            if (dialogLoading != null && dialogLoading.isShowing()){
                dialogLoading.dismiss();
            }
        }
    };


    private void showTips() {
        TextView txtTips = rootView.findViewById(R.id.txtTips);
        txtTips.setText("CÁCH XỬ LÝ KHI MẤT KẾT NỐI BLUETOOTH:\n- Thoát ứng dụng và mở lại.\n" +
                "- Nếu chờ lâu mà vẫn không thể kết nối bluetooth thành công vui lòng bật tắt lại bluetooth của điện thoại.\n" +
                "- Khởi động lại điện thoại");
    }

    private String timeInfoServer = "";
    int i = 0;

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
            int count = whatNew.length;
            String title = "";
            // Entries are joined with no separator.
            for (int i = 0; i < count; i++) {
                title += whatNew[i];
            }
            new UtilView();
            UtilView.showDialogWithContent(getContext(), "Có gì mới?", title);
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
                UtilView.showDialogState(getContext(), getString(R.string.nhadiem_thanhcong), 2);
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
                // info exists and 1 otherwise, and changeState runs only with a non-zero latitude.
                if (taxiModel != null && taxiModel.getThongTinDinhVi() != null && getApp().IsSongSong.getValue() && (!getApp().isKDV()) && taxiModel.isConnectBT()) {
                    if (taxiModel.getThongTinDinhVi().getThongTinDongHo() != null) {
                        taxiModel.setState(6);
                        displayToMeter(taxiModel.getThongTinDinhVi().getThongTinDongHo());
                    } else {
                        taxiModel.setState(1);
                    }
                    if (taxiModel.getThongTinDinhVi().getLat() != 0 && taxiModel.getThongTinDinhVi().getLat() != 0) {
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
                        new UtilView();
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
                        new UtilView();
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
            taxiModel.getCommand();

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
}
