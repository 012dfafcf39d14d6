package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.BluetoothEvent;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that shows the current trip and driver panels and redraws them whenever the taxi model
 * changes state.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener,
        DownLoadImage.DownloadImageListener {
    public ExpansionLayout llInfoCustomer;
    private Button btnHired;
    private Button btnStateChokhachPrint;
    private Button btnStateChokhachStop;
    private Button btnStateChokhachByKetthuc;
    private Button btnStateDonkhachByHired;
    private CardView cardViewAddress;
    private LinearLayout cvInfoDriver;
    private LinearLayout llInfoDriver;
    private LinearLayout llAddressDiemDon;
    private LinearLayout llAddressDiemDen;
    private LinearLayout llActionCall;
    private ViewFlipper switcherState;
    private TextView txtContentDonKhach;
    private TextView txtDiemKhachDen;
    private TextView txtName;
    private TextView txtNote;
    private TextView txtPhoneNumber;
    private TextView txtVote;
    private TextView txtNhanCuoc;
    private TextView txtHuyCuoc;
    private TextView txtStatusApp;
    private Dialog dialogComfirmMoneyMeter;
    private Dialog infoCuocDialog;
    private Dialog infoTuyenDialog;
    private View view1;
    private LinearLayout llControlKhachHang;
    private LinearLayout llFaceMeter;
    private UnlockBar unlockBar;
    /**
     * Static, so the current trip outlives this fragment instance and is shared by all instances.
     */
    private static DieuXeModel curentCuoc;
    private RelativeLayout rootView;
    private List<Marker> listStopPoint = new ArrayList<>();
    private Polyline diemdonPolyline;
    /**
     * Destination polylines keyed by customer id; a missing entry is what allows a new destination
     * to be drawn.
     */
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();
    private RelativeLayout cardViewInfoCustomer;
    private View viewAddress;
    private LinearLayout llStatusConnect;
    private TextView txtViTien;
    private View viewVi;
    private boolean isMapReady = false;

    private boolean isEditDiemDen = false;
    /**
     * Id of the last customer whose destination was handled; 0 until the first one.
     */
    private int idCuocDiemDen;

    private void changeState(TaxiModel taxi) {
        // Markers are refreshed for every state, including those filtered out below; moving this
        // after the state check would leave markers stale for the other states.
        MarkerManager(taxi);
        // only states 1, 2, 3, 5 and 6 update the screen
        if (taxi.getState() != 1 && taxi.getState() != 2
                && taxi.getState() != 3 && taxi.getState() != 5 && taxi.getState() != 6) {
            return;
        }
        updateViewAddress();
        // The cast assumes every model in states 1, 2, 3, 5 and 6 is a TaxiModelNew; any other
        // subtype throws ClassCastException here.
        TaxiModelNew taxiModelNew = (TaxiModelNew) taxi;

        updateViewKhachHang(taxiModelNew.getThongTinKhachHang());
        if (taxi.getState() == 6) {
            //set lai title box dia chi
            ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.diem_den));
        } else {
            ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.tim_duong));
        }
        // Passes null in states 5 and 6, otherwise true only in state 2.
        if (taxi.getState() == 6 || taxi.getState() == 5) {
            ((Main) getActivity()).setStateBaoBan(null);
        } else {
            ((Main) getActivity()).setStateBaoBan(taxi.getState() == 2);
        }
        String title = "";


        switch (taxi.getState()) {
            case 1: {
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

            case 2: {
                title = getString(R.string.state_ban_title);
                switcherState.setDisplayedChild(1);
                break;
            }

            case 3: {
                title = getString(R.string.state_xeptai_title);
                switcherState.setDisplayedChild(2);
                break;
            }

            case 4: {
                title = getString(R.string.state_nhandieuxe_title);
                switcherState.setDisplayedChild(10);
                saveDataInfoAddress(taxi);

                break;
            }

            case 5: {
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

            case 6: {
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
                (this.getApp().getRootTaxiModel().getState() == 1
                        || this.getApp().getRootTaxiModel().getState() == 2)) {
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
        if (this.getApp().getRootTaxiModel().getState() == 5) {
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
        } else if (this.getApp().getRootTaxiModel().getState() == 6) {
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
            if (thongTinKhachHang.getLocation() != null && thongTinKhachHang.getLocation().getAddr() != null && !thongTinKhachHang.getLocation().getAddr().equals(txtContentDonKhach.getText().toString()) && getApp().getRootTaxiModel().getState() == 5) {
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
            if (getApp().getRootTaxiModel().getState() == 6) {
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
                        , 0);
            }

            // Runs at most once per customer id, only in state 6 and only while the destination is
            // not being edited. A latitude or longitude of 0 counts as no coordinates.
            if (thongTinKhachHang.getEnd() != null && thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().equals(txtDiemKhachDen.getText().toString()) && !thongTinKhachHang.getEnd().getAddr().isEmpty() && idCuocDiemDen != thongTinKhachHang.getId() && getApp().getRootTaxiModel().getState() == 6 && !getApp().isEditDiemDen.getValue() && thongTinKhachHang.getEnd().getLat() != 0 && thongTinKhachHang.getEnd().getLng() != 0) {
                if (thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {


                    //trường hợp chờ khách
                    if (hashMapPolylineDiemDen.get(thongTinKhachHang.getId()) == null) {
                        if (this.getApp().getRootTaxiModel().getState() == 6) {
                            if (isMapReady && getApp().getRootTaxiModel().getState() == 6 && !getApp().isEditDiemDen.getValue() && thongTinKhachHang.getEnd().getLat() != 0 && thongTinKhachHang.getEnd().getLng() != 0 && thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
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

}
