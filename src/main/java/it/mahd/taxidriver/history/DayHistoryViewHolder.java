/*
 * Keeps the views of one trip card, looked up once when the holder is created, so
 * DayHistoryAdapter can fill them on every bind without searching the layout again.
 */
package it.mahd.taxidriver.history;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.util.widget.CustomTagGroup;

public class DayHistoryViewHolder extends RecyclerView.ViewHolder {
    /**
     * Protected fields let DayHistoryAdapter, in the same package, write to them directly.
     */
    protected TextView txtAccount;

    protected TextView txtStartTime;
    protected TextView txtEndTime;
    protected TextView txtStartAddress;
    protected TextView txtEndAddress;
    protected TextView txtDistance;
    protected TextView txtNetMoney;
    /**
     * Holds either the promotion or, for tagged trips, the collected amount; the adapter switches
     * its visibility per bind.
     */
    protected TextView txtPromotionMoney;
    protected TextView txtFinalMoney;
    protected TextView txtSubMoney;
    protected CustomTagGroup tagGroup;
    /**
     * The given view must be inflated from a layout that contains every id looked up here; the
     * adapter uses history_cardview_item_new.
     */
    public DayHistoryViewHolder(View v) {
        super(v);
        tagGroup = (CustomTagGroup) v.findViewById(R.id.tag_group);
        txtAccount = (TextView) v.findViewById(R.id.txtAccount);
        txtStartTime = (TextView) v.findViewById(R.id.txtStartTimeHistory);
        txtEndTime = (TextView) v.findViewById(R.id.txt_endtime_history);
        txtStartAddress = (TextView) v.findViewById(R.id.txt_start_address_history);
        txtEndAddress = (TextView) v.findViewById(R.id.txt_end_address_history);
        txtDistance = (TextView) v.findViewById(R.id.txtDistanceHistory);
        txtNetMoney = (TextView) v.findViewById(R.id.txt_net_money_history);
        txtPromotionMoney = (TextView) v.findViewById(R.id.txt_promotion_money);
        txtFinalMoney = (TextView) v.findViewById(R.id.txt_final_money);
        txtSubMoney = (TextView) v.findViewById(R.id.txt_sub_money);
    }

}
