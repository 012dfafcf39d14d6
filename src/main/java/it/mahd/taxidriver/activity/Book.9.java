package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.binmobile.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.RespoCuocVangLai;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.UpdateTaxiMeterVer2;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.PhoneNumberTextWatcher;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.AutoFitEditText;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener
{
    private Dialog dialogLoading;
    private int width;
    private int height;
    private EditText txtMeterMoney;

    /**
     * Builds the payment-confirmation dialog for a trip. Payment type 0 goes through the server,
     * first creating the trip when it has no meter record, or else updating the meter. Type 2
     * needs a card scan, and type 1 requests a payment QR code. The discount is shown already
     * subtracted.
     */
    private void showConfirmPayOnline(final CuocVangLai cuocVangLais, final double numbers,final  int discount)
    {
        // A meter id that parses to 0 marks a trip with no meter record, which gets created on the
        // server at confirm time. Integer.valueOf throws NumberFormatException if the id is not
        // numeric.
        boolean cuocVangLai = (Integer.valueOf(cuocVangLais.getIdCuocDongHo()) == 0);

        // A trip already paid and tied to a meter record cannot be paid twice. KDV users may
        // instead end the trip by sending command 106; other users only see a toast.
        if (getApp().isThanhToanThanhCong.getValue() && !cuocVangLai ) {
            if (getApp().isKDV()){
                UtilView.showDialogComfirm(getActivity(), "Thông báo", "Cuốc xe đã được thanh toán không thể thanh toán lại, bạn có muốn kết thúc cuốc xe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            pushServerCommand(106);
                            showDialogLoading();
                        }
                    }
                });
            }
            else {
                Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán không thể thanh toán lại", Toast.LENGTH_LONG).show();
            }

            return;
        }
        // A one-element array so the anonymous listeners below can both read and replace it. It
        // holds the amount after discount, and the discount is added back whenever the gross
        // amount is sent. For example, soTien 120000 with discount 20000 gives 100000.
        final int[] tienmoi = {cuocVangLais.getSoTien()-discount};

        if (cuocVangLais.getMaKhuyenMai().isEmpty()) {
            ((CuocVangLaiVer2) cuocVangLais).getTienThucTe();
            getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua();
        }
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final WindowManager.LayoutParams lyparam = new WindowManager.LayoutParams();
        lyparam.copyFrom(dialog.getWindow().getAttributes());
        lyparam.width = width;
        lyparam.height = height;
        // The stored width and height replace the MATCH_PARENT size set above.
        dialog.getWindow().setAttributes(lyparam);
        // The dialog can be closed only through its own buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.confirm_pay_online_dialog, null));
        final AutoFitEditText txtMoney = (AutoFitEditText) dialog.findViewById(R.id.txt_money_detail);

        // The amount field starts locked and shows the net figure. Only the Edit button unlocks
        // it.
        txtMoney.setEnabled(false);
        long temp = cuocVangLais.getSoTien() - discount;
        txtMoney.setText(UtilView.getFormatNumble().format(temp));
        final TextView txt_time_now = (TextView) dialog.findViewById(R.id.txt_time_now);
        TextView txtMeterMoney = (TextView) dialog.findViewById(R.id.txtMeterMoney);
        String time = "-Tiền đồng hồ: " + UtilView.getFormatNumble().format(numbers) + " đ";
        txtMeterMoney.setText(time);
        txt_time_now.setText(UtilView.getCurentTimeInfo2());
        final EditText edtSDT = (EditText) dialog.findViewById(R.id.txt_sdt);
        edtSDT.addTextChangedListener(new PhoneNumberTextWatcher(edtSDT ));
        CheckBox isTuyen = dialog.findViewById(R.id.cb_tuyen);
        final  TextView txtComment = dialog.findViewById(R.id.txtComment);


        // Assumes every trip here is the Ver2 subtype. Any other subtype throws
        // ClassCastException.
        final CuocVangLaiVer2 cuocVangLai1 = (CuocVangLaiVer2) cuocVangLais;
        if (cuocVangLai1.getCuocHopDong() ){
            txtComment.setText("Đang chọn tuyến cố định khi thanh toán");
            txtComment.setVisibility(View.VISIBLE);
        }
        else {
            txtComment.setVisibility(View.GONE);
        }


        // The phone field is editable for a trip with no meter record and for types 1 and 2.
        // Otherwise removing the key listener makes it read-only while the text still shows.
        if (cuocVangLai || cuocVangLais.getTypeThanhToan() ==1 || cuocVangLais.getTypeThanhToan() ==2) {
            edtSDT.setEnabled (true);
            edtSDT.setText("");
        }
        else {
            edtSDT.setKeyListener(null);
        }



        // Overwrites the blank set above, so the field always starts with the stored customer
        // phone.
        edtSDT.setText(cuocVangLais.getSdtKhachHang());
        // TAO SU KIEN KHI CLICK

        final Button btnEdit = dialog.findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.VISIBLE);
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The button's own label holds the toggle state. Pressing it while it shows the
                // edit text unlocks the field. Pressing it again relocks only if the amount is
                // non-zero.
                if (btnEdit.getText().equals(getString(R.string.edit))) {
                    txtMoney.setEnabled(true);
                    txtMoney.setSelection( txtMoney.getText().toString().length());
                    btnEdit.setText("Xong");

                } else {

                    if (tienmoi[0] != 0) {
                        txtMoney.setEnabled(false);
                        btnEdit.setText(getString(R.string.edit));
                    }
                }
            }
        });

        isTuyen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtComment.setText("Đang chọn tuyến cố định khi thanh toán");
                    txtComment.setVisibility(View.VISIBLE);
                    // With a fixed route, the amount may be edited only when the actual fare is at
                    // least the server's minimum editable amount. Otherwise the button is disabled
                    // and drawn at half opacity.
                    btnEdit.setEnabled(cuocVangLai1.getTienThucTe()<getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua() ?  false : true );
                    btnEdit.setAlpha(cuocVangLai1.getTienThucTe()<getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua() ? 0.5f : 1f);


                }
                else {
                    // dong edit tien khi la cuoc ko theo hop dong
                    txtComment.setVisibility(View.GONE);
                    // Without a fixed route, editing is always off, though the button keeps full
                    // opacity.
                    btnEdit.setEnabled(false);
                    btnEdit.setAlpha(1f);

                }
            }
        });

        // The change listener fires only when this actually flips the state. If the box already
        // starts unchecked, Edit keeps the enabled state set before the listener was added.
        isTuyen.setChecked(false);

        final ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //Thiet lap nut thanh toan
        final Button buttonConfirm = dialog.findViewById(R.id.btn_confirm_pay_online);
        // Set when a server request starts, in a one-element array so the inner listeners can
        // write it.
        final boolean[] isProg = {false};
        buttonConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (cuocVangLais.getTypeThanhToan() == 0) {
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {
                        getApp().setShowThongBao(false);
                        if (cuocVangLai) {
                            // The length check counts the dots inserted by the phone watcher.
                            // Validation runs on the number with the dots removed.
                            if (edtSDT.getText().toString().length() >= 10) {
                                if (!Util.validatePhoneNumber(edtSDT.getText().toString().replace(".", ""))){
                                    UtilView.showDialogWithContent(getActivity(),"Thông báo","Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online", null);
                                    return;
                                }
                                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                                dialogLoaing.show();
                                isProg[0] = true;
                                final CuocVangLaiVer2 mcuoccantao = (CuocVangLaiVer2) cuocVangLais;
                                HttpParamsList paramsList = new HttpParamsList();
                                paramsList.put("token", getApp().Token.getValue());
                                cuocVangLais.setSdtKhachHang(edtSDT.getText().toString().replace(".", ""));
                                // The server receives the gross amount, net plus discount, with
                                // the chosen fixed-route flag.
                                cuocVangLais.setSoTien(tienmoi[0]+discount);
                                mcuoccantao.setCuocHopDong(isTuyen.isChecked());
                                RequestServer requestServer = new RequestServer(0, paramsList, new Gson().toJson(mcuoccantao), null, new RequestServer.ResultServerInterface()
                                {

                                    @Override
                                    public void OnResultListener(String s)
                                    {

                                        if (dialogLoaing != null && dialogLoaing.isShowing()) {
                                            dialogLoaing.dismiss();
                                        }
                                        if (s != null ){

                                            Gson gson = new Gson();
                                            RespoCuocVangLai respoCuocVangLai =gson.fromJson(s, RespoCuocVangLai.class);

                                            if (respoCuocVangLai != null) {
                                                if (  respoCuocVangLai.getStatus() == 1){
                                                    dialog.dismiss();
                                                    if( respoCuocVangLai.getThanhToanOnline()){
                                                        // The amount to pay is the server's total minus its
                                                        // own computed promotion. The timeout is configured
                                                        // in seconds and passed in ms. For example, 150000 -
                                                        // 30000 = 120000, and a timeout of 60 becomes 60000.
                                                        showPayOnline(respoCuocVangLai.getSoTien()-respoCuocVangLai.getSoTienKhuyenMaiDaTinh(),respoCuocVangLai.getSoTienKhuyenMaiDaTinh(),  respoCuocVangLai.getIdCuoc(), getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true,cuocVangLais.getTypeThanhToan(),null,null);
                                                        dialog.dismiss();
                                                    }
                                                    else {
                                                        UtilView.showDialogWithContent(getActivity(),"Thông báo",respoCuocVangLai.getMessage(), null);
                                                    }
                                                }
                                                else {
                                                    UtilView.showDialogWithContent(getActivity(),"Thông báo",respoCuocVangLai.getMessage(), null);
                                                }
                                            }
                                        }
                                    }
                                });
                                requestServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.taocuocvanglaiCotienthucte(getActivity()));



                            } else {
                                UtilView.showDialogWithContent(getActivity(),"Thông báo","Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online", null);
                            }
                        } else
                        {
                            try
                            {

                                 UpdateTaxiMeterVer2 updateTaxi;

                                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                                dialogLoaing.show();
                                isProg[0] = true;
                                JSONObject jsonObject = new JSONObject();
                                final CuocVangLaiVer2 mcuoccantaoss = (CuocVangLaiVer2) cuocVangLais;
                                // A fixed-route trip sends 0 as the meter amount and uses the
                                // agreed distance. Otherwise it sends the rounded gross amount and
                                // the actual km.
                                if (mcuoccantaoss.getCuocHopDong()){
                                    // neu la cuoc co dinh
                                    updateTaxi = new UpdateTaxiMeterVer2(0, 0, false, 0,  mcuoccantaoss.getTienThucTe(),mcuoccantaoss.getKhoangCach(), true);
                                }
                                else {
                                    updateTaxi = new UpdateTaxiMeterVer2(Math.round(tienmoi[0]+discount), 0, false, 0,  mcuoccantaoss.getTienThucTe(),mcuoccantaoss.getKmThucTe(), true);
                                }



                                HttpParamsList paramsList = new HttpParamsList();
                                paramsList.put("token", getApp().Token.getValue());


                                Gson gson = new Gson();

                                RequestServer request = new RequestServer(0, paramsList, gson.toJson(updateTaxi), null, new RequestServer.ResultServerInterface()
                                {
                                    @Override
                                    public void OnResultListener(String s)
                                    {
                                        if (dialogLoaing != null && dialogLoaing.isShowing()) {
                                            dialogLoaing.dismiss();
                                        }
                                        if (s != null )
                                        {
                                            Log.d("BookFragment", "ket qua  UpdateTaxiMeterVer2 = " + s);
                                            try {
                                                JSONObject json =  new JSONObject(s);
                                                // For this endpoint, status 2 means success, unlike
                                                // status 1 for trip creation.
                                                if (!json.isNull("status") && json.getInt("status") == 2) {
                                                    DecimalFormat currencyFormatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                                                    currencyFormatter.applyPattern("#,###.##");
                                                    currencyFormatter.setDecimalSeparatorAlwaysShown(true);
                                                    String numberAsString = txtMoney.getText().toString().replace(String.valueOf(currencyFormatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
                                                    Double result = 0.0d;
                                                    try{
                                                        currencyFormatter.parse(numberAsString);
                                                        result = currencyFormatter.parse(numberAsString).doubleValue();


                                                    }catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Passes the net amount and the discount separately,
                                                    // keyed by the meter id.
                                                    showPayOnline(tienmoi[0], discount, Integer.valueOf(cuocVangLais.getIdCuocDongHo()), getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true,cuocVangLais.getTypeThanhToan(),null,null);
                                                    dialog.dismiss();
                                                } else {
                                                    UtilView.showDialogWithContent(getActivity(),"Thông báo",json.getString("message"),null);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        else
                                        {
                                            UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công, vui lòng thử lại");

                                        }

                                    }
                                });
                                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getUpdatetaximeterVer2(getActivity()));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                else
                if (cuocVangLais.getTypeThanhToan() ==2){
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))){
                        // The payment continues only when the scan returns a card. A null result
                        // leaves the trip unchanged.
                        Util.scanQRCard(getActivity(), getApp(), new Util.CallbackScanQRCard() {
                            @Override
                            public void onResult( ResultSCCCardModel model) {
                                // Xu ly ket qua tra ve
                                if(model != null){
                                    cuocVangLais.setSoTien(tienmoi[0]+discount);
                                    String sdt = edtSDT.getText().toString().replace(".", "");
                                    cuocVangLais.setSdtKhachHang(sdt);
                                    showPayOnline(tienmoi[0], discount, Integer.valueOf(cuocVangLais.getIdCuocDongHo()), getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true,cuocVangLais.getTypeThanhToan(), cuocVangLais,model);
                                    dialog.dismiss();
                                }
                            }
                        });

                    }
                }
                else
                if (cuocVangLais.getTypeThanhToan() == 1)   {
                    //Thanh toan = viettelPay
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {
                        cuocVangLais.setSoTien(tienmoi[0]+discount);
                        String sdt = edtSDT.getText().toString().replace(".", "");
                        cuocVangLais.setSdtKhachHang(sdt);
                        // Stores the gross amount and phone on the trip before requesting the
                        // payment QR code.
                        getQRCodeViettelPay(cuocVangLais,tienmoi[0] + discount, discount);
                    }
                }
                // Runs on every path that does not return early, so the dialog closes even when
                // the phone-length check fails or a request is still pending. Only the
                // invalid-number return keeps it open.
                dialog.dismiss();
            }
        });
        //Thiet lap tien
        txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener()
        {
            @Override
            public void onTextChanged(double aDouble, boolean isChangeText)
            {
                // Keeps the typed amount, rounded, as the net value used by every payment path.
                // For example, 99999.6 becomes 100000. The long-to-int step wraps values above the
                // int range. A zero amount blocks confirmation.
                tienmoi[0] = Long.valueOf(Math.round(aDouble)).intValue();
                if (aDouble == 0) {
                    buttonConfirm.setEnabled(false);
                } else {
                    buttonConfirm.setEnabled(true);
                }
            }
        }));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    //-------------------------------------------------------------------load dialog-------------------------------------------------------------------------
    Handler handlerDismissDialog = new Handler();
    /**
     * A fallback that closes the loading dialog if no response dismisses it first.
     */
    Runnable runnableDismissDialog = new Runnable()
    {
        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing())
                dialogLoading.dismiss();
        }
    };

    private void updateTaxiMeter(JSONObject object)
    {
        // Only a 32-character token is sent. Any other length returns silently without touching
        // the loading dialog.
        if (getApp().Token.getValue().length() != 32) {
            return;
        }
        HttpParamsList paramList = new HttpParamsList();
        paramList.put("Accept", "application/json");
        paramList.put("token", getApp().Token.getValue());
        RequestServer request = new RequestServer(0, paramList, object.toString(), null, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String s) {
                if (dialogLoading != null && dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
                // The response has arrived, so the pending timed dismissal is cancelled.
                handlerDismissDialog.removeCallbacks(runnableDismissDialog);
                if (s != null) {
                    com.binmobile.util.Log.d("bluetoothLeService", "gia tri cua request " + s);
                    // Any non-null response, whatever its content, triggers command 106 with
                    // argument 2.
                    EventBus.getDefault().post(new ServiceCMDEvent(106, 2));
                }
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getUpdatetaximeter(getActivity()));
    }

    int i = 0;

}
