/*
 * Checks that ViTienActivity shows its no-data text before any wallet exists, and that after
 * app.megerData merges a TaxiModelNew holding both wallet values, a pause and resume shows them
 * grouped with commas and followed by " VND", e.g. 1250000 as "1,250,000 VND".
 */
package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.TaxiModelNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViTienActivityTest {

    /** C6: the wallet of the service's trip model, refreshed on return; none yet says so. */
    @Test
    public void showsTheWalletOfTheTripModel() {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        ActivityController<ViTienActivity> controller = Robolectric.buildActivity(ViTienActivity.class).setup();
        TextView viTien = controller.get().findViewById(R.id.txtViTien);
        assertEquals("Chưa có dữ liệu", viTien.getText().toString());

        TaxiModelNew model = new TaxiModelNew();
        model.setViTien(1250000d);
        model.setViTien2(30000d);
        app.megerData(model);
        // Resuming is the point where the test expects the screen to read the merged model again.
        controller.pause().resume();
        assertEquals("1,250,000 VND", viTien.getText().toString());
        assertEquals("30,000 VND", ((TextView) controller.get().findViewById(R.id.txtViTien2)).getText().toString());
    }
}
