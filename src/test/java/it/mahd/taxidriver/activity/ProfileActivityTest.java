/*
 * Stores a setting JSON, a driver name and a plate in the application, then builds ProfileActivity
 * twice and reads its labels. The first screen runs in the default mode. The second is built after
 * typeApp is set to KDV, and its account and vehicle number come from the userKdv and sotaiKdv
 * fields instead.
 */
package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static String text(ProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** C5: the stored driver details; a KDV driver's account and vehicle number are the KDV ones. */
    @Test
    public void showsTheStoredDriver() {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        // Plain and Kdv fields get different values, so each screen proves which pair it reads.
        app.Setting.setValue("{\"user\":\"tx01\",\"userKdv\":\"kdv01\",\"sotai\":\"123\",\"sotaiKdv\":\"K9\",\"model\":\"VIOS\",\"socho\":4}");
        app.DriverName.setValue("Nguyễn Văn A");
        app.licensePlate.setValue("51A-12345");

        ProfileActivity cdv = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Tài xế: Nguyễn Văn A", text(cdv, R.id.txtName));
        assertEquals("Tài khoản: tx01", text(cdv, R.id.txtUser));
        assertEquals("Số tài: 123", text(cdv, R.id.txtSotai));
        assertEquals("BS : 51A-12345", text(cdv, R.id.txtBienSo));
        assertEquals("Model: VIOS", text(cdv, R.id.txtModel));
        // socho 4 is shown with the unit appended: "4 chỗ".
        assertEquals("Số chỗ : 4 chỗ", text(cdv, R.id.txtSocho));

        app.typeApp.setValue(DDApplication.KDV);
        // A fresh screen is built after the mode change; the first one is not read again.
        ProfileActivity kdv = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Tài khoản: kdv01", text(kdv, R.id.txtUser));
        assertEquals("Số tài: K9", text(kdv, R.id.txtSotai));
    }
}
