/*
 * A BaseAdapter over the caller's own list of drop-off points, which it holds without copying.
 * getView inflates a row or reuses one, fills it from the point at its position, and sets the
 * check box's click listener again on each bind. Ticks therefore change the caller's Location
 * objects, and the callback gets that same list.
 */
package it.mahd.taxidriver.util.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.Location;

import java.util.List;

/**
 * Lists a trip's drop-off points: number, address and a check box for "done" (Location.isSuccess).
 * The selected point is shown in bold. Ticking a box updates the point and hands the whole list to
 * the callback so it can be saved.
 */
public class ListAddressAdapter extends BaseAdapter {

    public interface CallbackAddAddress {
        void onCheckButton(int position, List<Location> list, boolean isNewState);
    }

    private final Context context;
    private final List<Location> list;
    /**
     * Fixed when the adapter is built; any value that matches no position, such as -1, leaves
     * every row in normal weight.
     */
    private final int selected;
    private final CallbackAddAddress callback;

    public ListAddressAdapter(Context context, List<Location> list, int selected, CallbackAddAddress callback) {
        this.context = context;
        this.list = list;
        this.selected = selected;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_address_item, parent, false);
        Location location = list.get(position);
        TextView txtNumber = (TextView) view.findViewById(R.id.txt_stt_address);
        TextView txtAddress = (TextView) view.findViewById(R.id.txt_address_item);
        CheckBox cbSuccess = (CheckBox) view.findViewById(R.id.cb_success_address);

        // The typeface is set on every bind because rows are reused; otherwise a reused bold row
        // would stay bold.
        int style = position == selected ? Typeface.BOLD : Typeface.NORMAL;
        // For example, the third of five points reads "3/5".
        txtNumber.setText((position + 1) + "/" + list.size());
        txtNumber.setTypeface(null, style);
        txtAddress.setText(location.getAddr());
        txtAddress.setTypeface(null, style);
        // The state is set before the listener is attached, and it is a click listener, so filling
        // the row does not call the callback.
        cbSuccess.setChecked(location.isSuccess());
        cbSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click listener runs after the box has toggled, so isChecked is already the new
                // state.
                boolean checked = ((CheckBox) v).isChecked();
                list.get(position).setSuccess(checked);
                callback.onCheckButton(position, list, checked);
            }
        });
        return view;
    }
}
