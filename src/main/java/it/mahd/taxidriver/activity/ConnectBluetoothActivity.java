/*
 * Fills a list from the adapter's bonded devices. The BluetoothDevice objects are kept in a
 * parallel list, so a tapped position maps back to its device. A tap saves the device's address
 * and name in DDApplication's stored values and asks AdsunService to connect. Nothing waits here
 * for the result: it arrives as a ConnectBluetoothEvent on EventBus. The subscription lives only
 * between onStart and onStop, so the status line follows the service only while the screen is
 * visible.
 */
package it.mahd.taxidriver.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.ConnectBluetoothEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the paired Bluetooth devices. The one tapped is saved as the taximeter (BtAddress,
 * BtName) and AdsunService connects to it; the service's ConnectBluetoothEvent shows the result.
 */
public class ConnectBluetoothActivity extends AppCompatActivity {

    private TextView txtStatus;
    /**
     * Kept in the same order as the names given to the ArrayAdapter, so list position i is
     * devices.get(i).
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the app-wide setting and is applied before the layout is set.
        setRequestedOrientation(getApp().getRequestedOrientation());
        setContentView(R.layout.activity_connect_bluetooth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Kết nối đồng hồ");

        txtStatus = (TextView) findViewById(R.id.txtStatusBluetooth);
        // Shows the stored choice, possibly from an earlier session, until an event or a tap
        // changes it.
        txtStatus.setText("Đồng hồ đã chọn: " + getApp().BtName.getValue() + " (" + getApp().BtAddress.getValue() + ")");

        List<String> names = new ArrayList<>();
        // Only devices that are already paired appear; with none, txtNoDevice is shown as the
        // empty view.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            devices.add(device);
            names.add(device.getName() + "\n" + device.getAddress());
        }
        ListView listView = (ListView) findViewById(R.id.listDevices);
        listView.setEmptyView(findViewById(R.id.txtNoDevice));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                // Saved before connectBluetooth is called, since that call takes no device
                // argument.
                getApp().BtAddress.setValue(device.getAddress());
                getApp().BtName.setValue(device.getName());
                txtStatus.setText("Đang kết nối tới " + device.getName());
                AdsunService.getInstance().connectBluetooth();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in onStart; the sticky event is delivered again when the screen
        // comes back.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Being sticky, the last known state also shows as soon as the screen opens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectBluetoothEvent event) {
        // The name comes from the event, not from the saved BtName.
        txtStatus.setText((event.isConnected() ? "Đã kết nối tới " : "Chưa kết nối tới ") + event.getNameDevice());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }
}
