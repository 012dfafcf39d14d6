package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.DiaChiBatDau;
import it.mahd.taxidriver.model.DiaChiKetThuc;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.util.Geocode;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback,
        View.OnClickListener, DownLoadImage.DownloadImageListener {

    private View v;

    private TextView txtNow;

    private TextView txtDonVi1;
    private TextView txtDonVi2;

    private TextView txtSubTitle1;
    private TextView txtSubTitle2;

    private EditText txtMeterMoney;
    private TextView txtPromotionMoney;

    private TextView txtEndAddress;
    private AutofitTextView txtNetMoney;

    private Dialog infoCuocDialog;

    private boolean isUpdateInfoCuoc = true;

    int i = 0;

    private void showInfoCuoc(final ThongTinKhachHang thongTinKhachHang, final ThongTinDongHo thongTinDongHo) {

        // This prevents stacking a second dialog. The buttons and the cancel listener null the
        // reference so a later call builds a new one.
        if (infoCuocDialog != null && infoCuocDialog.isShowing()) return;
        // The money and distance are read from this object below, so it must not be null.
        if (thongTinDongHo == null) {
            Toast.makeText(getActivity(), "Chưa có thông tin từ đồng hồ", Toast.LENGTH_LONG).show();
            return;
        }

        Point mDiemDau = getApp().restoreDiemDau();
        if (mDiemDau == null) {
            mDiemDau = new Point();
        }

        v = LayoutInflater.from(getContext()).inflate(R.layout.detail_trip, null);

        final LinearLayout parentLinearLayout = (LinearLayout) v.findViewById(R.id.parent_linear_layout);

        infoCuocDialog = new Dialog(getContext());
        infoCuocDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoCuocDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The keyboard stays hidden when the dialog opens.
        infoCuocDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        infoCuocDialog.setContentView(v);
        // Full width
        infoCuocDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The back key and outside taps do not close the dialog; the user must leave through its
        // buttons.
        infoCuocDialog.setCancelable(false);
        txtNetMoney = (AutofitTextView) infoCuocDialog.findViewById(R.id.txt_money_detail);
        txtMeterMoney = (EditText) infoCuocDialog.findViewById(R.id.txt_money_meter);
        txtMeterMoney.setEnabled(false);

        isUpdateInfoCuoc = true;
        // && binds tighter than ||, so this reads (connected over Bluetooth && field found) ||
        // isKDV(); in either case the fare field stays read-only.
        if (getApp().getRootTaxiModel().isConnectBT() && txtMeterMoney != null || getApp().isKDV()) {
            txtMeterMoney.setEnabled(false);
        } else {
            txtMeterMoney.setEnabled(true);
        }
        txtPromotionMoney = (TextView) infoCuocDialog.findViewById(R.id.txt_money_promotion);
        final TextView txtStartAddress = (TextView) infoCuocDialog.findViewById(R.id.txt_start_address);
        txtEndAddress = (TextView) infoCuocDialog.findViewById(R.id.txt_end_address);
        final TextView txtStartTime = (TextView) infoCuocDialog.findViewById(R.id.txt_start_time);
        final TextView txtEndTime = (TextView) infoCuocDialog.findViewById(R.id.txt_end_time);
        txtNow = (TextView) infoCuocDialog.findViewById(R.id.txt_time_now);
        final TextView txtUsername = (TextView) infoCuocDialog.findViewById(R.id.txt_username_detail);

        txtSubTitle1 = (TextView) infoCuocDialog.findViewById(R.id.txt_subtitle1_detail);
        txtSubTitle2 = (TextView) infoCuocDialog.findViewById(R.id.txt_subtitle2_detail);

        txtDonVi1 = (TextView) infoCuocDialog.findViewById(R.id.txt_donvi1);
        txtDonVi2 = (TextView) infoCuocDialog.findViewById(R.id.txt_donvi2);


        (v.findViewById(R.id.llThemPhi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View addView = inflater.inflate(R.layout.field_fee, null);
                ImageButton btn_delete = (ImageButton) addView.findViewById(R.id.delete_button);
                Spinner spinner = (Spinner) addView.findViewById(R.id.type_spinner);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                        R.array.types_fee, R.layout.spinner_item);
                spinner.setAdapter(adapter);
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This removes the delete button's direct parent, so the button must sit
                        // directly in the fee row's root view.
                        parentLinearLayout.removeView((View) v.getParent());
                    }
                });
                // Inserting at childCount - 1 places each new fee row just before the last child,
                // so that child stays at the bottom.
                parentLinearLayout.addView(addView, parentLinearLayout.getChildCount() - 1);
            }
        });

        if (thongTinKhachHang != null && thongTinKhachHang.getPhone() != null && !thongTinKhachHang.getPhone().isEmpty()) {
            if (getApp().getHashMapNhanDon(thongTinKhachHang.getId())) {
                txtUsername.setText(thongTinKhachHang.getPhone());
            } else {
                txtUsername.setText("Thông tin khách hàng");
            }
        } else {
            txtUsername.setText("Thông tin khách hàng");
        }


        txtNow.setText(UtilView.getCurentTimeInfo2());

        it.mahd.taxidriver.model.Location startLocation = new it.mahd.taxidriver.model.Location();
        String startTime = UtilView.getCurentTimeInfoServer();

        // The start time and place come from the saved meter map. The key is the customer id when
        // the customer has an address, otherwise the trip id, otherwise "0". With no match, they
        // stay at now and an empty location.
        HashMap<String, ThongTinDongHo> hashMap = getApp().getHashMapTTDH();
        if (hashMap != null) {
            if (thongTinKhachHang != null && thongTinKhachHang.getLocation() != null && thongTinKhachHang.getLocation().getAddr() != null && !thongTinKhachHang.getLocation().getAddr().isEmpty()) {
                ThongTinDongHo thongTinDongHo1 = hashMap.get(String.valueOf(thongTinKhachHang.getId()));
                if (thongTinDongHo1 != null) {
                    startTime = thongTinDongHo1.getStartTime();
                    startLocation = thongTinDongHo1.getStartLocation();
                }
            } else if (thongTinDongHo != null && thongTinDongHo.getIdCuoc() != null && !thongTinDongHo.getIdCuoc().isEmpty()) {
                ThongTinDongHo thongTinDongHo1 = hashMap.get(thongTinDongHo.getIdCuoc()); // id cuoc
                if (thongTinDongHo1 != null) {
                    startTime = thongTinDongHo1.getStartTime();
                    startLocation = thongTinDongHo1.getStartLocation();
                }
            } else {
                ThongTinDongHo thongTinDongHo1 = hashMap.get("0");
                if (thongTinDongHo1 != null) {
                    startTime = thongTinDongHo1.getStartTime();
                    startLocation = thongTinDongHo1.getStartLocation();
                }
            }
        }


        if (startLocation != null && startLocation.getAddr() != null) {
            txtStartAddress.setText(startLocation.getAddr());
        }
        txtStartTime.setText(UtilView.StringDateToTring(startTime));
        txtEndTime.setText(UtilView.getCurentTime_Hour());
        new Geocode().getAddressAdsun(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), new Geocode.IAdsunGeocodeCallback() {
            @Override
            public void onCompleteAddress(String result) {
                if (txtEndTime != null && result != null) {
                    txtEndAddress.setText(result);
                }
            }
        });


        // These are effectively-final copies so the click listeners below can capture them.
        it.mahd.taxidriver.model.Location finalStartLocation = startLocation;
        String finalStartTime = startTime;


        // With a promotion or in KDV mode the field shows money. Otherwise it shows the distance
        // divided by 1000 for the Km unit, e.g. 12500 gives 12.5.
        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() || getApp().isKDV()) {
            txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
        } else {
            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000d));
        }
        // The cursor is placed at the end of the text only when the field can be edited.
        if (txtMeterMoney.isEnabled()) {
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        }
        updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(), thongTinDongHo.getTimeWait(), thongTinKhachHang);


        // With no customer the fare stays 0, so no discount can apply.
        double mMoney = 0;

        if (thongTinKhachHang != null) {
            mMoney = thongTinDongHo.getMoney();
        }

        double discountMoney = 0;

        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) {

            // có khuyến mãi
            ArrayList<ConditionModel> conditionModels = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if (conditionModels != null && conditionModels.size() > 0) {
                //có dánh dấu theo option # 0
                for (ConditionModel conditionModel : conditionModels) {
                    // The first condition whose inclusive [min, max] range holds the fare wins. If
                    // none matches, the discount stays 0.
                    if (mMoney >= conditionModel.getMin() && mMoney <= conditionModel.getMax()) {
                        discountMoney = conditionModel.getValue();
                        break;
                    }
                }
                // A percent value is applied after the match, e.g. fare 100,000 at 10 gives
                // 10,000.
                if (thongTinKhachHang.getIspercent()) {
                    discountMoney = mMoney * discountMoney / 100;
                }
            } else {
                //không dánh dấu option
                if (!thongTinKhachHang.getIspercent()) {
                    discountMoney = thongTinKhachHang.getMoneyselloff();
                } else {
                    discountMoney = thongTinKhachHang.getMoneyselloff();
                    discountMoney = mMoney * discountMoney / 100;
                }
            }
        }


        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() || getApp().isKDV()) {
            txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
            txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
            txtDonVi1.setText("VND");
            txtDonVi2.setText("VND");
            txtPromotionMoney.setText(UtilView.getFormatNumble().format(discountMoney));
            double finalMoney = mMoney - discountMoney;
            // A discount larger than the fare shows 0, e.g. fare 20,000 with discount 30,000.
            if (finalMoney >= 0) {
                txtNetMoney.setText(UtilView.getFormatNumble().format(finalMoney));
            } else {
                txtNetMoney.setText(UtilView.getFormatNumble().format((long) 0));
            }
        } else {

            txtSubTitle1.setText("QUẢNG ĐƯỜNG");
            txtSubTitle2.setText("THỜI GIAN CHỜ");
            txtDonVi1.setText("Km");
            txtDonVi2.setText("");

            txtNetMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
            txtPromotionMoney.setText(thongTinDongHo.getTimeWait());

        }


        // KDV mode overrides the first subtitle after the branch above has set it.
        if (getApp().isKDV()) {
            txtSubTitle1.setText("TIỀN CUỐC");
        }

        Button btnCancel = infoCuocDialog.findViewById(R.id.btn_cancel_detail);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoCuocDialog != null && infoCuocDialog.isShowing()) {
                    infoCuocDialog.dismiss();
                }
                infoCuocDialog = null;
            }
        });

        // Cancel is offered only in parallel (IsSongSong) or KDV mode.
        if (getApp().IsSongSong.getValue() || getApp().isKDV()) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }


        Button btnOk = infoCuocDialog.findViewById(R.id.btn_xacnhan_detail);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The meter command is posted on the event bus only in parallel mode outside KDV.
                if (getApp().IsSongSong.getValue() && !getApp().isKDV()) {
                    Command command = new Command();

                    command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                    EventBus.getDefault().post(command);
                }
                // KDV mode ends the trip with server command 106 and shows a loading dialog.
                if (getApp().isKDV()) {
                    pushServerCommand(106);
                    showDialogLoading();
                }
                if (infoCuocDialog != null && infoCuocDialog.isShowing()) {
                    infoCuocDialog.dismiss();
                }
                infoCuocDialog = null;

            }
        });

        final Button btnPayOnline = infoCuocDialog.findViewById(R.id.btn_pay_online);
        btnPayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-paid trip cannot be paid again. In KDV mode the user may still end it
                // with command 106.
                if (getApp().isThanhToanThanhCong.getValue()) {
                    if (getApp().isKDV()) {
                        UtilView.showDialogComfirm(getActivity(), "Thông báo", "Cuốc xe đã được thanh toán không thể thanh toán lại, bạn có muốn kết thúc cuốc xe", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    pushServerCommand(106);
                                    showDialogLoading();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán không thể thanh toán lại", Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                decimalFormat.applyPattern("#,###.##");
                decimalFormat.setDecimalSeparatorAlwaysShown(true);

                // The US grouping separator (comma) is stripped before parsing; if parsing fails,
                // amountOut stays 0.
                String strAmount = txtNetMoney.getText().toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
                double amountOut = 0;
                try {
                    Number numberAmount = decimalFormat.parse(strAmount);
                    amountOut = Double.valueOf(decimalFormat.parse(strAmount).doubleValue());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                it.mahd.taxidriver.model.Location locationEnd = new it.mahd.taxidriver.model.Location();
                locationEnd.setLat(getApp().getRootTaxiModel().getThongTinDinhVi().getLat());
                locationEnd.setLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLng());
                locationEnd.setAddr(txtEndAddress.getText().toString());

                CuocVangLaiVer2 cuocView = new CuocVangLaiVer2();
                cuocView.setDiaChiBatDau(new DiaChiBatDau(finalStartLocation));
                cuocView.setDiaChiKetThuc(new DiaChiKetThuc(locationEnd));
                // The amount comes from the live meter, rounded to int, not from the dialog text.
                cuocView.setSoTien((int) Math.round((getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney())));
                cuocView.setMaKhuyenMai("");

                int mDiemThuong = 0;
                if (thongTinKhachHang == null) {
                    cuocView.setIdCuocDongHo(String.valueOf(0));
                } else {
                    cuocView.setIdCuocDongHo(String.valueOf(thongTinKhachHang.getId()));
                    cuocView.setSdtKhachHang(thongTinKhachHang.getPhone());
                    if (thongTinKhachHang.getIsselloff()) {
                        cuocView.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());

                        String strMoney = txtMeterMoney.getText().toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
                        try {
                            // Bonus points are the edited meter amount minus the net amount, both
                            // cut to int, e.g. 120,000 - 100,000 = 20,000.
                            mDiemThuong = Integer.valueOf(decimalFormat.parse(strMoney).intValue()).intValue() - Double.valueOf(amountOut).intValue();
                            // For a promotion trip the amount sent is the value typed in the meter
                            // field, replacing the live meter amount set above.
                            cuocView.setSoTien(Math.round(Integer.valueOf(decimalFormat.parse(strMoney).intValue())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                cuocView.setThoiGianBatDau(finalStartTime);
                // Distance is rounded to whole units for both the distance and actual-km fields.
                cuocView.setKhoangCach((int) Math.round((getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance())));
                cuocView.setThoiGianKetThuc(UtilView.DateToStringServer(Calendar.getInstance().getTime()));
                cuocView.setKmThucTe((int) (Math.round((getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance()))));
                cuocView.setTienThucTe((int) Math.round((getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney())));

                double mTienCuoc = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney();
                showDialogSelectOnBottom(cuocView, mTienCuoc, mDiemThuong);

                infoCuocDialog.dismiss();

            }
        });

        // xử lý việc tự cập nhật tiền đồng hồ khi sử dụng chức năng khuyến mãi khi cuốc đang chạy
        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() && !getApp().getRootTaxiModel().isConnectBT()) {
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double result, boolean isTyping) {

                    // While the user is typing, isUpdateInfoCuoc is false.
                    isUpdateInfoCuoc = !isTyping;

                    txtMeterMoney.setEnabled(true);
                    updateViewInfoCuoc(result, 0, "", thongTinKhachHang);
                }
            }));
        }

        // Since the dialog is not cancelable, this runs only on an explicit cancel() call.
        infoCuocDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                infoCuocDialog = null;
                txtMeterMoney = null;
            }
        });
        // The animation must be set before show() to take effect on opening.
        infoCuocDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoCuocDialog.show();

    }
}
