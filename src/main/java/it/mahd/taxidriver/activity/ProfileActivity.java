package it.mahd.taxidriver.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingMode;

/**
 * The driver's details as stored at sign-in: name, account, vehicle number, plate, model, seats.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.profile_title);

        DDApplication app = (DDApplication) getApplication();
        SettingMode setting = app.getSetting();
        ((TextView) findViewById(R.id.txtName)).setText("Tài xế: " + app.DriverName.getValue());
        ((TextView) findViewById(R.id.txtUser)).setText("Tài khoản: " + app.getUser_2());
        ((TextView) findViewById(R.id.txtSotai)).setText("Số tài: " + (!app.isKDV() ? setting.getSotai() : setting.getSotaiKdv()));
        ((TextView) findViewById(R.id.txtBienSo)).setText("BS : " + app.licensePlate.getValue());
        ((TextView) findViewById(R.id.txtModel)).setText("Model: " + setting.getModel());
        ((TextView) findViewById(R.id.txtSocho)).setText("Số chỗ : " + setting.getSocho() + " chỗ");
    }
}
