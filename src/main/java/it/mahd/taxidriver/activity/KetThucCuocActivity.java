package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.binmobile.network.util.HttpParamsList;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.UtilView;

/**
 * End-of-trip screen opened by Book. It shows the money and distance Book confirmed for the trip
 * and the customer, if any. Confirming ends the trip as Book's own end-of-trip paths do: KDV sends
 * server command 106 and waits for its answer (at most 10 s), a parallel (IsSongSong) driver sends
 * the meter VACANT command, any other driver the confirmed money and distance to the server (its
 * meter update); the screen then closes. A fixed-route trip shows the km its route detail saved and
 * the route price for them, and every driver first ends it at that price with the meter update.
 */
public class KetThucCuocActivity extends AppCompatActivity {

    private Dialog dialogLoading;
    private double money, distance;
    private boolean tuyen;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnableClose = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getApp().getRequestedOrientation());
        setContentView(R.layout.activity_ket_thuc_cuoc);
        setTitle("Kết thúc cuốc");

        ThongTinKhachHang khachHang = getApp().getRootTaxiModel() != null ? getApp().getRootTaxiModel().getThongTinKhachHang() : null;
        // Book sets moneyFinal/distanceFinal before opening this screen and also saves the trip's
        // values under the customer id (0 without a customer); the saved ones outlive the process.
        int idCuoc = khachHang != null ? khachHang.getId() : 0;
        money = Book.moneyFinal != 0 ? Book.moneyFinal : getApp().getHashMapMoneyWithIdCuoc(idCuoc);
        distance = Book.distanceFinal != 0 ? Book.distanceFinal : getApp().getHashMapDistanceWithIdCuoc(idCuoc);
        tuyen = khachHang != null && khachHang.getBangGiaTuyen() != null;
        if (tuyen) {
            // the route detail saves km, as it prices them
            double km = getApp().getHashMapDistanceWithIdCuoc(idCuoc);
            money = Math.round(UtilView.getTuyenMoney(khachHang.getBangGiaTuyen(), km));
            distance = km * 1000;
        }
        ((TextView) findViewById(R.id.txtMoney)).setText(UtilView.getFormatNumble().format(money) + " VND");
        // The distance is in metres.
        ((TextView) findViewById(R.id.txtDistance)).setText(UtilView.getFormatNumble1().format(distance / 1000d) + " Km");

        if (khachHang != null) {
            ((TextView) findViewById(R.id.txtKhachHang)).setText(khachHang.getName() + " - " + khachHang.getPhone());
            ((TextView) findViewById(R.id.txtDiemDon)).setText(khachHang.getLocation() != null ? khachHang.getLocation().getAddr() : "");
            ((TextView) findViewById(R.id.txtDiemDen)).setText(khachHang.getEnd() != null ? khachHang.getEnd().getAddr() : "");
        } else {
            findViewById(R.id.llKhachHang).setVisibility(View.GONE);
        }

        findViewById(R.id.btnKetThuc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ketThucCuoc();
            }
        });
    }

    private void ketThucCuoc() {
        final boolean trenDongHo = getApp().isKDV() || getApp().IsSongSong.getValue();
        if (tuyen || !trenDongHo) {
            JsonObject meter = new JsonObject();
            meter.addProperty("id", 0);
            meter.addProperty("money", money);
            meter.addProperty("distance", distance);
            new RequestServer(0, HttpParamsList.putQuick("token", getApp().Token.getValue()), meter.toString(), null, new RequestServer.ResultServerInterface() {
                @Override
                public void OnResultListener(String result) {
                    if (trenDongHo) {
                        ketThucTrenDongHo();
                    } else {
                        finish();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getUpdatetaximeter(this));
            return;
        }
        ketThucTrenDongHo();
    }

    /** KDV's command 106, or the parallel meter's VACANT. */
    private void ketThucTrenDongHo() {
        if (getApp().isKDV()) {
            EventBus.getDefault().register(this);
            ServiceEvent event = new ServiceEvent();
            event.setCommand(106);
            EventBus.getDefault().post(event);
            dialogLoading = UtilView.getDialogLoadingDot(this);
            dialogLoading.setCancelable(false);
            dialogLoading.show();
            handler.postDelayed(runnableClose, 10000);
            return;
        }
        Command command = new Command();
        command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
        EventBus.getDefault().post(command);
        finish();
    }

    /**
     * The answer to command 106: status 1 or 2 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceCMDEvent event) {
        if (event.getCommand() == 106 && (event.getStatus() == 1 || event.getStatus() == 2)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnableClose);
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }
}
