package it.mahd.taxidriver.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.huhx0015.hxaudio.audio.HXSound;

import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.PlaceAutocomplete.AutoCompleteLocation;
import it.mahd.taxidriver.PlaceAutocomplete.CountryPicker;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.ThongTinKhachHang2;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.util.UtilView;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Fragment for the driver's current trip. It turns button taps into numbered server commands,
 * opens Google Maps routes, and runs the end-of-trip payment check.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {
    /**
     * Static, so the values outlive this fragment and are shared by all instances. The "KẾT THÚC"
     * handler in the KDV case reads them after the dialog has closed.
     */
    public static double moneyFinal = 0.0d;
    public static double distanceFinal = 0.0d;

    private TextView txtDiemKhachDen;

    private ImageButton btnNavigationDiemDon;
    private ImageButton btnNavigationDiemDen;
    private boolean isEditDiemDen = false;

    /**
     * Every click plays the next_state sound first, including ids that fall through to default and
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        new ServiceEvent();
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
            // Every path below ends in checkProgessViettelPay(). The null checks only choose which
            // break is reached, so the result is the same whatever the model holds.
            case R.id.btn_state_chokhach_ketthuc:
                playPressSound1();
                pushServerCommand(22);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan ket thuc cuoc xe");
                if (getApp().getRootTaxiModel() != null) {
                    if (getApp().getRootTaxiModel().getThongTinDinhVi() != null
                            && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                        if (getApp().getRootTaxiModel().getThongTinKhachHang() != null
                                && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen() != null) {
                            checkProgessViettelPay();
                            break;
                        }
                        if (getApp().getRootTaxiModel() != null
                                && (ThongTinKhachHang2) getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                            checkProgessViettelPay();
                            break;
                        }
                        checkProgessViettelPay();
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
                    Intent intentAddress2 = new Intent("android.intent.action.VIEW"
                            , Uri.parse("https://maps.google.com/maps?saddr=" + dinhVi.getLat() + "," + dinhVi.getLng() + "&daddr=" + khachHang.getLocation().getLat() + "," + khachHang.getLocation().getLng()));
                    intentAddress2.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intentAddress2);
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
                if (!(getApp().getRootTaxiModel() == null || (getApp().getRootTaxiModel().getState() != 5 && getApp().getRootTaxiModel().getState() != 6))) {
                    showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                }
                break;
            case R.id.search_address:
                searchAddressInMap();
                break;
            default:
                break;
        }
    }

    int i = 0;

    private LinearLayout llActionCall;

    public ExpansionLayout llInfoCustomer;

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
            ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            moneyFinal = thongTinDongHo.getMoney();
            distanceFinal = thongTinDongHo.getDistance();
            // Passes customerId 0 when there is no customer.
            getApp().getHashMapCommonPay(customerId);
            // A pending Viettel Pay record routes through this dialog. Otherwise the flow goes
            // straight to the meter-money confirmation.
            if (getApp().getViettelPayInfo() != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                alertDialogBuilder.setTitle((CharSequence) "Thông báo");
                alertDialogBuilder.setMessage((CharSequence) "Hệ thống nhận thấy bạn đang có một thanh toán Viettel Pay đang chờ thanh toán chọn \"TIẾP TỤC\" nếu muốn tiếp tục thanh toán. Chọn \"KẾT THÚC\" nếu muốn kết thúc cuốc xe bỏ qua thanh toán");
                // The dialog cannot be cancelled, so the driver must pick one of the three
                // buttons. "ĐÓNG" only closes it and leaves the trip open.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton((CharSequence) "TIẾP TỤC", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Book.this.showComfirmMoneyMeter();
                    }
                });
                alertDialogBuilder.setNeutralButton((CharSequence) "ĐÓNG", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialogBuilder.setNegativeButton((CharSequence) "KẾT THÚC", new DialogInterface.OnClickListener() {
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
                                JSONObject jsonObj2 = new JSONObject();
                                // The id is always 0 in both meter updates.
                                jsonObj2.put("id", 0);
                                jsonObj2.put("money", Book.moneyFinal);
                                jsonObj2.put("distance", Book.distanceFinal);
                                Book.this.updateTaxiMeter(jsonObj2);
                            } catch (Exception e2) {
                                e2.printStackTrace();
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


}
