/*
 * Adapts a list of CuocModel trips for a RecyclerView, choosing one of two view types per
 * position. A null element gets a bare ProgressBar row; every other element gets a cuoc_item row
 * filled with the trip's number, times, distance, wait time and money through CuocViewHodel. The
 * list is held by reference, so the owner must call the adapter's notify methods after changing
 * it, including adding or removing the null placeholder.
 */
package it.mahd.taxidriver.DongHo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.CuocModel;
import it.mahd.taxidriver.util.UtilView;

import java.util.List;

/**
 * Binds the meter's trips into cuoc_item rows. A null element stands for "more loading" and is
 * shown as a spinner. The print button asks the service to print (command 109, as the Book
 * screen's print button does) and shows CuocTrongCa's print dialog until the meter answers.
 */
public class CuocRecyclerViewAdapter extends RecyclerView.Adapter<CuocViewHodel> {

    private static final int TYPE_CUOC = 0;
    private static final int TYPE_LOADING = 1;
    private static final int COMMAND_PRINT = 109;

    private final List<CuocModel> cuocList;
    private final CuocTrongCa cuocTrongCa;

    public CuocRecyclerViewAdapter(List<CuocModel> cuocList, CuocTrongCa cuocTrongCa) {
        this.cuocList = cuocList;
        this.cuocTrongCa = cuocTrongCa;
    }

    @Override
    public int getItemCount() {
        return cuocList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null is the loading placeholder, so a list ending in null shows a spinner as its last
        // row.
        return cuocList.get(position) == null ? TYPE_LOADING : TYPE_CUOC;
    }

    @Override
    public CuocViewHodel onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            // The spinner is not inflated against the parent, so RecyclerView layout params are
            // set by hand: full width, its own height.
            progressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CuocViewHodel(progressBar);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cuoc_item, parent, false);
        return new CuocViewHodel(itemView);
    }

    @Override
    public void onBindViewHolder(CuocViewHodel holder, int position) {
        // Final so the click listener below can capture this trip for the dialog text.
        final CuocModel cuoc = cuocList.get(position);
        if (cuoc == null) {
            // The spinner row has no fields to fill.
            return;
        }
        holder.txtIdCuoc.setText("Cuốc số " + cuoc.getStt());
        holder.txtBeginTime.setText("Bắt đầu: " + cuoc.getBeginTimeString());
        holder.txtEndTime.setText("Kết thúc: " + cuoc.getEndTimeString());
        holder.txtDistance.setText("Quãng đường: " + UtilView.getFormatNumble1().format(cuoc.getCuocKm()) + " Km");
        holder.txtTimeWait.setText("Thời gian chờ: " + cuoc.getTimewait());
        holder.txtMoney.setText(UtilView.getFormatNumble().format(cuoc.getMoney()) + " VND");
        // A new listener is set on every bind, replacing the one left by the trip this recycled
        // row showed before.
        holder.btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceEvent event = new ServiceEvent();
                event.setCommand(COMMAND_PRINT);
                EventBus.getDefault().post(event);
                // The event carries only the command and no trip number, so the trip number
                // appears only in the dialog text.
                cuocTrongCa.showDialogPrint("Đang in cuốc số " + cuoc.getStt());
            }
        });
    }
}
