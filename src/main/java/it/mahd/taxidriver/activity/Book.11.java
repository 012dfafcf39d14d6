package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.binmobile.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.LocationByDistance;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.UpdateDistance;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.DistanceModel;
import it.mahd.taxidriver.util.GetDistanceandTimeAsyncTask;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that checks a trip's final distance and fare before opening KetThucCuocActivity, and
 * manages the card list built by addQRCardToView. distanceFinal and moneyFinal are static, so
 * every instance shares them and they keep the last trip's values until overwritten.
 */
public class Book extends Fragment
        implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {
    public static double distanceFinal = 0;
    public static double moneyFinal = 0;
    /**
     * Keyed by card id, so adding a card with an id already present replaces the entry rather than
     * counting it twice. The map is persisted after every change.
     */
    public HashMap<Integer, ResultSCCCardModel> listQRCode = new HashMap<>();
    int i = 0;
    private Dialog loadingTinhLai;

    /**
     * Adds one card row to parentview and records the card. When the cards' total reaches money,
     * the button and the dialog's error text are hidden. A null card is ignored, with no row added
     * and nothing saved.
     */
    private void addQRCardToView(final LinearLayout parentview, ResultSCCCardModel resultSCCCardModel, double money, Button button, Dialog dialog) {

        if (resultSCCCardModel == null) {
            return;
        }
        listQRCode.put(resultSCCCardModel.getId(), resultSCCCardModel);
        getApp().saveHashMapAddQRCard(listQRCode);
        // This only hides the views. Showing them again happens in the delete handler, when the
        // total drops below money.
        if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= money) {
            button.setVisibility(View.GONE);
            dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
        }
        LayoutInflater vi;
        vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.card_scc_item, null);
        TextView txtValueThe = (TextView) v.findViewById(R.id.txtValue);
        TextView txtExd = (TextView) v.findViewById(R.id.txtExd);
        ImageButton btndelete = (ImageButton) v.findViewById(R.id.delete_button);
        final TextView txtIdCode = (TextView) v.findViewById(R.id.txtIdCode);
        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v3) {
                Log.d("BookFragment", "nhan xoa view " + txtIdCode.getText().toString());
                // The row root is the delete button's grandparent, so changing the nesting in
                // card_scc_item breaks this removal.
                parentview.removeView((View) v3.getParent().getParent());
                // The key is read back from txtIdCode, which holds String.valueOf(getId()). That
                // text must stay a plain integer or Integer.valueOf throws.
                listQRCode.remove(Integer.valueOf(txtIdCode.getText().toString()));
                getApp().saveHashMapAddQRCard(listQRCode);
                Log.d("BookFragment", "nhan xoa view phan tu " + new ArrayList(listQRCode.values()).size());
                if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= money) {
                    button.setVisibility(View.GONE);
                    dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
                }
            }
        });
        ImageButton btnScanCode = (ImageButton) v.findViewById(R.id.btnScanCode);
        btnScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if (resultSCCCardModel != null) {
            txtValueThe.setText(UtilView.getFormatNumble().format(resultSCCCardModel.getMoney()));
            txtExd.setText(UtilView.StringDateToTring2(resultSCCCardModel.getLimit()));
            txtIdCode.setText(String.valueOf(resultSCCCardModel.getId()));
            TextView txtId = (TextView) v.findViewById(R.id.txtCodeId);
            txtId.setText("Id: " + resultSCCCardModel.getCode());
        }
        // Appended at the end so rows keep the order in which cards were added.
        parentview.addView(v, parentview.getChildCount());
    }

    /**
     * Entry point for ending a trip. It does nothing without a root model or customer info. Every
     * path that finishes, fails or navigates must dismiss loadingTinhLai, which is shown first.
     */
    private void checkKetthucCuoc() {
        if (getApp().getRootTaxiModel() != null) {
            final ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
            final ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            if (thongTinKhachHang != null) {
                {
                    loadingTinhLai.show();
                }

                // A meter reading of zero money and zero distance is treated as never started, so
                // it is seeded from the customer's estimate.
                if (thongTinDongHo.getMoney() == 0 && thongTinDongHo.getDistance() == 0) {
                    thongTinDongHo.setMoney(thongTinKhachHang.getMoney());
                    thongTinDongHo.setDistance(thongTinKhachHang.getDistance());
                }
                distanceFinal = thongTinKhachHang.getDistance();
                moneyFinal = thongTinKhachHang.getMoney();
                // The estimate is saved per trip id before any recalculation. If recalculation is
                // skipped or fails, KetThucCuocActivity still finds these values.
                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(), distanceFinal);

                float khoangcachKetthucCuoc = getApp().getConfigServer().getKhoangcachtrakhach();
                // Fallback used when the trip has no end point. With a positive threshold this
                // large value always counts as far from the drop-off and forces a recalculation.
                float distance = 1000000;
                if (thongTinKhachHang.getEnd() != null)
                    distance = Util.getDistanceTo(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
                            getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), thongTinKhachHang.getEnd().getLat(),
                            thongTinKhachHang.getEnd().getLng());
                // Parsed as (far from drop-off with a positive threshold) OR zero fare OR zero
                // distance. A threshold of 0 or below turns off only the distance test.
                if (distance > khoangcachKetthucCuoc && khoangcachKetthucCuoc > 0 || moneyFinal == 0
                        || distanceFinal == 0) {
                    String typeCalculatePriceAgen = DDApplication.getInstance().getAppConfig()
                            .getCachTinhLaiGiaTienKhiKetThucCuoc();
                    // A missing, empty or literal "null" setting falls back to Google
                    // recalculation.
                    if (typeCalculatePriceAgen == null || typeCalculatePriceAgen.isEmpty()
                            || typeCalculatePriceAgen.equals("null")) {
                        typeCalculatePriceAgen = "google";
                    }

                    if (typeCalculatePriceAgen.equals("google")) {
                        Toast.makeText(getActivity(), "Đang tính lại quãng đường theo Google Map", Toast.LENGTH_LONG)
                                .show();
                        // Measures from the pickup location to the taxi's current position, not
                        // from the planned end point.
                        GetDistanceandTimeAsyncTask getDistanceandTimeAsyncTask = new GetDistanceandTimeAsyncTask(
                                getApp(), String.valueOf(thongTinKhachHang.getLocation().getLat()),
                                String.valueOf(thongTinKhachHang.getLocation().getLng()),
                                String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLat()),
                                String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLng()));

                        getDistanceandTimeAsyncTask
                                .setOnComplectedListener(new GetDistanceandTimeAsyncTask.IGetDistanceAsyncTask() {
                                    @Override
                                    public void onComplected(DistanceModel distanceModel) {
                                        if (distanceModel != null) {
                                            // Type 2 means Google could not give a distance. The
                                            // driver is warned and the trip still ends with the
                                            // saved estimate.
                                            if (distanceModel.getType() == 2) {
                                                if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                                                    loadingTinhLai.dismiss();
                                                }
                                                UtilView.showDialogWithContent(getActivity(), "Thông báo",
                                                        "Không thể tính lại quãng đường đã đi theo Google Map vui lòng liên hệ tổng đài để được hướng dẫn.");
                                                startActivityKetthuc();
                                            } else {
                                                handlerRealDistance(distanceModel.getDistance(), thongTinKhachHang);
                                            }
                                        } else {
                                            if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                                                loadingTinhLai.dismiss();
                                            }
                                            UtilView.showDialogWithContent(getActivity(), "Thông báo",
                                                    "Xảy ra lỗi trong quá trình lấy giá vui lòng thử lại sau");
                                            startActivityKetthuc();
                                        }
                                    }
                                });
                        getDistanceandTimeAsyncTask.getDistance("");
                    } else if (typeCalculatePriceAgen.equals("step_by_step")) {
                        Toast.makeText(getActivity(), "Đang tính lại quãng đường theo đường đi thực tế",
                                Toast.LENGTH_LONG).show();
                        LocationByDistance locationByDistance = getApp()
                                .getHashMapCalcuDistanceWithIdCuoc(thongTinKhachHang.getId());
                        // The stored distance is rounded to whole units. For example, 1534.6
                        // becomes 1535.
                        if (locationByDistance != null) {
                            int distanceKetThucCuoc = (int) Math.round(locationByDistance.getDistace());
                            handlerRealDistance(distanceKetThucCuoc, thongTinKhachHang);
                        } else {
                            UtilView.showDialogWithContent(getActivity(), "Thông báo",
                                    "Chưa có dữ liệu về quãng đường đã đi vui lòng thử lại sau ít phút");
                            if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                                loadingTinhLai.dismiss();
                            }

                        }

                    }

                } else {
                    startActivityKetthuc();
                }

            }

        }
    }

    /**
     * Opens the end-trip screen using whatever values are currently saved for the trip, then
     * closes the loading dialog.
     */
    private void startActivityKetthuc() {
        Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
        getActivity().startActivity(intent);
        if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
            loadingTinhLai.dismiss();
        }
    }

    /**
     * Reprices the trip from a measured distance. The server is asked for a new fare only when
     * that distance exceeds the customer's estimate. Otherwise a price is fetched only when the
     * fare is still 0 and a distance is known.
     */
    private void handlerRealDistance(final int distance, final ThongTinKhachHang thongTinKhachHang) {

        if (Double.valueOf(distance) > thongTinKhachHang.getDistance()) {
            UpdateDistance updateDistance = new UpdateDistance(String.valueOf(distance),
                    thongTinKhachHang.getLocation().getLat(), thongTinKhachHang.getLocation().getLng(),
                    getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
                    getApp().getRootTaxiModel().getThongTinDinhVi().getLng
                            ());
            String s = new Gson().toJson(updateDistance);
            HttpParamsList params = new HttpParamsList();
            params.put("token", getApp().Token.getValue());
            HttpParamsList exparams = new HttpParamsList();
            // Only the part of the model setting before the first "_" is sent, so "abc_def" is
            // sent as "abc". A setting made only of underscores splits into no parts and sends "".
            String[] temps = getApp().getSetting().getModel().split("_");
            exparams.put("model", temps.length > 0 ? temps[0] : "");
            exparams.put("idCuoc", thongTinKhachHang.getId());
            RequestServer r = new RequestServer(0, params, s, exparams, new RequestServer.ResultServerInterface() {
                @Override
                public void OnResultListener(String result) {
                    if (result != null) {
                        Log.d("book", "thong tin tinh lai tien " + result);

                        UpdatePrice price = new Gson().fromJson(result, UpdatePrice.class);
                        // Both statics are updated before the driver confirms. Declining leaves
                        // them changed in memory, but the values saved for the trip stay as they
                        // were.
                        distanceFinal = Double.valueOf(distance);
                        // Null or 0 both mean the server has no price for this model and seat
                        // count, and the fare is not replaced.
                        if (Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp().getSetting().getSocho
                                ()) != null && Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp()
                                .getSetting().getSocho()) != 0) {
                            moneyFinal = Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp().getSetting
                                    ().getSocho());
                            // Distances are in metres and are shown rounded to whole km, so 12600
                            // is shown as 13 Km.
                            String mess = "Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( " +
                                    UtilView.getFormatNumble().format(Math.round((double) distanceFinal / 1000)) + " Km" +
                                    " so với " + UtilView.getFormatNumble().format(Math.round((double) thongTinKhachHang
                                    .getDistance() / 1000))
                                    + " Km), hệ thống sẽ tính lại cước phí";

                            UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", mess,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only a positive answer saves the new fare and
                                            // distance and opens the end-trip screen. Any other
                                            // answer just closes the dialog.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(),
                                                        distanceFinal);
                                                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);

                                                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    });
                            // Closed as soon as the confirm dialog is shown, whatever the driver
                            // later chooses.
                            if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                                loadingTinhLai.dismiss();
                            }
                        } else {
                            // Any button here opens the end-trip screen with the values saved
                            // earlier.
                            UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", "Không có giá của loại xe trên " +
                                    "tổng đài nên giá sẽ được lấy theo ước tính ban đầu!.Vui lòng gọi tổng đài để biết thêm " +
                                    "thông tin", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }

                    } else {
                        // With no server reply the driver stays on this screen, while the
                        // zero-fare branch below moves on anyway.
                        UtilView.showDialogWithContent(getActivity(), "Thông báo",
                                "Đã có lỗi xảy ra trong quá trình tính lại giá, vui lòng thử lại sau ít phút");
                        if (loadingTinhLai != null && loadingTinhLai.isShowing()) {
                            loadingTinhLai.dismiss();
                        }
                    }
                }
            });
            r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getPrice(getContext()));
        } else {
            // Reached when the measured distance is not above the estimate. The request is sent
            // with distanceFinal, the estimate saved in checkKetthucCuoc, because only the missing
            // fare needs pricing.
            if (moneyFinal == 0 && distanceFinal > 0) {
                UpdateDistance updateDistance = new UpdateDistance(String.valueOf(distanceFinal), thongTinKhachHang
                        .getLocation().getLat(), thongTinKhachHang
                        .getLocation().getLng(), getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp()
                        .getRootTaxiModel().getThongTinDinhVi().getLng());
                String s = new Gson().toJson(updateDistance);
                HttpParamsList params = new HttpParamsList();
                params.put("token", getApp().Token.getValue());
                HttpParamsList exparams = new HttpParamsList();
                String[] temps = getApp().getSetting().getModel().split("_");
                exparams.put("model", temps.length > 0 ? temps[0] : "");
                exparams.put("idCuoc", thongTinKhachHang.getId());
                RequestServer r = new RequestServer(0, params, s, exparams, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        if (result != null) {
                            Log.d("book", "thong tin tinh lai tien " + result);

                            UpdatePrice price = new Gson().fromJson(result, UpdatePrice.class);
                            distanceFinal = Double.valueOf(distance);
                            if (Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp().getSetting().getSocho
                                    ()) != null && Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp()
                                    .getSetting().getSocho()) != 0) {
                                moneyFinal = Util.getPricefromServer(price, getApp().getSetting().getModel(), getApp().getSetting
                                        ().getSocho());
                                String mess = "Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( " +

                                        UtilView.getFormatNumble().format(Math.round((double) distanceFinal / 1000)) + " Km" +
                                        " so với " + UtilView.getFormatNumble().format(Math.round((double) thongTinKhachHang
                                                .getDistance() / 1000))
                                        + " Km), hệ thống sẽ tính lại cước phí";

                                // Unlike the branch above, no confirm is asked. The fetched fare
                                // is saved and the end-trip screen opens at once.
                                if (loadingTinhLai.isShowing()) {
                                    loadingTinhLai.dismiss();
                                }
                                getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(),
                                        distanceFinal);
                                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                getActivity().startActivity(intent);

                            } else {
                                UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", "Không có giá của loại xe " +
                                                "trên " +
                                                "tổng đài nên giá sẽ được lấy theo ước tính ban đầu!.Vui lòng gọi tổng đài để " +
                                                "biết thêm " +
                                                "thông tin", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                                getActivity().startActivity(intent);
                                            }
                                        }

                                );
                            }

                        } else {
                            // If the price request fails, the trip still ends with a fare of 0.
                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                            getActivity().startActivity(intent);
                            if (loadingTinhLai.isShowing()) {
                                loadingTinhLai.dismiss();
                            }
                        }
                    }
                });
                r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getPrice(getContext()));
            } else {
                // The estimate already has a fare and a distance, so the trip ends without
                // contacting the server.
                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                getActivity().startActivity(intent);
                if (loadingTinhLai.isShowing()) {
                    loadingTinhLai.dismiss();
                }
            }

        }
    }

}
