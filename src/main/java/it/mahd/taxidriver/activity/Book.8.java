package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.AutoFitEditText;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {

    /**
     * Static, so the values outlive this fragment instance; the confirm button in
     * showComfirmMoneyMeter assigns both just before starting KetThucCuocActivity.
     */
    public static double distanceFinal;
    public static double moneyFinal;
    private Dialog dialogComfirmMoneyMeter;
    int i = 0;

    /**
     * Bottom sheet with three payment buttons. Each one sets a payment type code, opens the online
     * confirmation with the same fare values and then closes the sheet. The codes are btnPaySCC =
     * 0, btnOther = 1 and btnPayMoney = 2.
     */
    public void showDialogSelectOnBottom(CuocVangLai cuocVangLai, double meterMoney, int discount) {
        ViewHolder holder = new ViewHolder(R.layout.bottom_sheet_select_dialog);
        final DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnPaySCC:
                        cuocVangLai.setTypeThanhToan(0);
                        showConfirmPayOnline(cuocVangLai, meterMoney, discount);
                        dialog.dismiss();
                        break;
                    case R.id.btnPayMoney:
                        cuocVangLai.setTypeThanhToan(2);
                        showConfirmPayOnline(cuocVangLai, meterMoney, discount);

                        dialog.dismiss();
                        break;
                    case R.id.btnOther:
                        cuocVangLai.setTypeThanhToan(1);
                        showConfirmPayOnline(cuocVangLai, meterMoney, discount);
                        dialog.dismiss();
                        break;
                }
            }
        };

        Button btnPaySCC = (Button) dialog.findViewById(R.id.btnPaySCC);
        Button btnPayMoney = (Button) dialog.findViewById(R.id.btnPayMoney);
        Button btnOther = (Button) dialog.findViewById(R.id.btnOther);
        btnPaySCC.setOnClickListener(onClickListener);
        btnPayMoney.setOnClickListener(onClickListener);
        btnOther.setOnClickListener(onClickListener);


        dialog.show();

    }

    private void showComfirmMoneyMeter() {
        // A trip already marked paid is refused with a toast, unless IsSongSong is set.
        if (getApp().isThanhToanThanhCong.getValue() && !getApp().IsSongSong.getValue()) {
            Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán!", Toast.LENGTH_LONG).show();
            return;
        }
        if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
            // is_km turns the dialog into a kilometre entry. It is true only when the customer has
            // a non-zero route price table id and that table is present; with no customer it stays
            // false and id stays 0.
            boolean is_km = false;
            int id = 0;
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                id = getApp().getRootTaxiModel().getThongTinKhachHang().getId();
                is_km = getApp().getRootTaxiModel().getThongTinKhachHang().getIdBangGiaTuyen() != 0 && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen() != null;
            }
            // Without meter data no dialog is built and nothing is saved.
            ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            if (thongTinDongHo != null) {
                dialogComfirmMoneyMeter = new Dialog(getContext());
                // The no-title feature has to be requested before setContentView, or Android
                // throws.
                dialogComfirmMoneyMeter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogComfirmMoneyMeter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogComfirmMoneyMeter.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialogComfirmMoneyMeter.setCancelable(false);
                dialogComfirmMoneyMeter.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                View layout = LayoutInflater.from(getContext()).inflate(R.layout.confirm_money_meter_dialog, null);

                dialogComfirmMoneyMeter.setContentView(layout);

                AutoFitEditText txtMoney = (AutoFitEditText) dialogComfirmMoneyMeter.findViewById(R.id.txt_money_detail);

                if (is_km) {
                    TextView t = dialogComfirmMoneyMeter.findViewById(R.id.text);
                    t.setText("Km ĐỒNG HỒ");
                    TextView u = dialogComfirmMoneyMeter.findViewById(R.id.txtDonVi);
                    u.setText("Km");
                    // getDistance() is divided by 1000 for display in km, e.g. 12500 becomes 12.5.
                    txtMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000d));
                    TextView txtComment = dialogComfirmMoneyMeter.findViewById(R.id.txtComment);
                    txtComment.setText("- Vui lòng kiểm tra chính xác km cần thanh toán với km hiển thị trên đồng hồ nếu sai vui lòng chỉnh sửa lại");
                } else {
                    TextView t = dialogComfirmMoneyMeter.findViewById(R.id.text);
                    t.setText("Tiền đồng hồ");
                    TextView u = dialogComfirmMoneyMeter.findViewById(R.id.txtDonVi);
                    u.setText("VND");
                    txtMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                    TextView txtComment = dialogComfirmMoneyMeter.findViewById(R.id.txtComment);
                    txtComment.setText("- Vui lòng kiểm tra chính xác số tiền cần thanh toán với tiền hiển thị trên đồng hồ nếu sai vui lòng chỉnh sửa lại");
                }

                TextView txt_time_now = (TextView) dialogComfirmMoneyMeter.findViewById(R.id.txt_time_now);
                txt_time_now.setText(UtilView.getCurentTimeInfo2());
                txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener() {
                    @Override
                    public void onTextChanged(double number, boolean isJustFormat) {

                    }
                }));
                ImageButton btnClose = dialogComfirmMoneyMeter.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogComfirmMoneyMeter.dismiss();
                    }
                });
                // The listener below captures this copy because id is reassigned above and so
                // cannot be captured itself.
                int finalIdCuoc = id;
                Button btnConfirm = (Button) dialogComfirmMoneyMeter.findViewById(R.id.btn_confirm_pay_online);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                        df.applyPattern("#,###.##");
                        df.setDecimalSeparatorAlwaysShown(true);
                        // Grouping commas are stripped before parsing with US symbols, e.g.
                        // "125,000.5" becomes "125000.5" and then 125000.5.
                        String formatted = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                        try {
                            double m = df.parse(formatted).doubleValue();
                            getApp().saveHashMapMoneyWithIdCuoc(finalIdCuoc, m);
                            getApp().saveHashMapDistanceWithIdCuoc(finalIdCuoc, m);
                            moneyFinal = m;
                            // The distance comes from the meter, not from the edited text, even in
                            // km mode.
                            distanceFinal = thongTinDongHo.getDistance();

                            Intent l = new Intent(getActivity(), KetThucCuocActivity.class);
                            getActivity().startActivity(l);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dialogComfirmMoneyMeter.dismiss();
                    }
                });
                // The dialog is shown when the config flag is true, or when neither isKDV nor
                // IsSongSong holds. If the config or its flag is null, the dialog is skipped and
                // the prefilled meter value is saved directly.
                if (getApp().getAppConfig() != null &&
                        getApp().getAppConfig().getHienThiDialogXacNhanTienTruocKhiThanhToan() != null &&
                        (getApp().getAppConfig().getHienThiDialogXacNhanTienTruocKhiThanhToan() || (!getApp().isKDV() && !getApp().IsSongSong.getValue()))) {
                    dialogComfirmMoneyMeter.show();
                } else {
                    // This path parses the text that was prefilled from the meter, so no user edit
                    // is involved. It leaves moneyFinal and distanceFinal unchanged.
                    DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                    df.applyPattern("#,###.##");
                    df.setDecimalSeparatorAlwaysShown(true);
                    String formatted = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    double m = thongTinDongHo.getDistance();

                    // On a parse failure nothing is saved and KetThucCuocActivity is not opened.
                    try {
                        double m1 = df.parse(formatted).doubleValue();
                        getApp().saveHashMapMoneyWithIdCuoc(id, m1);
                        getApp().saveHashMapDistanceWithIdCuoc(id, m);
                        Intent l = new Intent(getActivity(), KetThucCuocActivity.class);
                        getActivity().startActivity(l);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
