package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.InfoListviewAdapter;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * This fragment shows the map and trip dialogs. It updates them from TaxiModel state pushed in by
 * the app.
 */
public class Book extends Fragment implements  LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {
    //region map
    private GoogleMap mMap;
    private boolean isMapIdle = false;
    //endregion
    //region state variable
    private TextView txtTimeTrip, txtEndAddress;
    private EditText txtMeterMoney;
    private AutofitTextView txtNetMoney;
    private TextView txtDonVi1,txtDonVi2,txtSubTitle1,txtSubTitle2,txtNow,txtPromotionMoney;

    //endregion
    //region dialog
    private Dialog infoTuyenDialog;
    private Dialog infoCuocDialog;
    //endregion

    private boolean isUpdateInfoCuoc = true;
    private boolean isUpdateInfoTuyen = true;

    Handler handlerResetMapIdle = new Handler();
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };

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
                        txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(Integer.valueOf(thongTinKhachHang.getId())), UtilView.getCurentTimeInfoServer()));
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

    private void showBangGiaTuyen(ThongTinKhachHang promotion) {
        // A notice is shown instead of opening an empty price-table dialog.
        if(promotion == null || promotion.getBangGiaTuyen() == null) {
             UtilView.showDialogOnTop(getActivity(),"Thông báo","Không có bản giá tuyến!");
            return;
        }
        final Dialog infoBangGiaTuyen = new Dialog(getContext());
        infoBangGiaTuyen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoBangGiaTuyen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoBangGiaTuyen.setContentView(R.layout.info_banggiatuyen_dialog);

        final TextView txtTenBangGia = infoBangGiaTuyen.findViewById(R.id.txt_name_banggia);
        txtTenBangGia.setText(promotion.getBangGiaTuyen().getTenTuyen());
        ListView lvInfo = infoBangGiaTuyen.findViewById(R.id.lvInfo);
        InfoListviewAdapter adapter = new InfoListviewAdapter(getActivity(), R.layout.show_info_listview_item, Util.getItemBangGiaTuyen(promotion.getBangGiaTuyen()));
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

}
