/*
 * Turns CuocHistoryModel trips from a list shared with DayHistory into history_cardview_item_new
 * cards, held by DayHistoryViewHolder. Positions are indexes into that list without headers,
 * because DayHistory wraps this adapter in SimpleSectionedRecyclerViewAdapter and refills the list
 * in place before notifying.
 */
package it.mahd.taxidriver.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.CustomTagGroup;

import java.util.ArrayList;
import java.util.List;

public class DayHistoryAdapter extends RecyclerView.Adapter<DayHistoryViewHolder> {

    /**
     * The same list object that DayHistory mutates; the constructor keeps the reference.
     */
    private List<CuocHistoryModel> historyList;

    public DayHistoryAdapter(List<CuocHistoryModel> historyList) {
        this.historyList = historyList;
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public void onBindViewHolder(DayHistoryViewHolder txeViewHolder, int i) {
        ArrayList<String> tags = new ArrayList<>();
        CuocHistoryModel txe = historyList.get(i);
        txeViewHolder.txtAccount.setText(txe.getAccount());
        txeViewHolder.txtStartTime.setText(UtilView.stringToDateTime(txe.getTimeBegin(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm"));
        txeViewHolder.txtEndTime.setText(UtilView.stringToDateTime(txe.getTimeEnd(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm"));
        //Điểm đón
        String addressStart = txe.getFrom().getAddress();
        if(addressStart == null || addressStart.isEmpty())
            addressStart = "Không có địa chỉ";
        txeViewHolder.txtStartAddress.setText(addressStart);
        //Điểm trả
        String addressToo = txe.getTo().getAddress();
        if(addressToo == null || addressToo.isEmpty())
            addressToo = "Không có địa chỉ";
        txeViewHolder.txtEndAddress.setText(addressToo);
        //Khoảng cách
        double distance = txe.getDistacne() / 1000;
        txeViewHolder.txtDistance.setText(UtilView.getFormatNumble1().format(distance) + " Km");

        //Tiền local
        double money = txe.getMoney();
        txeViewHolder.txtNetMoney.setText(UtilView.getFormatNumble().format(money) + " VND");
        //Phụ phí
        txeViewHolder.txtSubMoney.setText("Phụ phí: " + UtilView.getFormatNumble().format(txe.getPhuPhi()) + " VND");
        //Khuyến mãi
        if (txe.isComplete()) {
            if (txe.isSubPercent())
                txeViewHolder.txtPromotionMoney.setText("Khuyến mãi: " + "-" +
                        UtilView.getFormatNumble().format(txe.getMoneySellOff()) + "%");
            else
                txeViewHolder.txtPromotionMoney.setText("Khuyến mãi: " + "-" +
                        UtilView.getFormatNumble().format(txe.getMoneySellOff()) + " VND");
            txeViewHolder.txtFinalMoney.setText("Tổng cộng: " +
                    UtilView.getFormatNumble().format(UtilView.getPromotionMoney(txe)) + " VND");
        } else {
            txeViewHolder.txtFinalMoney.setText("Chưa hoàn thành");
        }

        if (txe.getCuocHopDong()) {
            tags.add("Cuốc hợp đồng");
        }
        // A tagged trip reuses the promotion line for the collected amount, cut to whole units by
        // intValue; for example 12345.6 is shown as 12345. Untagged trips hide that line, so the
        // promotion text set above is never visible.
        if (tags.size() > 0) {
            txeViewHolder.tagGroup.setGravity(CustomTagGroup.TagGravity.RIGHT);
            txeViewHolder.tagGroup.setTags(tags);
            txeViewHolder.tagGroup.setVisibility(View.VISIBLE);
            txeViewHolder.txtPromotionMoney.setText("Tiền thực thu: " + UtilView.getFormatNumble().format(
                    Double.valueOf(txe.getTienThucThu().intValue())) + " VND");
            txeViewHolder.txtPromotionMoney.setVisibility(View.VISIBLE);
        } else {
            txeViewHolder.tagGroup.setVisibility(View.GONE);
            txeViewHolder.txtPromotionMoney.setVisibility(View.GONE);
        }
    }

    @Override
    public DayHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.history_cardview_item_new, viewGroup, false);

        return new DayHistoryViewHolder(itemView);
    }
}
