package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.TextView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.ConnectBluetoothEvent;

import java.util.LinkedHashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConnectBluetoothActivityTest {

    @Test
    public void choosingAPairedDeviceSavesItAndConnects() {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        for (String address : new String[]{"00:11:22:33:44:01", "00:11:22:33:44:02"}) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName("METER-" + address.substring(15));
            paired.add(device);
        }
        shadowOf(adapter).setBondedDevices(paired);
        EventBus.getDefault().removeAllStickyEvents();

        ActivityController<ConnectBluetoothActivity> controller = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup();
        ConnectBluetoothActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.listDevices);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("00:11:22:33:44:02", app.BtAddress.getValue());
        assertEquals("METER-02", app.BtName.getValue());

        EventBus.getDefault().postSticky(new ConnectBluetoothEvent(true, "METER-02"));
        ShadowLooper.idleMainLooper();
        assertEquals("Đã kết nối tới METER-02", ((TextView) screen.findViewById(R.id.txtStatusBluetooth)).getText().toString());
        controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }
}
