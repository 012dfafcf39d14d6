package it.mahd.taxidriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import it.mahd.taxidriver.Main;

/**
 * Target of the dispatch-offer notification (KDV): brings Main forward, where Book shows the offer
 * again from the sticky TaxiModelNew.
 */
public class NhanDiemActivityKDV extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Main.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }
}
