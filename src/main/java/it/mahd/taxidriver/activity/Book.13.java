package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.binmobile.network.util.HttpParamsList;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import it.mahd.taxidriver.Dialog.TabbedDialog;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.PayQRCodeModel;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.model.ResultViaRoute;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.ThongTinKhachHang2;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.ListAddressAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class Book extends Fragment implements LocationListener
        , OnMapReadyCallback
        , View.OnClickListener
        , DownLoadImage.DownloadImageListener {
    private Marker positionCarMarker1;
    private Marker positionCarMarker2;
    private Marker positionCustomer;
    private Marker positionDestination;
    private Polyline diemdenPolyline, diemdonPolyline;
    private EditText txtMeterMoney;
    private AutofitTextView txtNetMoney;
    private LinearLayout llDetailTuyen;
    private GoogleMap mMap;
    private boolean isUpdateInfoTuyen = true;
    private boolean isDirectionFinding = false;
    private LatLngBounds latlngBounds;
    private View view1;
    private List<Marker> listStopPoint = new ArrayList<>();
    private HashMap<Integer,Polyline> hashMapPolylineDiemDen = new HashMap<>();
    int i = 0;



    private void updateDetailTuyen(double kmThucTe, ThongTinKhachHang thongTinKhachHang){
        double tongTien = 0.0;
        String kmQuaTxt = "";
        String timeQuaTxt = "";
        String kmTimeQuaTxt = "";
        if(thongTinKhachHang == null || thongTinKhachHang.getBangGiaTuyen() != null){
            // When isConnectBT() holds, the meter field is disabled so the typed meter amount
            // cannot be edited while this route price is shown.
            if(getApp().getRootTaxiModel().isConnectBT()){
                if(txtMeterMoney != null){
                    txtMeterMoney.setEnabled(false);
                    isUpdateInfoTuyen = true;
                }
            }
            BangGiaTuyen bangGiaTuyen = thongTinKhachHang.getBangGiaTuyen();
            // Km qua tinh tien
            double kmQua = kmThucTe - bangGiaTuyen.getKmKhongChe() / 1000.0;
            if(kmQua<0){
                kmQua = 0;
            }
            // Tinh tien km qua
            double tienQuaKm = kmQua * bangGiaTuyen.getTienQuaKm();

            // Time total
            int timeQua = 0;
            // The time surcharge applies only when a pickup time is stored for this trip id. A
            // missing or empty value leaves timeQua at 0.
            String tbdkh = getApp().getHashMapTimeDonKhach(thongTinKhachHang.getId());
            if(tbdkh != null && !tbdkh.isEmpty()){
                String curentTime = UtilView.getCurentTimeInfoServer();
                // Both terms are integer-divided by 60 separately, so each is truncated before the
                // subtraction. For example, 130 and 60 give 2 - 1 = 1, not 70/60. A negative
                // result is clamped to 0 below.
                timeQua = UtilView.timeTripMin(tbdkh, curentTime)/60 - bangGiaTuyen.getThoiGianKhongChe1Chieu()/60;
                if(timeQua<0){
                    timeQua = 0;
                }
            }
            double tienQuaTG = timeQua * bangGiaTuyen.getTienQuaThoiGian();

            double tien1Chieu = bangGiaTuyen.getTien1Chieu();
            tongTien = tien1Chieu + tienQuaKm + tienQuaTG;

            double selectOffValue = 0;
            if(thongTinKhachHang != null && thongTinKhachHang.getIsselloff()){
                ArrayList<ConditionModel> arr = Util.filterConditionModel(thongTinKhachHang.getCondition(),getApp().getSetting().getModel(), getApp().getSetting().getSocho());
                if(arr != null && arr.size()>0){
                    // The first condition whose inclusive range [min, max] contains tongTien wins.
                    // If none matches, selectOffValue stays 0, and the row below is then omitted.
                    for(ConditionModel cond : arr){
                        if(tongTien >= cond.getMin() && tongTien <= cond.getMax()){
                            selectOffValue = cond.getValue();
                            break;
                        }
                    }
                    // The label is built from the raw value before a percent value becomes an
                    // amount. For example, 10% of tongTien 200000 gives a discount of 20000.
                    if(thongTinKhachHang.getIspercent()){
                        kmTimeQuaTxt = "- " + UtilView.getFormatNumble().format(selectOffValue) + "%";
                        selectOffValue = tongTien * selectOffValue/100;
                    }else{
                        kmTimeQuaTxt = "- " + UtilView.getFormatNumble().format(selectOffValue);
                    }
                }else{
                    // With no matching conditions, the discount comes from getMoneyselloff()
                    // instead, and the label always shows 0.
                    if(thongTinKhachHang.getIspercent()){
                        selectOffValue = tongTien * thongTinKhachHang.getMoneyselloff()/100;
                        kmTimeQuaTxt = "- " + UtilView.getFormatNumble().format(0.0) + "%";
                    }else{
                        selectOffValue = thongTinKhachHang.getMoneyselloff();
                        kmTimeQuaTxt = "- " + UtilView.getFormatNumble().format(0.0);
                    }
                }
            }

            // The discount may exceed the fare, so the net amount is floored at 0.
            double tongTienThucTe = tongTien - selectOffValue;
            if(tongTienThucTe<0){
                tongTienThucTe = 0.0;
            }
            txtNetMoney.setText(UtilView.getFormatNumble().format(tongTienThucTe));

            LayoutInflater inflater = null;
            if(llDetailTuyen != null) {
                llDetailTuyen.removeAllViews();
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Each label reads as quantity, then "×", then rate. The row total is the product
            // computed above.
            kmQuaTxt = UtilView.getFormatNumble1().format(kmQua) + "" + "\u00D7" + "" + UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaKm());
            timeQuaTxt = UtilView.getFormatNumble1().format(timeQua) + "" + "\u00D7" + "" + UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaThoiGian());
            List<DetailTuyenModel> arr = new ArrayList<>();
            arr.add(new DetailTuyenModel("Giá cả", UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu())
                    , UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu())));
            arr.add(new DetailTuyenModel("Tiền quá Km", kmQuaTxt, UtilView.getFormatNumble().format(tienQuaKm)));
            arr.add(new DetailTuyenModel("Tiền quá thời gian", timeQuaTxt, UtilView.getFormatNumble().format(tienQuaTG)));
            // The promotion row is added only for a positive discount, so a zero discount shows no
            // line.
            if(selectOffValue>0){
                arr.add(new DetailTuyenModel("Khuyến mãi", kmTimeQuaTxt,"- "+ UtilView.getFormatNumble().format(selectOffValue)));
            }
            arr.add(new DetailTuyenModel("Tổng cộng", "", UtilView.getFormatNumble().format(tongTienThucTe)));
            if(arr.size()>0){
                for(DetailTuyenModel model : arr){
                    View view = inflater.inflate(R.layout.show_detail_tuyen_item, null);
                    TextView txtTitle = (TextView) view.findViewById(R.id. txtTitle);
                    TextView txtValue = (TextView) view.findViewById(R.id. txtValue);
                    TextView txtTotal = (TextView) view.findViewById(R.id. txtTotal);

                    txtTitle.setText(model.getValue1());
                    txtValue.setText(model.getValue2());
                    txtTotal.setText(model.getValue3());
                    llDetailTuyen.addView(view);
                }
            }
        }
    }

    public void getQRCodeViettelPay(CuocVangLai data, double recieve, int quest){
        // Once ViettelPay info has been saved, the dialog opens straight away and no new request
        // is sent.
        if(getApp().getViettelPayInfo() != null) {
            showQRCodeViettelPay();
        }else{
            ThongTinKhachHang kh = getApp().getRootTaxiModel().getThongTinKhachHang();
            if(data != null){
                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                dialogLoaing.show();
                PayQRCodeModel model = new PayQRCodeModel(data);
                model.setCuocHopDong(false);
                // A plain CuocVangLai makes the cast throw ClassCastException. The catch then
                // keeps the default of false and leaves tienThucTe and kmThucTe unset, so both
                // data types are accepted.
                try {
                    model.setCuocHopDong(((CuocVangLaiVer2) data).getCuocHopDong());
                    model.setTienThucTe(((CuocVangLaiVer2) data).getTienThucTe());
                    model.setKmThucTe((((CuocVangLaiVer2) data).getKmThucTe()));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // With no current customer, the request carries trip id 0 and an empty promotion
                // code.
                if(kh != null){
                    model.setCuocId(kh.getId());
                    model.setMaKhuyenMai(kh.getSelloffcode());
                }else{
                    model.setCuocId(0);
                    model.setMaKhuyenMai("");
                }
                model.setSdtKhachHang(data.getSdtKhachHang());
                model.setQrCode(null);
                HttpParamsList param = new HttpParamsList()
                        .put("token", getApp().Token.getValue());

                RequestServer requestServer = new RequestServer(0, param, new Gson().toJson(model),  null,
                        new RequestServer.ResultServerInterface() {
                            @Override
                            public void OnResultListener(String json) {
                                // The loading dialog is dismissed first, so it closes on success,
                                // on server error and on a null response alike.
                                if(dialogLoaing != null && dialogLoaing.isShowing()){
                                    dialogLoaing.dismiss();
                                }
                                if(json != null){
                                    ResQRCodeViettel resInfo = new Gson().fromJson(json, ResQRCodeViettel.class);
                                    // Info is saved only for status 1 with a non-empty code. The
                                    // next call then takes the cached branch above. Status 1 with
                                    // an empty code shows nothing.
                                    if (resInfo.getStatus()==1) {
                                        if(resInfo.getCode() != null && !resInfo.getCode().isEmpty()){
                                            showQRCodeViettelPay();
                                            getApp().saveViettelPayInfo(resInfo);
                                            getApp().savePayOnlineInfo(new PayOnlineModel(true, data.getSoTien(), quest, 0,
                                                    Util.getCurentTimeÌnfo(), 1));
                                        }
                                    }else{
                                        UtilView.showDialogState(getActivity(), false, resInfo.getMessage());
                                    }
                                }
                                else{
                                    UtilView.showDialogState(getActivity(), false, "Xảy ra lỗi, xin vui lòng thử lại");
                                }
                            }
                        });
                requestServer.execute(Url.GetQrCodeVietel(getActivity()));
            }
        }
    }

    public void showQRCodeViettelPay(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any fragment already tagged "dialog" is removed in the same transaction, so only one
        // such dialog exists at a time.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back close the dialog and restore what was removed.
        ft.addToBackStack(null);

        // Create and show the dialog.
        new TabbedDialog().show(ft, "dialog");
    }

    /**
     * Collects extra fees keyed by the spinner's selected text. Rows with the same type overwrite
     * each other, so the later row wins. An empty field counts as 0.0. Text that is not a number
     * makes Double.valueOf throw NumberFormatException.
     */
    private HashMap<String, Double> getSubFee(LinearLayout layout){
        int SIZE = layout.getChildCount();
        HashMap<String,Double> list = new HashMap<>();
        if(SIZE>0){
            for (int i=0; i < SIZE; i++){
                View eachChildLayout = layout.getChildAt(i);
                EditText number = (EditText) eachChildLayout.findViewById(R.id.number_edit_text);
                Spinner type = (Spinner) eachChildLayout.findViewById(R.id.type_spinner);
                if(number != null){
                    if(!number.getText().toString().isEmpty()){
                        list.put(type.getSelectedItem().toString(), Double.valueOf(number.getText().toString()));
                    }else{
                        list.put(type.getSelectedItem().toString(), 0.0);
                    }

                }
            }
        }
        return list;
    }

    private void showListAddress(ThongTinKhachHang2 thongTin){
        List<it.mahd.taxidriver.model.Location> diemHuongDen = thongTin.getDsDiemTra();
        // The trip's stop list is merged with any list saved for its id. Nothing is shown when the
        // result is null or empty.
        diemHuongDen = Util.mergeListDiemTra(diemHuongDen, getApp().getHashMapListDiemTra(thongTin.getId()));
        if (diemHuongDen == null) return;
        if(diemHuongDen.size() == 0){
            return;
        }
        final List<it.mahd.taxidriver.model.Location> popUpDiemDen = diemHuongDen;
        int currentSelect = getApp().getHashMapSelectDiemTra(thongTin.getId());
        ListAddressAdapter adapter = new ListAddressAdapter(getContext(), diemHuongDen, currentSelect, new ListAddressAdapter.CallbackAddAddress() {
            @Override
            public void onCheckButton(int position, List<it.mahd.taxidriver.model.Location> arr, boolean isNewState) {
                getApp().saveHashMapListDiemTra(thongTin.getId(), arr);
            }
        });
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(new ListHolder())
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Log.d("BookFragment","objec la " + item + " " + position);
                        dialog.dismiss();
                        // The chosen index is saved per trip id, so reopening the list preselects
                        // it. The label is 1-based, e.g. the second of 5 stops shows "2/5".
                        getApp().saveHashMapSelectDiemTra(thongTin.getId(),position);

                        it.mahd.taxidriver.model.Location diemDen = popUpDiemDen.get(position);
                        setupDiemDen(diemDen,(position+1)+ "/" + popUpDiemDen.size());
                    }
                })
                .setExpanded(true)
                .setCancelable(true)
                .create();
        dialog.show();
    }
    public void findDirections(double fromPositionLat, double fromPositionLng, double toPositionLat, double toPositionLng, String mode, final boolean isSetRouteTaxiDriver, final int typePolyline )
    {
        // Only one route lookup runs at a time. While the flag is set, further calls are ignored.
        // handleGetDirectionsResult clears it.
        if(!isDirectionFinding){
            LatLng dd = new LatLng(fromPositionLat,fromPositionLng);
            LatLng dm = new LatLng(toPositionLat,toPositionLng);
            Util.getDistanceAndDuration(getApp().getAppConfig(), dd, dm, new Util.CallbackResultDistance() {
                @Override
                public void onResult(ResultViaRoute resultViaRoute) {
                    if(resultViaRoute != null ){
                        List<LatLng> arrList = resultViaRoute.getPoints();
                        handleGetDirectionsResult(arrList, typePolyline);
                    }
                }
            });
            isDirectionFinding = true;
        }
    }

    /**
     * typePolyline 0 draws the route to the customer and 1 the route to the destination. In both
     * cases the first point gets the car marker and the last point the target marker. The old
     * markers and line of the same kind are cleared first.
     */
    public void handleGetDirectionsResult(List<LatLng> arr, int typePolyline) {
        try{
            switch (typePolyline){
                case 0:
                    clearDiemDon();
                    positionCarMarker1 = mMap.addMarker(new MarkerOptions().position(arr.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    positionCustomer = mMap.addMarker(new MarkerOptions().position(arr.get(arr.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_custome_location)));
                    PolylineOptions poly = new PolylineOptions()
                            .width(5)
                            .color(Color.BLACK);
                    for( int i= 0; i<arr.size(); i++ ){
                        LatLng position = arr.get(i);
                        poly.add(position);
                    }
                    diemdonPolyline = mMap.addPolyline(poly);
                    if(getApp().getRootTaxiModel() != null){
                        if(getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId()!=0){
                            // The line is tagged with the trip id only when a trip with a non-zero
                            // id is current.
                            diemdonPolyline.setTag(getApp().getRootTaxiModel().getThongTinKhachHang().getId());
                        }
                    }
                    isDirectionFinding = false;
                    break;
                case 1:
                    clearDiemDen();
                    positionCarMarker2 = mMap.addMarker(new MarkerOptions().position(arr.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    positionDestination = mMap.addMarker(new MarkerOptions().position(arr.get(arr.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_address)));

                    PolylineOptions pd = new PolylineOptions()
                            .width(5)
                            .color(Color.BLACK);
                    for( int i= 0; i<arr.size(); i++ ){
                        LatLng position = arr.get(i);
                        pd.add(position);
                    }

                    diemdenPolyline = mMap.addPolyline(pd);
                    if(getApp().getRootTaxiModel() != null) {
                        if (getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId()!=0) {
                            // Destination lines are kept by trip id. While isEditDiemDen is set,
                            // the same line is also stored under key 0.
                            hashMapPolylineDiemDen.put(getApp().getRootTaxiModel().getThongTinKhachHang().getId(), diemdenPolyline);
                        }
                        if (getApp().isEditDiemDen.getValue()) {
                            hashMapPolylineDiemDen.put(0, diemdenPolyline);
                        }
                    }
                    isDirectionFinding = false;
                    break;
                default:
                    isDirectionFinding = false;
                    break;
            }

            // The camera bounds cover only the first and last route points. The last argument to
            // newLatLngBounds is 150 px of padding. Any exception here, e.g. get(0) on an empty
            // list, is caught and ignored.
            latlngBounds = createLatLngBoundsObject(arr.get(0), arr.get(arr.size() - 1));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 150));
        }
        catch (Exception ex){
        }
    }

    private void addMarkerStop(List<it.mahd.taxidriver.model.Location> arr){
        if(arr !=null  && arr.size()>0){
            for (it.mahd.taxidriver.model.Location loc : arr) {
                // Marker numbers are 1-based and come from indexOf, which returns the first equal
                // entry in the list.
                int index = arr.indexOf(loc);
                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(loc.getLat(), loc.getLng()))
                        .icon(BitmapDescriptorFactory.fromBitmap(UtilView.drawTextToBitmap(getActivity(), R.drawable.ic_map_destination, String.valueOf(index + 1))));
                Marker markerStop = mMap.addMarker(options);
                // Stop markers are kept in listStopPoint so they can be referenced after they are
                // added to the map.
                listStopPoint.add(markerStop);
            }
        }
    }

    /**
     * Returns null if either point is null. Otherwise the bounds are the smallest box holding both
     * points.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        if (firstLocation != null && secondLocation != null)
        {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);
            return builder.build();
        }
        return null;
    }
}
