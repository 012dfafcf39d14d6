/*
 * Shows a driver's trips as a list grouped under date headers, with a trip count and money total
 * above it. On creation it loads the trips of the current shift by licence plate. The segment
 * buttons instead request a date range from the history endpoint; the last one reveals two date
 * pickers and a view button that accepts only ranges under seven days. Both network paths turn
 * their result into CuocHistoryModel items and pass them to showHistory. showHistory groups them
 * by day in ListCuocbyDate, then refills listHistotyFinal and sections in place, because
 * historyAdapter and mSectionedAdapter hold on to them.
 */
package it.mahd.taxidriver.history;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.binmobile.network.util.HttpParamsList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfigs;
import it.mahd.taxidriver.model.RespSessionTaxiLog;
import it.mahd.taxidriver.model.SessionTaxiLog;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the checked-change listener for all four segment radio buttons; see
 * onCheckedChanged.
 */
public class DayHistory extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = DayHistory.class.getSimpleName();
    private RecyclerView recList;
    private TextView txtSum;
    private DayHistoryAdapter historyAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtNothing;
    private LinearLayout llNothing;
    //header ngay tháng
    private List<SimpleSectionedRecyclerViewAdapter.Section> sections;
    /**
     * Wraps historyAdapter and adds header rows; each Section stores the index in listHistotyFinal
     * where its day begins.
     */
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    //segment xem loại gì?
    private SegmentedGroup segmentedGroup;
    /**
     * btnNgay, btnTuan and btnThang start a range request when checked; btnKhac only reveals
     * llSetTime.
     */
    private RadioButton btnNgay, btnTuan, btnThang, btnKhac;
    /**
     * Key là ngày format dd/MM/yyyy.
     * value là list cuốc
     */
    public Map<String, ArrayList<CuocHistoryModel>> ListCuocbyDate = new HashMap<>();
    /**
     * The list historyAdapter is bound to, holding each day's trips in turn with the newest day
     * first; it is the same object handed to the adapter, so it is cleared and refilled rather
     * than reassigned.
     */
    private List<CuocHistoryModel> listHistotyFinal;
    private LinearLayout llSetTime;
    /**
     * Set only by the two date pickers and reset to null when btnKhac is unchecked; btnXem sends a
     * request only when both are non-null.
     */
    private Date beginDate, endDate;
    private Button btnSetStartTime, btnSetEndTime, btnXem ;
    /**
     * Shown when a request starts and dismissed by the result callbacks or by showHistory.
     */
    private Dialog loadingDialog ;
    private Button btnRetry;

    /**
     * Builds the list and the controls, then starts the first load. loadingDialog must exist
     * before getTripsInCurrentShift runs, because that method shows it at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.day_history, container, false);
        recList = (RecyclerView) rootView.findViewById(R.id.cardList);
        txtSum = (TextView) rootView.findViewById(R.id.txtSum);
        segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.segmented2);
        //refresh
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh always reloads the current shift, whatever range is selected
                // in the segment.
                getTripsInCurrentShift();
            }
        });
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();
        listHistotyFinal = new ArrayList<>();
        // The adapter shares listHistotyFinal, so later changes to that list reach the screen
        // after a notify call.
        historyAdapter = new DayHistoryAdapter(listHistotyFinal);
        //intialize adapter
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
        mSectionedAdapter = new
                SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.section,
                R.id.section_text, historyAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        recList.setAdapter(mSectionedAdapter);

        recList.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        //Khoi tao segment
        btnNgay = (RadioButton) rootView.findViewById(R.id.btnNgay);
        btnTuan = (RadioButton) rootView.findViewById(R.id.btnTuan);
        btnThang = (RadioButton) rootView.findViewById(R.id.btnThang);
        btnKhac = (RadioButton) rootView.findViewById(R.id.btnKhac);
        llSetTime = (LinearLayout) rootView.findViewById(R.id.llSetTime);
        btnSetStartTime = (Button) rootView.findViewById(R.id.btnSetStartTime);
        btnXem = (Button) rootView.findViewById(R.id.btn_xem_history);
        //set mặc định ban đầu hôm nay
        btnNgay.setChecked(true);
        llSetTime.setVisibility(View.GONE);
        btnSetStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void OnDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1; for example day 5 with
                        // monthOfYear 2 is shown as 5/3/ followed by the year.
                        btnSetStartTime.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        // The same date goes to Util.StringtoDate as year-month-day without zero
                        // padding.
                        beginDate = Util.StringtoDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                });
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        btnSetEndTime = (Button) rootView.findViewById(R.id.btnSetEndTime);
        btnSetEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void OnDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        btnSetEndTime.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        // Mirrors the start picker, but stores endDate.
                        endDate = Util.StringtoDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                });
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        btnXem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range length comes from Util.differenceTwoDate, and only values below 7 are
                // requested; otherwise a toast asks for a range of at most one week.
                if (beginDate != null && endDate != null) {
                    long numberDay = Util.differenceTwoDate(beginDate, endDate);
                    if (numberDay < 7) {
                        getHistoryNgay(beginDate, endDate);
                    }else Toast.makeText(getContext(),"Vui lòng chọn khoảng thời gian không quá 1 tuần.",Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getContext(), "Vui l\u00c3\u00b2ng ch\u00e1\u00bb\u008dn \u00c4\u2018\u00e1\u00ba\u00a7y \u00c4\u2018\u00e1\u00bb\u00a7 ng\u00c3 y b\u00e1\u00ba\u00aft \u00c4\u2018\u00e1\u00ba\u00a7u v\u00c3  ng\u00c3 y k\u00e1\u00ba\u00bft th\u00c3\u00bac.", Toast.LENGTH_LONG).show();
            }
        });
        btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        // Retry reloads the current shift, the same request as a swipe refresh.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTripsInCurrentShift();
            }
        });
        txtNothing = (TextView)rootView.findViewById(R.id.txtNothing);
        llNothing = (LinearLayout)rootView.findViewById(R.id.llNothing);
        // Attached only after the default selection is made, so only user changes reach
        // onCheckedChanged.
        btnNgay.setOnCheckedChangeListener(this);
        btnTuan.setOnCheckedChangeListener(this);
        btnThang.setOnCheckedChangeListener(this);
        btnKhac.setOnCheckedChangeListener(this);
        loadingDialog = UtilView.getDialogLoadingDot(getContext());
        // The first load runs on every view creation.
        getTripsInCurrentShift();
        return rootView;
    }

    private List<DayHistoryModel> createList(int size) {
        List<DayHistoryModel> result = new ArrayList<DayHistoryModel>();
        for (int i = 1; i <= size; i++) {
            DayHistoryModel ci = new DayHistoryModel();
            ci.setTime("18/04/2017 11:32");
            ci.setPhone("0900000000");
            ci.setDistance(100);
            ci.setMoney(50000);
            result.add(ci);
        }
        return result;
    }


    /**
     * Runs for the button that became checked and for the one that became unchecked. So each case
     * acts only when isChecked is true, except btnKhac, which also clears its picker state when it
     * loses the check.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btnNgay:
                if (isChecked)
                    getHistoryNgay(Calendar.getInstance().getTime(), null);
                break;
            case R.id.btnTuan:
                if (isChecked)
                    getHistoryNgay(Util.getFirstDayOfWeek(), null);
                break;
            case R.id.btnThang:
                if (isChecked)
                    getHistoryNgay(Util.getFirstDayOfMonth(), null);
                break;
            case R.id.btnKhac:
                if (isChecked) {
                    // This only shows the pickers; nothing is requested until btnXem is pressed
                    // with both dates set.
                    llSetTime.setVisibility(View.VISIBLE);
                } else {
                    llSetTime.setVisibility(View.GONE);
                    // Clearing both dates means an earlier pick cannot be sent after the user
                    // switches back to btnKhac; the button labels are reset as well.
                    beginDate = null;
                    endDate = null;
                    btnSetStartTime.setText("B\u00e1\u00ba\u00aft \u00c4\u2018\u00e1\u00ba\u00a7u");
                    btnSetEndTime.setText("K\u00e1\u00ba\u00bft th\u00c3\u00bac");
                }
                break;
        }
    }

    /**
     * Requests trips from begin's date at T00:00:00 to end's date at T23:59:59. Any time of day in
     * the Date arguments is dropped by the yyyy-MM-dd format, and a null end means today. For
     * example, begin and end on the same day ask for that whole day.
     */
    private void getHistoryNgay(Date begin, Date end) {
        loadingDialog.show();
        if (end == null)
            end = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String beginStr = dateFormat.format(begin) + "T00:00:00";
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String endStr = dateFormat.format(end) + "T23:59:59";
        HttpParamsList paramsHeader = new HttpParamsList();
        // The session token is sent as a header; the range goes in the parameters.
        paramsHeader.put("token", getApp().Token.getValue());
        HttpParamsList paramsParam = new HttpParamsList();
        paramsParam.put("begin", beginStr);
        paramsParam.put("end", endStr);
        // The result is parsed as a JSON array of CuocHistoryModel. An empty array shows a toast
        // and reaches showHistory, which then leaves the previous list on screen.
        RequestServer historyRequest = new RequestServer(1, paramsHeader, null, paramsParam, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                Log.d(TAG, "ket qua request la :" + result);
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        ArrayList<CuocHistoryModel> listHistotyOrigin = gson.fromJson(result,
                                new TypeToken<ArrayList<CuocHistoryModel>>() {
                                }.getType());
                        if (listHistotyOrigin.size() == 0)
                            Toast.makeText(getContext(), "Không có dữ liệu trong thời gian trên.", Toast.LENGTH_LONG).show();
                        showHistory(listHistotyOrigin);
                    } catch (Exception ex) {
                        // On any exception the dialog closes and a toast suggests a shorter range.
                        // The empty list passed to showHistory changes nothing, so the old items
                        // stay visible.
                        loadingDialog.dismiss();
                        showHistory(new ArrayList<CuocHistoryModel>());
                        Toast.makeText(getActivity(), "Không thể tải dữ liệu trong khoảng thời gian trên vui lòng thử lại ở khoảng thời gian ngắn hơn!", Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
                else if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });
        // Runs on the thread pool executor, so this request can overlap other AsyncTasks instead
        // of queuing behind them on the default serial executor.
        historyRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getHistory(getContext()));
    }

    /**
     * Loads the shift's trips for the plate stored in DDApplication.licensePlate. With an empty
     * plate it only stops the refresh spinner and sends nothing. The plate is sent upper-cased,
     * together with the two credentials read from AppConfigs.
     */
    private void getTripsInCurrentShift() {
        final DDApplication application = DDApplication.getInstance();
        String licensePlate = application.licensePlate.getValue();
        if (licensePlate.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        loadingDialog.show();
        //Params
        String username = AppConfigs.getInstance().getConfig().getString("username_tai_khoan_t90");
        String password = AppConfigs.getInstance().getConfig().getString("password_tai_khoan_t90");
        HttpParamsList paramsList = HttpParamsList.putQuick("Plate", licensePlate.toUpperCase());
        paramsList.put("username", username);
        paramsList.put("pwd", password);
        //request get  taxiInfoByPlate
        RequestServer server = new RequestServer(1, null, null, paramsList);
        server.setOnResultListener(new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                application.Logs.writeLog(TAG, "getInfoT90", "Result TaxiInfoByPlate = " + result);
                // The dialog and spinner are closed before parsing, so every outcome closes them,
                // failures included.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();


                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                // Starts as a generic error and is replaced for the specific cases below. Every
                // path that does not return shows it in the empty-state panel; only an
                // empty-string description from the server leaves that panel untouched.
                String message = "Đã có lỗi xảy ra vui lòng thử lại sau!!!!";
                // A null result or a missing application goes straight to the generic error.
                if(result != null && getApp() != null) {
                    RespSessionTaxiLog resultResp = null;
                    try {
                        // A malformed body is caught here, which leaves resultResp null, so the
                        // generic error is kept.
                        resultResp = new Gson().fromJson(result, RespSessionTaxiLog.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    if (resultResp != null) {
                        // A status of 1 with a non-empty list switches from the empty-state panel
                        // to the list and returns, skipping the block at the end. A status of 1
                        // with an empty list gives the no-trips text, and a null list keeps the
                        // generic error.
                        if (resultResp.getStatus() == 1) {
                            final List<SessionTaxiLog> sessionTaxiLogList = resultResp.getSessionTaxiLogList();
                            if(sessionTaxiLogList != null){
                                if(sessionTaxiLogList.size() > 0) {
                                    ArrayList<CuocHistoryModel> listHistotyOrigin = new ArrayList<>();
                                    for (final SessionTaxiLog sessionTaxiLog : sessionTaxiLogList) {
                                        listHistotyOrigin.add(new CuocHistoryModel(sessionTaxiLog));
                                        llNothing.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        txtNothing.setText("");
                                        txtSum.setVisibility(View.VISIBLE);
                                        showHistory(listHistotyOrigin);
                                    }
                                    return;
                                }else{
                                    message = "Không có cuốc xe trong ca hiện tại.";
                                }
                            }

                        } else {
                            // The server's description is shown as is, except "Error", which is
                            // replaced with the no-trips text. Without one the default stays.
                            if (resultResp.getDescription() != null) {
                                message = resultResp.getDescription();
                            }
                            if(message.equals("Error")){
                                message = "Không có cuốc xe trong ca hiện tại.";
                            }
                        }
                    }
                }

                // Shows the empty-state panel with the message and hides both the list and the
                // total.
                if(!message.isEmpty()){
                    llNothing.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    txtNothing.setText(message);
                    txtSum.setVisibility(View.GONE);
                }
            }
        });
        // The shift URL comes from the application config rather than from Url.
        server.execute(application.getAppConfig().getUrlTripsInCurrentShift());
    }

    /**
     * Groups trips by the dd/MM/yyyy date of getTimeBegin, sums getMoney into the total, and
     * rebuilds listHistotyFinal and sections. An empty input changes nothing on screen and only
     * closes the dialog. Example: three trips, two on one day and one on the day before, give
     * headers at positions 0 and 2 over a flat list of three items.
     */
    private void showHistory(ArrayList<CuocHistoryModel> listHistotyOrigin) {
        if (listHistotyOrigin.size() > 0) {
            double total = 0;
            // Cleared first so that trips from an earlier load do not merge into this one.
            ListCuocbyDate.clear();
            for (CuocHistoryModel model : listHistotyOrigin) {

                String date = UtilView.stringToDateTime(model.getTimeBegin(), "yyyy-MM-dd"+"'T'"+"HH:mm:ss",
                        "dd/MM/yyyy");
                // The first trip seen for a date creates that date's list; later trips on the same
                // date are appended to it.
                if (ListCuocbyDate.get(date) == null) {
                    //Khởi tạo là mảng cuốc
                    ArrayList<CuocHistoryModel> arrCuoc = new ArrayList<>();
                    arrCuoc.add(model);
                    //Thêm vô
                    ListCuocbyDate.put(date, arrCuoc);
                } else {
                    ListCuocbyDate.get(date).add(model);
                }
                total += model.getMoney();
            }
            // HashMap keys come back in no useful order, so they are sorted next.
            List<String> listkey = new ArrayList<>(ListCuocbyDate.keySet());
            listHistotyFinal.clear();
            sections.clear();
            if (listkey.size() > 0) {
                //Sort giảm dần
                Collections.sort(listkey, Collections.reverseOrder(new DateComparator()));
                for (String key : listkey) {
                    List<CuocHistoryModel> listCuoc = ListCuocbyDate.get(key);
                    Collections.sort(listCuoc, Collections.reverseOrder(new HistoryComparator()));
                    if (listCuoc != null && listCuoc.size() > 0) {
                        //Thêm section header
                        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(listHistotyFinal.size(), "Ngày " + key));
                        for (CuocHistoryModel c : listCuoc) {
                            listHistotyFinal.add(c);
                        }
                    }
                }
                Log.d(TAG, "so phan tu co: ");
                //convert to array new section
                SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                historyAdapter.notifyDataSetChanged();
                mSectionedAdapter.setSections(sections.toArray(dummy));
                mSectionedAdapter.notifyDataSetChanged();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // For example, three trips summing to 150000 show the count 3 followed by 150000
                // as formatted by UtilView.getFormatNumble().
                txtSum.setText(listHistotyOrigin.size() + " Cuốc, " + UtilView.getFormatNumble()
                        .format(total) + " đồng");
            }

        }
        // Reached on every path, including an empty input, so the dialog never stays open after
        // showHistory.
        loadingDialog.dismiss();
    }

    /**
     * Orders trips by getTimeBegin parsed with the same yyyy-MM-dd'T'HH:mm:ss pattern that
     * showHistory uses for grouping.
     */
    public class HistoryComparator implements Comparator<CuocHistoryModel> {
        public int compare(CuocHistoryModel o1, CuocHistoryModel o2) {
            return UtilView.compareStringDateTime(o1.getTimeBegin(), "yyyy-MM-dd"+"'T'"+"HH:mm:ss",
                    o2.getTimeBegin(), "yyyy-MM-dd"+"'T'"+"HH:mm:ss");
        }
    }
    /**
     * Orders the ListCuocbyDate keys by passing them with the dd/MM/yyyy pattern they were built
     * with to UtilView.compareStringDate.
     */
    public static class DateComparator implements Comparator<String> {
        public int compare(String o1, String o2) {
            return UtilView.compareStringDate(o1, "dd/MM/yyyy",
                    o2, "dd/MM/yyyy");
        }
    }
    /**
     * Returns the application singleton; getHistoryNgay reads the token through it, and the shift
     * callback null-checks it.
     */
    public DDApplication getApp() {
        return DDApplication.getInstance();
    }

    //====== Intro
    private static final String INTRO_CHOSE_TIME = "intro_chose_time";
    private static final String INTRO_BEGIN_TIME = "intro_begin_time";
    private static final String INTRO_END_TIME = "intro_end_time";
    private static final String INTRO_XEM = "intro_xem";
    private static final String INTRO_SUM = "intro_sum";
}
