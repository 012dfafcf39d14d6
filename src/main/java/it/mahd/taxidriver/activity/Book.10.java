package it.mahd.taxidriver.activity;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.binmobile.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.PayQRCodeModel;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.RootRespModel;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.AutoFitEditText;
import it.mahd.taxidriver.util.widget.PinEntryEditText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {

    /**
     * Set to true only from the dialog's show listener, and reset to false whenever a close or a
     * successful payment dismisses the dialog.
     */
    public boolean isShowDialogPayOnline = false;

    public double moneyDialogPayOnline;
    public double discountDialogPayOnline;
    public int idCuocDialogPayOnline;

    /**
     * Cards chosen for the current payment, keyed by card id, so the same card cannot be added
     * twice.
     */
    public HashMap<Integer,ResultSCCCardModel> listQRCode = new HashMap<>();
    private LinearLayout llDetailTuyen;
    public Dialog dialogPayOnline;
    public int typeThanhToan;
    /**
     * Remaining milliseconds of the countdown, updated on every tick and set to 0 when it
     * finishes.
     */
    public long timeoutDialogPayOnline;
    int i = 0;

    /**
     * Builds and shows the payment dialog for trip idCuoc. type 0 pays with a transaction ID and
     * code, and type 2 pays with scanned cards. timeout is the countdown length in milliseconds.
     * It also resets the card list and replaces the shared scanner callback, so calling it again
     * abandons the state of the previous dialog.
     */
    public void showPayOnline(double totalMoney, double discountDialogPayOnline, int idCuoc, long timeout,boolean isAddCard,int type,
                              CuocVangLai cuocVangLai,ResultSCCCardModel resultSCCCardModel) {
        dialogPayOnline = new Dialog(getContext());

        // A one-element array so the anonymous text listener can write to it, because captured
        // locals must be effectively final.
        final double[] value1 = {0};

        moneyDialogPayOnline = totalMoney;
        this.discountDialogPayOnline = discountDialogPayOnline;
        idCuocDialogPayOnline = idCuoc;

        typeThanhToan = type;
        // Cleared here so cards from an earlier dialog do not count toward this payment's total.
        listQRCode.clear();

        // The payment info is saved only when isAddCard is true. The close and success paths later
        // clear it by saving null.
        if (isAddCard){
            getApp().savePayOnlineInfo(new PayOnlineModel(true, totalMoney,discountDialogPayOnline, idCuoc, Util.getCurentTimeÌnfo(),type));
        }

        dialogPayOnline.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPayOnline.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        dialogPayOnline.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialogPayOnline.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Back and outside touches cannot close the dialog, so it ends only through the close
        // button or a successful payment.
        dialogPayOnline.setCancelable(false);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.pay_online_dialog, null);
        dialogPayOnline.setContentView(dialogView);

        AutoFitEditText txt_money_detail = dialogPayOnline.findViewById(R.id.txt_money_detail);
        txt_money_detail.setText(UtilView.getFormatNumble().format(totalMoney));

        TextView txt_time_now = dialogPayOnline.findViewById(R.id.txt_time_now);
        txt_time_now.setText(UtilView.getCurentTimeInfo2());

        // The amount is shown but cannot be edited. The watcher is attached after setText, so the
        // initial amount never reaches value1, which stays 0 until the text changes again.
        txt_money_detail.setEnabled(false);
        txt_money_detail.addTextChangedListener(
                new NumberTextWatcherNew(txt_money_detail, new NumberTextWatcherNew.EditTextListener() {
                    @Override
                    public void onTextChanged(double value, boolean statusMinus) {
                        value1[0] = value;
                    }
                })
        );

        PinEntryEditText txt_pin_entry = dialogPayOnline.findViewById(R.id.txt_pin_entry);
        TextView txtTimeout = dialogPayOnline.findViewById(R.id.txtTimeout);
        EditText txt_id_giaodich = dialogPayOnline.findViewById(R.id.txt_id_giaodich);
        Button btn_pay_online = dialogPayOnline.findViewById(R.id.btn_pay_online);

        Button btnEdit = dialogPayOnline.findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.GONE);

        ImageButton btnClose = dialogPayOnline.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the code payment (type 0) asks for confirmation first. The card
                // payment (type 2) closes at once and also clears the stored card map. For any
                // other type the close button does nothing.
                if (typeThanhToan == 0){
                    UtilView.showDialogComfirm(getActivity(), "Thông báo", "Thanh toán bị hủy sẽ không thể thanh toán lại bạn phải trả tiền mặt, bạn xác nhận hủy thanh toán ?", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {

                                case DialogInterface.BUTTON_POSITIVE:
                                    dialogPayOnline.dismiss();
                                    isShowDialogPayOnline=false;
                                    getApp().savePayOnlineInfo(null);
                                    break;
                            }
                        }
                    });
                } else if (typeThanhToan == 2) {
                    dialogPayOnline.dismiss();
                    isShowDialogPayOnline=false;
                    getApp().saveHashMapAddQRCard(null);
                    getApp().savePayOnlineInfo(null);
                }
            }
        });

        ImageButton btnScanCode = dialogPayOnline.findViewById(R.id.btnScanCode);
        btnScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recordScreen = new Intent(getActivity(), FullScannerActivity.class);
                // Always passes 0 as the payment type, whichever mode the dialog is in.
                recordScreen.putExtra("TypeThanhToan", 0);
                Bundle recordScreenBundle = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.animation, R.anim.animation2).toBundle();
                startActivityForResult(recordScreen, 0, recordScreenBundle);
            }
        });

        // This is a static callback, so it is replaced each time this method runs. The latest
        // dialog's idCuoc is the one sent with the scanned code.
        FullScannerActivity.callBack = new FullScannerActivity.CallBack() {
            @Override
            public void onResult(QRCodeModel qrCodeModel) {
                if (qrCodeModel!=null){
                    if (qrCodeModel!=null) {
                        try {
                            if (!qrCodeModel.getId().isEmpty()) {
                                if (!qrCodeModel.getCode().isEmpty()) {
                                    final Dialog dialogLoading = UtilView.getDialogLoadingDot(getActivity());
                                    dialogLoading.show();

                                    HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());
                                    final HttpParamsList params = new HttpParamsList();
                                    params.put("idGiaoDich", qrCodeModel.getId());
                                    params.put("code", qrCodeModel.getCode());
                                    params.put("cuocId", idCuoc);

                                    new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
                                        @Override
                                        public void OnResultListener(String result) {
                                            if (dialogLoading != null && dialogLoading.isShowing()) {
                                                dialogLoading.dismiss();
                                            }
                                            if (result != null) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    // Only a present status equal to 1 counts as
                                                    // success. A missing status, or any other value,
                                                    // shows the server message as a failure.
                                                    if (!jsonObject.isNull("status") && jsonObject.getInt("status") == 1) {
                                                        getApp().isThanhToanThanhCong.setValue(true);
                                                        UtilView.showDialogState(getActivity(), true, jsonObject.getString("message"));
                                                        dialogPayOnline.dismiss();
                                                        isShowDialogPayOnline=false;

                                                        getApp().savePayOnlineInfo(null);

                                                        // After success, a driver where isKDV() is false
                                                        // posts the command over EventBus only when
                                                        // IsSongSong is set. Otherwise a server command is
                                                        // pushed and a loading dialog is shown. The same
                                                        // branch appears in all three success paths.
                                                        if (!getApp().isKDV()){
                                                            if (getApp().IsSongSong.getValue()) {
                                                                Command command = new Command();
                                                                command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                                EventBus.getDefault().post(command);
                                                            }
                                                        }else {
                                                            pushServerCommand(106);
                                                            showDialogLoading();
                                                        }
                                                    } else {
                                                        UtilView.showDialogState(getActivity(), false, jsonObject.getString("message"));
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            } else {
                                                UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công");
                                            }
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.xacThucThanhToan(getActivity()));
                                } else {
                                    Toast.makeText(getActivity(), "Vui lòng nhập đầy đủ ID giao dịch và mã thanh toán", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getActivity(), "Chưa có thông tin số tiền vui lòng thử lại", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onResult(QRCodeCardModel qrCodeModel) {

            }
        };


        // Asks for the payment code to be sent again for this trip. Both status branches show the
        // server message, and a null result shows nothing.
        Button btnResend = dialogPayOnline.findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());
                final HttpParamsList params = new HttpParamsList();
                params.put("idCuoc",idCuoc);

                new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        if (result!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("status") && jsonObject.getInt("status") == 1) {
                                    Toast.makeText(getActivity(),jsonObject.getString("message"),  Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(getActivity(),jsonObject.getString("message"),  Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.resendPayCode(getActivity()));
            }
        });


        LinearLayout llDetailTuyen = (LinearLayout) dialogPayOnline.findViewById(R.id.llDetailTuyen);
        LayoutInflater inflater = null;
        if (llDetailTuyen != null) {
            llDetailTuyen.removeAllViews();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        View item = null;

        List<DetailTuyenModel> detailTuyenModels = new ArrayList<>();

        // totalMoney is the amount after the discount, so the fare row adds the discount back. For
        // example, a total of 90,000 with a discount of 10,000 shows 100,000đ, then - 10,000đ,
        // then 90,000đ.
        detailTuyenModels.add(new DetailTuyenModel("Tiền cước", "",UtilView.getFormatNumble().format(totalMoney + discountDialogPayOnline) +"đ" ));
        detailTuyenModels.add(new DetailTuyenModel("Khuyến mãi", "",  "- "+UtilView.getFormatNumble().format(discountDialogPayOnline) +"đ" ));
        detailTuyenModels.add(new DetailTuyenModel("Thanh toán", "", UtilView.getFormatNumble().format(totalMoney) +"đ" ));
        
        if (detailTuyenModels.size() > 0) {
            for (DetailTuyenModel viewTextModel : detailTuyenModels) {
                item = inflater.inflate(R.layout.show_detail_tuyen_item, null);
                TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
                TextView txtValue = (TextView) item.findViewById(R.id.txtValue);
                TextView txtTotal = (TextView) item.findViewById(R.id.txtTotal);

                txtTitle.setText(viewTextModel.getValue1());
                txtValue.setText(viewTextModel.getValue2());

                txtTotal.setText(viewTextModel.getValue3());
                llDetailTuyen.addView(item);
            }
        }
        // The details start hidden. The visibility check just below therefore always sets the "+
        // Chi tiết" label at first.
        llDetailTuyen.setVisibility(View.GONE);

        Button btnShowDetail = dialogPayOnline.findViewById(R.id.btnDetail);

        if (llDetailTuyen.getVisibility() == View.VISIBLE) {
             btnShowDetail.setText("- Ẩn chi tiết");
        } else {
            btnShowDetail.setText("+ Chi tiết");
        }

        btnShowDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (llDetailTuyen.getVisibility() == View.GONE) {
                    btnShowDetail.setText("- Ẩn chi tiết");
                    llDetailTuyen.setVisibility(View.VISIBLE);
                } else {
                    btnShowDetail.setText("+ Chi tiết");
                    llDetailTuyen.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout parentLinearLayout = (LinearLayout) dialogPayOnline.findViewById(R.id.parent_linear_layout);
        Button btnAddCard = dialogPayOnline.findViewById(R.id.btnAddCard);
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.scanQRCard(getActivity(), getApp(), new Util.CallbackScanQRCard() {
                    @Override
                    public void onResult(ResultSCCCardModel cardModel) {
                        if (cardModel!=null){
                            // A card whose id is already in listQRCode is rejected with a notice
                            // instead of being added again.
                            if (listQRCode.get(cardModel.getId()) == null) {
                                addQRCardToView(parentLinearLayout, cardModel,totalMoney,btnAddCard,dialogPayOnline);
                                // Payment is enabled only while the chosen cards together cover
                                // the total. For example, cards of 50,000 and 30,000 against
                                // 90,000 keep the button disabled and the error text visible.
                                if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= totalMoney){
                                    btn_pay_online.setEnabled(true);
                                    TextView textView = dialogPayOnline.findViewById(R.id.txtError);
                                    textView.setVisibility(View.GONE);
                                }else {
                                    btn_pay_online.setEnabled(false);
                                    TextView textView = dialogPayOnline.findViewById(R.id.txtError);
                                    textView.setVisibility(View.VISIBLE);
                                }

                            }else {
                                UtilView.showDialogComfirmNotCancel(getActivity(), "Thông báo", "Thẻ đã được chọn vui lòng chọn thẻ khác", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        // Card mode hides the code-entry section and preloads cards, either the single card passed
        // in or, when that is null, every card in the stored map. Code mode hides the card section
        // and offers resend.
        if (type == 2){
            dialogPayOnline.findViewById(R.id.llPayOnline).setVisibility(View.GONE);
            if (resultSCCCardModel!=null){
                addQRCardToView(parentLinearLayout, resultSCCCardModel,totalMoney,btnAddCard,dialogPayOnline);
            }else {
                HashMap<Integer,ResultSCCCardModel> cardModels = getApp().getHashMapAddQRCard();
                if (cardModels!=null && new ArrayList<>(cardModels.values()).size()>0){
                    for (ResultSCCCardModel cardModel : new ArrayList<>(cardModels.values())) {
                        addQRCardToView(parentLinearLayout, cardModel,totalMoney,btnAddCard,dialogPayOnline);
                    }
                }
            }

            btnResend.setVisibility(View.GONE);
        }else {
            dialogPayOnline.findViewById(R.id.llPayCard).setVisibility(View.GONE);
            btnResend.setVisibility(View.VISIBLE);
        }

        // Ticks every 100 ms. toSeconds truncates, so 1 is added to the shown value: 4,950 ms
        // shows 5, and the last sub-second stretch shows 1 instead of 0.
        long minue = timeout;
            new CountDownTimer(minue, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                    timeoutDialogPayOnline = millisUntilFinished;

                    // Format the time remaining
                    String formattedTime = String.format(Locale.getDefault(), "%s (%d)", "Thời gian tồn tại giao dịch",TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)+1);

                    // Update TextView with the remaining time
                    txtTimeout.setText(formattedTime);
                }

                @Override
                public void onFinish() {
                    txtTimeout.setText("Giao dịch hết hạn");
                    timeoutDialogPayOnline = 0;

                }
            }.start();

        // The flag becomes true only once the dialog is actually on screen, not when it is built.
        dialogPayOnline.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShowDialogPayOnline = true;
            }
        });

        // The pay handler is chosen once, from the type at build time. A type other than 0 or 2
        // leaves the pay button without a handler.
        if (this.typeThanhToan == 0){
            btn_pay_online.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!txt_money_detail.getText().toString().isEmpty()){
                        // Both the code and the transaction ID must be non-empty before any
                        // request is sent. An empty amount gets its own message instead.
                        if (!txt_pin_entry.getText().toString().isEmpty() && !txt_id_giaodich.getText().toString().isEmpty()){
                            final Dialog dialogLoading = UtilView.getDialogLoadingDot(getActivity());
                            dialogLoading.show();

                            HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());
                            final HttpParamsList params = new HttpParamsList();
                            params.put("idGiaoDich", txt_id_giaodich.getText().toString());
                            params.put("code", txt_pin_entry.getText().toString());
                            params.put("cuocId", idCuoc);

                            new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
                                @Override
                                public void OnResultListener(String result) {
                                    if (dialogLoading != null && dialogLoading.isShowing()) {
                                        dialogLoading.dismiss();
                                    }
                                    if (result != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (!jsonObject.isNull("status") && jsonObject.getInt("status") == 1) {
                                                getApp().isThanhToanThanhCong.setValue(true);
                                                UtilView.showDialogState(getActivity(), true, jsonObject.getString("message"));
                                                dialogPayOnline.dismiss();
                                                isShowDialogPayOnline=false;

                                                getApp().savePayOnlineInfo(null);

                                                if (!getApp().isKDV()){
                                                    if (getApp().IsSongSong.getValue()) {
                                                        Command command = new Command();
                                                        command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                        EventBus.getDefault().post(command);
                                                    }
                                                }else {
                                                    pushServerCommand(106);
                                                    showDialogLoading();
                                                }
                                            } else {
                                                UtilView.showDialogState(getActivity(), false, jsonObject.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công");
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.xacThucThanhToan(getActivity()));
                        }else {
                            Toast.makeText(getActivity(), "Vui lòng nhập đầy đủ ID giao dịch và mã thanh toán", Toast.LENGTH_LONG).show();
                        }

                    }else {
                        Toast.makeText(getActivity(), "Chưa có thông tin số tiền vui lòng thử lại", Toast.LENGTH_LONG).show();
                    }


                }
            });
        } else if (this.typeThanhToan == 2) {
            btn_pay_online.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The total is checked again at click time, since cards may have been added
                    // after the button was enabled. Nothing happens if the cards fall short, or if
                    // cuocVangLai is null.
                    if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= totalMoney){
                        ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                        if (cuocVangLai!=null) {
                            final Dialog dialogLoading = UtilView.getDialogLoadingDot(getActivity());
                            dialogLoading.show();

                            PayQRCodeModel payQRCodeModel = new PayQRCodeModel(cuocVangLai);
                            // The contract flag defaults to false. If cuocVangLai is not a
                            // CuocVangLaiVer2, the cast throws, the exception is caught, and the
                            // flag plus the actual money and km fields keep their defaults.
                            payQRCodeModel.setCuocHopDong(false);
                            try {
                                payQRCodeModel.setCuocHopDong(((CuocVangLaiVer2) cuocVangLai).getCuocHopDong());
                                payQRCodeModel.setTienThucTe(((CuocVangLaiVer2) cuocVangLai).getTienThucTe());
                                payQRCodeModel.setKmThucTe(((CuocVangLaiVer2) cuocVangLai).getKmThucTe());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // With no customer info, the trip id is sent as 0 and the promo code
                            // as an empty string.
                            if (thongTinKhachHang != null) {
                                payQRCodeModel.setCuocId(thongTinKhachHang.getId());
                                payQRCodeModel.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());
                            } else {
                                payQRCodeModel.setCuocId(0);
                                payQRCodeModel.setMaKhuyenMai("");
                            }
                            payQRCodeModel.setSdtKhachHang(cuocVangLai.getSdtKhachHang());
                            // Every card in listQRCode goes into the request, in the map's
                            // iteration order.
                            payQRCodeModel.setQrCode(Util.toQRCodeString(new ArrayList<>(listQRCode.values())));

                            HttpParamsList headers = new HttpParamsList().put("token", getApp().Token.getValue());

                            // Unlike the code-payment requests, this one uses execute(), so it
                            // runs on AsyncTask's default serial executor rather than the thread
                            // pool.
                            new RequestServer(0, headers, new Gson().toJson(payQRCodeModel), null, new RequestServer.ResultServerInterface() {
                                @Override
                                public void OnResultListener(String result) {
                                    if (dialogLoading != null && dialogLoading.isShowing()) {
                                        dialogLoading.dismiss();
                                    }
                                    if (result != null) {
                                        RootRespModel rootRespModel = new Gson().fromJson(result, RootRespModel.class);
                                        // Success is status 1. Any other status shows the server
                                        // message and leaves the dialog and chosen cards as they
                                        // are.
                                        if (rootRespModel.getStatus() == 1) {

                                            getApp().isThanhToanThanhCong.setValue(true);
                                            UtilView.showDialogState(getActivity(), true, rootRespModel.getMessage());

                                            dialogPayOnline.dismiss();
                                            isShowDialogPayOnline=false;

                                            // The card path clears both the stored card map and
                                            // the saved payment info, while the code paths clear
                                            // only the payment info.
                                            getApp().saveHashMapAddQRCard(null);
                                            getApp().savePayOnlineInfo(null);

                                            if (!getApp().isKDV()) {
                                                if (getApp().IsSongSong.getValue()) {
                                                    Command command = new Command();
                                                    command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                    EventBus.getDefault().post(command);
                                                }
                                            } else {
                                                pushServerCommand(106);
                                                showDialogLoading();
                                            }

                                        } else {
                                            UtilView.showDialogState(getActivity(), false, rootRespModel.getMessage());

                                        }
                                    }
                                }
                            }).execute(Url.thanhToanQRCode(getActivity()));
                        }
                    }

                }
            });
        }


        // Sets the initial button state from the cards preloaded above, before the user adds any.
        // This runs only when cuocVangLai is present and is itself a card payment.
        if (cuocVangLai!=null){
            if (cuocVangLai.getTypeThanhToan() == 2){

                if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= totalMoney){
                    btn_pay_online.setEnabled(true);
                    TextView textView = dialogPayOnline.findViewById(R.id.txtError);
                    textView.setVisibility(View.GONE);
                }else {
                    btn_pay_online.setEnabled(false);
                    TextView textView = dialogPayOnline.findViewById(R.id.txtError);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }

        dialogPayOnline.show();

    }


}
