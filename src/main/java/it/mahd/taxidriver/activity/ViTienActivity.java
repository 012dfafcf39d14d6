package it.mahd.taxidriver.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.util.UtilView;

/**
 * The KDV wallet: the two balances of the latest trip model the service received from the server.
 */
public class ViTienActivity extends AppCompatActivity {

    private TextView txtViTien;
    private TextView txtViTien2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vi_tien);
        setTitle(R.string.wallet);
        txtViTien = (TextView) findViewById(R.id.txtViTien);
        txtViTien2 = (TextView) findViewById(R.id.txtViTien2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaxiModelNew taxiModelNew = ((DDApplication) getApplication()).getRootTaxiModel();
        if (taxiModelNew != null) {
            txtViTien.setText(UtilView.getFormatNumble().format(taxiModelNew.getViTien()) + " VND");
            txtViTien2.setText(UtilView.getFormatNumble().format(taxiModelNew.getViTien2()) + " VND");
        } else {
            txtViTien.setText("Chưa có dữ liệu");
            txtViTien2.setText("Chưa có dữ liệu");
        }
    }
}
