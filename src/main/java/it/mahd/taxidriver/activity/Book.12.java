package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.DiaChiBatDau;
import it.mahd.taxidriver.model.DiaChiKetThuc;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.util.Geocode;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;
import it.mahd.taxidriver.util.widget.androidtagview.TagView;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

/**
 * This fragment shows the customer detail dialog and the route (tuyen) fare dialog. The fare
 * dialog's views are kept in fields so the text watcher and updateDetailTuyen can reach them.
 */
public class Book extends Fragment implements OnMapReadyCallback, LocationListener, View.OnClickListener, DownLoadImage.DownloadImageListener {
    private Dialog infoTuyenDialog;
    private AutofitTextView txtNetMoney;
    private TextView txtEndAddress;
    private EditText txtMeterMoney;
    private TextView txtTimeTrip;
    private TextView txtStartTime;
    private TextView txtNow;
    private LinearLayout llDetailTuyen;
    private LinearLayout llStatusCustomer;
    private TextView txtPhoneNumber;
    private View v;
    private boolean isUpdateInfoTuyen = true;


    int i = 0;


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
    public void showDetailTuyen(final ThongTinKhachHang info, final ThongTinDongHo distance) {
        if (getApp().restoreDiemDau() == null) {
            new Point();
        }

        infoTuyenDialog = new Dialog(getContext());
        infoTuyenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoTuyenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The keyboard starts hidden even when the meter field is editable.
        infoTuyenDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        v = LayoutInflater.from(getContext()).inflate(R.layout.detail_tuyen, null);
        LinearLayout parentLayout = v.findViewById(R.id.parent_linear_layout);
        infoTuyenDialog.setContentView(v);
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
        // when the customer has a pickup address, otherwise distance.getIdCuoc(), otherwise "0".
        // With no matching entry, the current server time and an empty Location stay in place.
        HashMap<String, ThongTinDongHo> timeStartTripWithId = getApp().getHashMapTTDH();


        if (timeStartTripWithId != null) {
            if (info != null && info.getLocation() != null && info.getLocation().getAddr() != null && !info.getLocation().getAddr().isEmpty()) {
                ThongTinDongHo distanceTemp = timeStartTripWithId.get(String.valueOf(info.getId()));
                if (distanceTemp != null) {
                    timeStartTrip = distanceTemp.getStartTime();
                    location = distanceTemp.getStartLocation();
                }
            } else if (distance != null && distance.getIdCuoc() != null && !distance.getIdCuoc().isEmpty()) {
                ThongTinDongHo distanceTemp = timeStartTripWithId.get(distance.getIdCuoc());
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
                if (txtEndTime == null || districtName == null) return;
                txtEndAddress.setText(districtName);
            }
        });
        // The meter field holds the trip distance in km, not money. Meters are divided by 1000, so
        // 8300 becomes 8.3 before formatting.
        txtMeterMoney.setText(UtilView.getFormatNumble1().format(distance.getDistance() / 1000.0));
        // The cursor is moved to the end only when the field is editable.
        if (txtMeterMoney.isEnabled()) {
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        }
        updateDetailTuyen(distance.getDistance() / 1000.0, info);
        txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(info.getId()), UtilView.getCurentTimeInfoServer()));
        // When a Bluetooth meter is connected and reports a nonzero distance, the field keeps the
        // value set above. Otherwise the driver may edit it, and every change recomputes the route
        // fare through the watcher.
        if (getApp().getRootTaxiModel().isConnectBT() && distance != null && distance.getDistance() != 0) {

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
                    double output1 = Double.valueOf(format.parse(stringMeterMoney).doubleValue());
                    // The km value is saved against the customer id only when parsing succeeds.
                    // The end-trip activity below starts either way.
                    getApp().saveHashMapDistanceWithIdCuoc(info.getId(), output1);




                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                getActivity().startActivity(intent);
                infoTuyenDialog.dismiss();
            }
        });

        btn_xacnhan = (Button) infoTuyenDialog.findViewById(R.id.btn_pay_online);

        // The start location is copied into a final variable so the listener below can capture it.
        final it.mahd.taxidriver.model.Location finalStartLocation = location;
        btn_xacnhan.setOnClickListener(new View.OnClickListener() {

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
                    it.mahd.taxidriver.model.Location location = new it.mahd.taxidriver.model.Location();
                    location.setLat(getApp().getRootTaxiModel().getThongTinDinhVi().getLat());
                    location.setLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLng());
                    location.setAddr(txtEndAddress.getText().toString());

                    // txtNetMoney holds the net amount formatted with grouping marks, which are
                    // removed before parsing.
                    String stringNetMoney = txtNetMoney.getText().toString().replace(String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    String stringMeterMoney = txtMeterMoney.getText().toString().replace(String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    // Both values default to 0. If the net money fails to parse, the meter value
                    // is never parsed and both stay 0.
                    double output2 = 0;
                    double output1 = 0;
                    try {
                        output1 = Double.valueOf(format.parse(stringNetMoney).doubleValue());
                        output2 = Double.valueOf(format.parse(stringMeterMoney).doubleValue());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The fare comes from the route price table and the km in the meter field, and
                    // is then rounded to a whole amount.
                    double moneyPay = UtilView.getTuyenMoney(info.getBangGiaTuyen(), output2);
                    CuocVangLaiVer2 cuocVangLai = new CuocVangLaiVer2();
                    cuocVangLai.setSoTien((int) Math.round(moneyPay));
                    cuocVangLai.setMaKhuyenMai("");
                    cuocVangLai.setCuocHopDong(true);
                    cuocVangLai.setDiaChiBatDau(new DiaChiBatDau(finalStartLocation));
                    cuocVangLai.setDiaChiKetThuc(new DiaChiKetThuc(location));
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
                        cuocVangLai.setKhoangCach(Long.valueOf(Math.round(output2 * 1000)).intValue());
                    }
                    // The last argument is the route fare minus the net money shown, rounded. For
                    // example, 150000 minus 120000 gives 30000.
                    showDialogSelectOnBottom(cuocVangLai, getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney(), Long.valueOf(Math.round(moneyPay - output1)).intValue());
                    infoTuyenDialog.dismiss();
                }
            }
        });

        infoTuyenDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoTuyenDialog.show();
    }

}
