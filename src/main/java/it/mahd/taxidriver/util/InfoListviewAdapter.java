/*
 * Binds each DetailTuyenModel in the list to one row view and reuses recycled rows. Views are
 * found by id, so each row layout passed in needs all three ids, or findViewById returns null and
 * setText throws.
 */
package it.mahd.taxidriver.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.DetailTuyenModel;

import java.util.List;

/**
 * Lists price-table rows: title, detail and amount in the txtTitle, txtValue and txtTotal views
 * of the given row layout.
 */
public class InfoListviewAdapter extends ArrayAdapter<DetailTuyenModel> {

    private final int layoutRes;

    public InfoListviewAdapter(Context context, int layoutRes, List<DetailTuyenModel> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is used as it is. Only a null convertView inflates a new row, which is
        // not attached to the parent so the list can place it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        // All three texts are set on every call, so a reused row never keeps the previous item's
        // text.
        DetailTuyenModel item = getItem(position);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(item.getValue1());
        ((TextView) view.findViewById(R.id.txtValue)).setText(item.getValue2());
        ((TextView) view.findViewById(R.id.txtTotal)).setText(item.getValue3());
        return view;
    }
}
