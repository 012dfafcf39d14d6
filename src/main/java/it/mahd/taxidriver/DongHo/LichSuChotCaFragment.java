/*
 * Shows DDApplication's stored shift closings in a plain ListView, one multi-line text row each,
 * and shows the empty view when there are none. onCreateView builds the adapter and calls refresh.
 * refresh rebuilds every row from DDApplication each time it runs. It is public so the owner can
 * call it again after a new closing is stored.
 */
package it.mahd.taxidriver.DongHo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.history.HistoryChotCaItem;
import it.mahd.taxidriver.util.UtilView;

import java.util.ArrayList;

/**
 * Tab "Lịch sử chốt ca": the shift closings kept by DDApplication (getArrayChotCaItem), newest
 * first.
 */
public class LichSuChotCaFragment extends Fragment {

    private ArrayAdapter<String> adapter;

    public LichSuChotCaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lich_su_chot_ca, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listChotCa);
        listView.setEmptyView(rootView.findViewById(R.id.txtEmptyChotCa));
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        refresh();
        return rootView;
    }

    /**
     * Reads the stored closings again. Does nothing before the view exists.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        // Clearing first keeps repeated calls from piling up duplicate rows.
        adapter.clear();
        for (HistoryChotCaItem item : DDApplication.getInstance().getArrayChotCaItem()) {
            // Inserting each row at index 0 reverses the stored order, so the last stored closing
            // shows on top. An unset check-in time prints as empty text.
            adapter.insert("Chốt ca: " + item.getTimeChotCa()
                    + "\nVào ca: " + (item.getTimeVaoCa() != null ? item.getTimeVaoCa() : "")
                    + "\nThời gian trong ca: " + item.getTimeTrongCuoc()
                    + "\nSố cuốc: " + UtilView.getFormatNumble().format(item.getSoCuoc())
                    + "\nKm: " + UtilView.getFormatNumble1().format(item.getKm())
                    + " - Km sử dụng: " + UtilView.getFormatNumble1().format(item.getKmSudung())
                    + "\nTiền: " + UtilView.getFormatNumble().format(item.getMoney()) + " VND", 0);
        }
    }
}
