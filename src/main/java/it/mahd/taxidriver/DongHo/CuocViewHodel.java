/*
 * Caches the views of one trip row (id, begin and end time, money, distance, waiting time and a
 * print button), each looked up once when the holder is built.
 */
package it.mahd.taxidriver.DongHo;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;

public class CuocViewHodel extends RecyclerView.ViewHolder {
    protected TextView txtIdCuoc, txtBeginTime, txtEndTime, txtMoney, txtDistance, txtTimeWait;
    protected ImageButton btnPrint;
    public CuocViewHodel(View itemView) {
        super(itemView);
        txtIdCuoc= (TextView) itemView.findViewById(R.id.txtIdCuoc);
        // The begin-time field is bound to the view with id txtVaoCa.
        txtBeginTime = (TextView) itemView.findViewById(R.id.txtVaoCa);
        txtEndTime = (TextView) itemView.findViewById(R.id.txtEndTime);
        txtMoney= (TextView) itemView.findViewById(R.id.txtMoney);
        txtDistance = (TextView) itemView.findViewById(R.id.txtDistanceHistory);
        txtTimeWait = (TextView) itemView.findViewById(R.id.txtTimeWait);
        btnPrint = (ImageButton) itemView.findViewById(R.id.btnPrint);
    }
}
