package it.mahd.taxidriver.activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.binmobile.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.UtilView;

/**
 * Driver booking screen that shows meter, Bluetooth, network, IR and zone status in the title and
 * meter panel.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {

    private LinearLayout llFaceMeter; // layout hien thi thong tin tren taximetter

    private TextView txtStatusIR;

    private TextView txtRank;
    private Button btnStateRoiByXeptai;


    private Button btnStateChokhachStop;

    private RelativeLayout rootView;

    // nhung thong tin kem theo
    private TextView txtMoneyMeter;
    private TextView txtDistanceMeter;
    private TextView txtTimeWaitMeter;
    private ImageView imgDataFrom; //co icon thay doi neu du lieu tu home hoa soc
    private TextView txtStatusBluetooth; // cap nhat trang thai bluetooth trong title
    private TextView txtStatus3G; // cap nhat trang thai mang 3G trong title

    Snackbar snackbarBluetooth;

    /**
     * CẬP NHẬT KẾT QUẢ VÀO TITLE
     * mức độ sóng 3G
     *
     * @param i 0: mất kết nối
     *          1: 3G yếu
     *          2: 3G trung bình
     *          3: 3G tốt
     */
    private void set3G(int i) {
        // Only the color changes with signal level; values outside 0 to 3 leave the label
        // untouched.
        switch (i) {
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
            if (getApp().getRootTaxiModel() != null) {
                TaxiModel taxiModel = getApp().getRootTaxiModel();
                taxiModel.getThongTinDinhVi();

            }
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
        HttpParamsList message = new HttpParamsList();
        message.put("token", getApp().Token.getValue());
        RequestServer request = new RequestServer(1, message, null, null);
        request.setOnResultListener(new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                Log.d("BookFragment", "ket qua cua result " + result);
                // The reply can arrive after the fragment has lost its app reference, so a null
                // app or null result stores nothing and sends no command.
                if (result != null && getApp() != null) {
                    ConfigServer cf2 = new Gson().fromJson(result, ConfigServer.class);

                    // Keep the locally held tungdiem, since the server config may not carry it and
                    // the route points for the driver would be lost on each refresh.
                    if (getApp().getConfigServer() != null) {
                        cf2.setTungdiem(getApp().getConfigServer().getTungdiem());
                    }
                    getApp().ConfigfromServer.setValue(new Gson().toJson(cf2));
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
            txtDistanceMeter.setText(UtilView.getFormatNumble1().format(data.getDistance() / (double) 1000));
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
