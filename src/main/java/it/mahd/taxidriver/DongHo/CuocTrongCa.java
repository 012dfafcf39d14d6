/*
 * Shows trip records (CuocModel) read from a meter as a list grouped by day, with a trip count and
 * a money total. Records arrive as sticky EventBus events. Each batch is merged into rootModels
 * with duplicates removed, stored back on the host ThongTinDongHoActivity, passed through
 * Util.filterCuocTrongCa and laid out by showHistory into day sections. refresh either redraws
 * from the list the activity already holds or asks AdsunService for records with READ1 or paged
 * READ2 commands, ten records per page. Command events, a broadcast receiver and a print timeout
 * report the results of delete and print commands.
 */
package it.mahd.taxidriver.DongHo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.activity.ThongTinDongHoActivity;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.history.DayHistory;
import it.mahd.taxidriver.history.SimpleSectionedRecyclerViewAdapter;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.CuocModel;
import it.mahd.taxidriver.util.CountdownButton;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.swipyrefreshlayout.SwipyRefreshLayout;
import it.mahd.taxidriver.util.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every cast of getActivity() here assumes the host is ThongTinDongHoActivity. onItemSelected only
 * triggers refresh.
 */
public class CuocTrongCa extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = CuocTrongCa.class.getSimpleName();
    public static final String ACTION_UPDATE_CHOTCA = "action_update_chot_ca";
    /**
     * Rebuilt on each showHistory call. The key is the trip's begin time reduced to "dd/MM/yyyy",
     * and each value holds that day's trips. Being a HashMap, it has no order; the day order comes
     * from the sort in showHistory.
     */
    public Map<String, ArrayList<CuocModel>> ListCuocbyDate = new HashMap<String, ArrayList<CuocModel>>();

    private String mParam1;
    private String mParam2;

    private AppCompatButton btnLoad;
    private TextView txtSum;
    private TextView txtComment;

    private RecyclerView recList;
    private SwipyRefreshLayout mSwipeRefreshLayout;

    private Dialog dialogLoading;
    private Dialog dialogPrint;

    private CountdownButton btnChotca;
    private CuocRecyclerViewAdapter cuocAdapter;
    /**
     * Accumulates every record received across events and is deduplicated after each merge.
     * refresh replaces it with a new list before a fresh read. Its size also drives paging in
     * nextPage.
     */
    private ArrayList<CuocModel> rootModels = new ArrayList<>();

    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    /**
     * Row offsets into listCuoc where each day header is inserted; cleared and refilled together
     * with listCuoc.
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> sections;

    /**
     * Chooses the mode. When true, the close button is shown, swipe paging is off, reads use
     * READ1, results go to the activity's trongCa, and the tab index is 1. When false, paging uses
     * READ2, results go to allCuoc, and the tab index is 0.
     */
    private boolean isCuocCa = false;
    private View rootView;
    /**
     * Reacts only to ACTION_UPDATE_CHOTCA with Extra_Data true. It shows the success dialog, then
     * calls reloadData with an empty list, which clears the totals and shows the "no data" text. A
     * false extra does nothing.
     */
    private final BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (ACTION_UPDATE_CHOTCA.equals(action)) {
                boolean result = intent.getBooleanExtra("Extra_Data", false);
                if (result) {
                    UtilView.showDialogState(getActivity(), result, "Chốt ca thành công");
                    reloadData(new ArrayList<>());
                }
            }
        }
    };
    /**
     * Written only by loadMore.
     */
    private boolean isLoading = false;
    /**
     * Flattened rows in display order. This same instance backs cuocAdapter, which the sectioned
     * adapter wraps.
     */
    private List<CuocModel> listCuoc;

    public CuocTrongCa() {

    }

    /**
     * Keeps the mode only in a field, not in the arguments Bundle that newInstance fills.
     */
    public CuocTrongCa(boolean isCuocCa) {
        this.isCuocCa = isCuocCa;
    }

    public ArrayList<CuocModel> getRootModels() {
        return rootModels;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriptions are sticky, so registering delivers the last posted ArrayList and
        // Command at once, and the onEvent methods can run here before any new read.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Instances built here keep isCuocCa false.
     */
    public static CuocTrongCa newInstance(String param1, String param2) {
        CuocTrongCa fragment = new CuocTrongCa();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private static IntentFilter makeChotCaIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_CHOTCA);
        return intentFilter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cuoc_trong_ca, container, false);

        recList = (RecyclerView) rootView.findViewById(R.id.cardList);
        // Stays hidden until showError(null) makes it visible once data exists.
        recList.setVisibility(View.INVISIBLE);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        sections = new ArrayList<>();
        this.listCuoc = new ArrayList<>();

        cuocAdapter = new CuocRecyclerViewAdapter(listCuoc, this);

        //This is the code to provide a sectioned list
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];


        mSectionedAdapter = new
                SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.section, R.id.section_text, cuocAdapter);


        // sections is still empty, so the adapter starts with no headers. The sized array only
        // gives toArray its element type.
        mSectionedAdapter.setSections(sections.toArray(dummy));

        recList.setAdapter(mSectionedAdapter);


        btnChotca = (CountdownButton) rootView.findViewById(R.id.btnChotca);
        txtSum = (TextView) rootView.findViewById(R.id.txtSumCuoc);
        txtComment = (TextView) rootView.findViewById(R.id.txtComment);
        btnChotca.setOnClickListener(this);
        btnChotca.setAutoStart(false);
        txtSum.setVisibility(View.GONE);
        // Dismissed when a record batch or a READ2 command event arrives, or by delayTimeout.
        dialogLoading = UtilView.getDialogLoadingDotWithCancel(getActivity(), false);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.number_page));

        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        // The three-argument registerReceiver overload that takes flags is only used from API 26.
        // Older versions use the two-argument form. Either way, onDestroy unregisters the
        // receiver.
        if (Build.VERSION.SDK_INT >= 26) {
            getActivity().registerReceiver(mDataUpdateReceiver, makeChotCaIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(mDataUpdateReceiver, makeChotCaIntentFilter());
        }

        mSwipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                mSwipeRefreshLayout.setRefreshing(false);
                // nextPage gives the next ten-record page, or null when the last page came back
                // partial. With 20 records held, it returns 2, and sendCommand asks from record
                // 21. With 23 records held, it returns null, and the "all loaded" toast appears.
                Integer request = nextPage();
                if (request !=null){
                    showInfo("Đang tải thêm dữ liệu",true);
                    sendCommand(request);
                }else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(),"Đã tải hết dữ liệu",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Pulling for more pages only applies to the all-records list. In the other mode the close
        // button takes its place.
        mSwipeRefreshLayout.setEnabled(!isCuocCa);
        btnChotca.setVisibility(isCuocCa ? View.VISIBLE : View.GONE);
        btnLoad = rootView.findViewById(R.id.btnLoad);
        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        return rootView;
    }

    private void delayTimeout() {
        // Closes the loading dialog after 60,000 ms if it is still open, so it cannot stay up
        // forever when no reply comes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialogLoading != null && dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }
        }, 1 * 60 * 1000);
    }


    private void loadMore() {
        // Appends a null row and notifies its insert at the last index. After 2000 ms it fully
        // rebinds and clears isLoading.
        listCuoc.add(null);
        cuocAdapter.notifyItemInserted(listCuoc.size() - 1);
        Toast.makeText(getActivity(), "Dang tai them du lieu", Toast.LENGTH_LONG).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cuocAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. getActivity() must still return the host
        // here.
        getActivity().unregisterReceiver(mDataUpdateReceiver);
    }

    public void onButtonPressed(Uri uri) {
        // mListener is read only here and cleared in onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sticky list events reach both instances of this fragment. The tab check drops the batch
     * unless this fragment's tab (positionInTab) is the selected one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ArrayList<CuocModel> cuocModels) {
        if (((ThongTinDongHoActivity) getActivity()).getTabLayout().getSelectedTabPosition() != positionInTab()) {
            return;
        }

        // Hides the loading panel. In all-records mode it then shows a hint without a progress
        // bar, because more pages come from pulling.
        showInfo(null, true);
        if (!isCuocCa) {
            showInfo("Tiếp tục cuộn lên trên để xem thêm cuốc", false);
        }
        rootView.findViewById(R.id.txtComment).setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
        Log.d(TAG, "nhan listCuoc bat dau hien thi" + new Gson().toJson(cuocModels));
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }

        rootModels.addAll(cuocModels);

        //Loc danh sach trung
        LinkedHashSet<CuocModel> list = new LinkedHashSet<>(rootModels);
        rootModels = new ArrayList<>(list);

        // The activity and this fragment now share one list object, so a later refresh can redraw
        // from it without reading the meter again.
        if (isCuocCa) {
            ((ThongTinDongHoActivity) getActivity()).trongCa = rootModels;
        } else {
            ((ThongTinDongHoActivity) getActivity()).allCuoc = rootModels;
        }

        // Only the filtered copy is displayed. rootModels and the activity keep the unfiltered
        // merge.
        reloadData(Util.filterCuocTrongCa(rootModels));

    }

    private void reloadData(ArrayList<CuocModel> data) {
        // A null or empty list takes the else branch, which blanks both totals and shows the "no
        // data" text instead of the list.
        if (data != null && data.size() > 0) {
            showError(null);
            txtSum.setVisibility(View.VISIBLE);

            showHistory(data);
            Log.d(TAG, "thong tin cuoc gui len" + new Gson().toJson(data));
        } else {
            txtSum.setText("");
            ((TextView) rootView.findViewById(R.id.txtSumMoney)).setText("");
            txtSum.setVisibility(View.GONE);
            showError("Không có dữ liệu");
        }
    }

    /**
     * Toggles between the message panel and the list. Non-null text hides the list, and null shows
     * it.
     */
    public void showError(String text) {
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.llComment);
        TextView textView = (TextView) rootView.findViewById(R.id.txtComment);
        if (text != null) {
            ll.setVisibility(View.VISIBLE);
            recList.setVisibility(View.GONE);
            textView.setText(text);
        } else {
            ll.setVisibility(View.GONE);
            recList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must match this fragment's tab index in the activity's TabLayout, because onEvent compares
     * it with the selected tab.
     */
    private int positionInTab() {
        return isCuocCa ? 1 : 0;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Command cmd) {
        // Every Command event shows its raw cmd string first, whatever follows.
        Snackbar.make(rootView, cmd.getCmd(), Snackbar.LENGTH_LONG).show();
        switch (cmd.getCmd()) {
            // Result of the DELETE command posted from onClick. Type 1 shows a failure message.
            // Type 2 empties the activity's trongCa, so the refresh that follows finds no cached
            // data and reads from the meter again.
            case "*$$$$$$,METER|DELETE|086#\r\n":
                switch (cmd.getType()) {
                    case 1:
                        Snackbar.make(rootView, "Gửi lệnh chốt ca không thành công", Snackbar.LENGTH_LONG).show();
                        break;
                    case 2:
                        Snackbar.make(rootView, "Đã gửi lệnh chốt ca", Snackbar.LENGTH_LONG).show();
                        ((ThongTinDongHoActivity) getActivity()).trongCa = new ArrayList<>();
                        refresh();
                        break;
                }
                break;
            case "*$$$$$$,METER|READ1|224#\r\n":
                switch (cmd.getType()) {
                    case 1:

                        break;
                    case 2:


                        break;
                }
            default:
                break;

        }
        // Matched with contains, because each READ2 command carries a record number in the middle.
        // Any reply type closes the loading dialog.
        if (cmd.getCmd().contains("*$$$$$$,METER|READ2|")) {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }

        // A PRINT reply cancels the 30 s print timeout and closes the print dialog. Type 1 reports
        // an error, and any other type reports success.
        if (cmd.getCmd().contains("*$$$$$$,METER|PRINT|")) {
            showDialogPrint(null);
            Toast.makeText(getActivity(), cmd.getType() == 1 ? "Đã có lỗi xảy ra trong quá trình in vui lòng thử lại sau" : "In thành công", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        refresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Non-null text shows the loading panel with that text and disables the close button. The
     * progress bar shows only if isLoading is true. Null hides the panel and enables the button
     * again.
     */
    public void showInfo(String text, boolean isLoading) {
        View ll = rootView.findViewById(R.id.llLoading);

        // This picks the other tab, not this fragment's own (index 0 when isCuocCa, 1 otherwise).
        // That tab is disabled only while text is shown with isLoading true, and re-enabled in
        // every other case.
        View tab = isCuocCa ? UtilView.getTabView(((ThongTinDongHoActivity) getActivity()).getTabLayout(),
                0) : UtilView.getTabView(((ThongTinDongHoActivity) getActivity()).getTabLayout(),
                1);
        if (text != null) {
            ll.setVisibility(View.VISIBLE);
            btnChotca.setEnabled(false);

            TextView txtInfo = (TextView) rootView.findViewById(R.id.txtInfo);
            txtInfo.setText(text);
            rootView.findViewById(R.id.progressBar).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        } else {
            ll.setVisibility(View.GONE);
            btnChotca.setEnabled(true);
        }
        if (text != null && isLoading)
            tab.setEnabled(false);
        else
            tab.setEnabled(true);
    }

    /**
     * Groups trips by day and sums getMoney. Days are ordered newest first with the reversed
     * DayHistory.DateComparator, and each day's trips are reversed by CuocComparator. Each day's
     * header offset is the size of listCuoc before that day's rows are added. For example, a day
     * with 3 trips followed by a day with 2 gives sections at 0 and 3 and 5 rows in all.
     */
    private void showHistory(ArrayList<CuocModel> data) {
        if (data.size() > 0) {
            ListCuocbyDate.clear();
            double sum = 0;
            for (CuocModel c : data) {
                // Converts a begin time such as "HH:mm-dd/MM/yyyy" to its "dd/MM/yyyy" part. Trips
                // on the same date share one key.
                String keyDate = UtilView.stringToDateTime(c.getBeginTime(), "HH:mm-dd/MM/yyyy", "dd/MM/yyyy");
                if (ListCuocbyDate.get(keyDate) == null) {
                    ArrayList<CuocModel> temp = new ArrayList<>();
                    temp.add(c);
                    ListCuocbyDate.put(keyDate, temp);

                } else {
                    ListCuocbyDate.get(keyDate).add(c);
                }
                sum += c.getMoney();
            }
            List<String> list = new ArrayList<>(ListCuocbyDate.keySet());
            // this.listCuoc is the instance handed to the adapter in onCreateView, so it is
            // cleared and refilled rather than reassigned.
            listCuoc.clear();
            sections.clear();
            if (list.size() > 0) {
                Collections.sort(list, Collections.reverseOrder(new DayHistory.DateComparator()));
                for (String key : list) {
                    List<CuocModel> cuocTrongNgay = ListCuocbyDate.get(key);
                    Collections.sort(cuocTrongNgay, Collections.reverseOrder(new CuocComparator()));
                    if (cuocTrongNgay != null && cuocTrongNgay.size() > 0) {
                        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(this.listCuoc.size(), "Ngày " + key));
                        for (CuocModel c : cuocTrongNgay) {
                            this.listCuoc.add(c);

                        }
                    }
                }
                Log.d(TAG, "so phan tu co: " + this.sections.size());
                SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[this.sections.size()];
                // The wrapped adapter is notified before the new sections are set, then the
                // sectioned adapter rebinds so the headers land at the new offsets.
                cuocAdapter.notifyDataSetChanged();
                mSectionedAdapter.setSections(sections.toArray(dummy));
                mSectionedAdapter.notifyDataSetChanged();
            }

            // The count is taken from the rebuilt listCuoc, and the money is the sum over all of
            // data.
            txtSum.setText(this.listCuoc.size() + " Cuốc");
            ((TextView) rootView.findViewById(R.id.txtSumMoney)).setText(UtilView.getFormatNumble().format(sum) + "VND");
        } else {
            recList.setVisibility(View.INVISIBLE);
            Toast.makeText(getContext(), "Không có dữ liệu trong thời gian trên.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Non-null content restarts the single 30,000 ms timeout, removing any pending one first, and
     * opens a new print dialog. Null cancels the timeout and closes the current dialog. Both a
     * PRINT reply and the timeout itself take the null path.
     */
    public void showDialogPrint(String content) {
        if (content != null) {

            handler.removeCallbacks(runnableTimeoutPrint);
            handler.postDelayed(runnableTimeoutPrint, 30000L);
            dialogPrint = UtilView.getDialogLoading(content, getActivity());
            dialogPrint.show();
        } else {
            handler.removeCallbacks(runnableTimeoutPrint);
            if (dialogPrint != null && dialogPrint.isShowing())
                dialogPrint.dismiss();
        }
    }

    /**
     * Runs only if no PRINT reply cancelled it within 30 s. It closes the dialog and reports a
     * print error.
     */
    Runnable runnableTimeoutPrint = new Runnable() {
        @Override
        public void run() {
            showDialogPrint(null);
            Toast.makeText(getActivity(), "Đã có lỗi xảy ra trong quá trình in vui lòng thử lại sau", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * posts and removes runnableTimeoutPrint.
     */
    Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnChotca) {
            // Nothing is sent until the user confirms. On the positive button, the countdown
            // starts and the DELETE command string is posted on EventBus. onEvent(Command) handles
            // a Command carrying that same string.
            UtilView.showDialogComfirm(getActivity(), "Thông báo", "Bạn chắc chắn muốn chốt ca, thông tin ca trong đồng hồ sẽ bị xóa", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        btnChotca.startCountdown();
                        Command command = new Command();
                        command.setCmd("*$$$$$$,METER|DELETE|086#\r\n");
                        EventBus.getDefault().post(command);

                    }
                }
            });
        }
    }

    private DDApplication getApp() {
        return (DDApplication) getActivity().getApplication();
    }

    /**
     * Without a Bluetooth-connected root taxi model, it only sets a message and returns.
     */
    public void refresh() {
        if (getApp().getRootTaxiModel() == null || !getApp().getRootTaxiModel().isConnectBT()) {

            txtComment.setText("Không thể đọc cuốc nếu không có kết nối bluetooth");
            return;
        }

        try {

            ThongTinDongHoActivity dongHo = (ThongTinDongHoActivity) getActivity();

            // A non-empty list cached on the activity is redrawn directly, with no command sent.
            ArrayList<CuocModel> data = isCuocCa ? dongHo.trongCa : dongHo.allCuoc;

            if (data != null && data.size() > 0) {
                reloadData(data);
            } else {
                recList.setVisibility(View.INVISIBLE);
                txtSum.setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.txtSumMoney)).setText("");
                showInfo("Đang tải dữ liệu vui lòng chờ", true);
                // Reset before reading, so nextPage returns 0 and the all-records read starts from
                // record 1. Current-shift mode sends READ1 instead.
                rootModels = new ArrayList<>();

                if (!isCuocCa) sendCommand(nextPage());
                else sendCommand();

            }

        } catch (Exception e) {
            // Any exception thrown while reloading or sending ends here and only sets this
            // message.
            txtComment.setText("Số trang không hợp lệ vui lòng chọn số trang khác");
        }

    }

    private void sendCommand(int page) {
        // Pages hold ten records, and records are numbered from 1: page 0 gives 1, and page 3
        // gives 31. READ2 is queued with addCommand, while READ1 goes through sendCode.
        int firstRecord = page * 10 + 1;
        String code = "*$$$$$$,METER|READ2|" + firstRecord + "|224\r\n";
        AdsunService.getInstance().addCommand(code);
    }

    private void sendCommand() {
        AdsunService.getInstance().sendCode("*$$$$$$,METER|READ1|224#\r\n");
    }

    // Returns the next page to read, or null when the last page was not full
    private Integer nextPage() {
        int number = rootModels.size();
        // Examples: 0 records gives page 0, 10 gives page 1, 20 gives page 2, and 23 gives null.
        if (number % 10 == 0 || number == 0) {
            return number / 10;
        } else return null;
    }


    /**
     * Read by onButtonPressed and set to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Compares the begin times of two trips in the "HH:mm-dd/MM/yyyy" format. showHistory uses it
     * reversed, so each day lists its latest trip first.
     */
    public class CuocComparator implements Comparator<CuocModel> {
        @Override
        public int compare(CuocModel lhs, CuocModel rhs) {
            return UtilView.compareStringDateTime(lhs.getBeginTime(), "HH:mm-dd/MM/yyyy", rhs.getBeginTime(), "HH:mm-dd/MM/yyyy");
        }
    }
}
