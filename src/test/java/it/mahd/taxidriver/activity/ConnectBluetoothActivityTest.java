/*
 * Robolectric test that fakes two bonded Bluetooth devices, starts the service and the
 * device-picker screen, and clicks the second list entry. It then checks that the device's address
 * and name are stored on the application object and that the service reports a connection.
 */
package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.TextView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;

import java.util.LinkedHashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ConnectBluetoothActivityTest {

    @Test
    public void choosingAPairedDeviceSavesItAndConnects() throws InterruptedException {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A LinkedHashSet keeps insertion order, and the click on position 1 below expects that
        // entry to be the ...:02 device.
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        for (String address : new String[]{"00:11:22:33:44:01", "00:11:22:33:44:02"}) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // substring(15) keeps the last two characters, so "00:11:22:33:44:02" gives
            // "METER-02".
            shadowOf(device).setName("METER-" + address.substring(15));
            paired.add(device);
        }
        shadowOf(adapter).setBondedDevices(paired);
        // Clears sticky events so none left by another test reach the service or screen.
        EventBus.getDefault().removeAllStickyEvents();
        ServiceController<AdsunService> service = Robolectric.buildService(AdsunService.class).create().startCommand(0, 0);

        ActivityController<ConnectBluetoothActivity> controller = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup();
        ConnectBluetoothActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.listDevices);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second device, so the stored address and name must belong to it.
        shadowOf(list).performItemClick(1);
        assertEquals("00:11:22:33:44:02", app.BtAddress.getValue());
        assertEquals("METER-02", app.BtName.getValue());

        TextView status = screen.findViewById(R.id.txtStatusBluetooth);
        // The status text is polled with waitFor rather than read right away.
        waitFor(() -> status.getText().toString().equals("Đã kết nối tới METER-02"));
        assertTrue(service.get().mConnected);
        // Tears down in lifecycle order, then clears sticky events so later tests start clean.
        controller.pause().stop().destroy();
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }
}
