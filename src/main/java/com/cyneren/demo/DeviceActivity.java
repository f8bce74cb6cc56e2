/*
 * Scans for BLE devices and lets the user pick one to hand back to the screen that started it. The
 * scan starts in onCreate and reports through onLeScan. onLeScan adds each new device to both
 * devices and the list's adapter, so a list position points to the same device in both. A tap
 * returns RESULT_OK with that device and finishes, and onDestroy stops the scan.
 */
package com.cyneren.demo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyneren.ble.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices that an LE scan finds, each once with its name and address. A tap returns
 * the device to the caller under EXTRA_DEVICE; the scan stops when the screen closes.
 */
public class DeviceActivity extends Activity implements BluetoothAdapter.LeScanCallback {
    public static final String EXTRA_DEVICE = "device";
    private BluetoothAdapter mBluetoothAdapter;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lv_devices = (ListView) findViewById(R.id.lv_devices);
        lv_devices.setAdapter(adapter);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The device object itself goes back as a Parcelable extra.
                intent.putExtra(EXTRA_DEVICE, devices.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Scanning starts at once with no timeout; only onDestroy stops it.
        mBluetoothAdapter.startLeScan(this);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Scan results can arrive off the UI thread, so the list and the adapter are changed only
        // on it, and together.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A device that is reported again is skipped, keeping one row per device.
                if (!devices.contains(device)) {
                    devices.add(device);
                    adapter.add(device.getName() + "\n" + device.getAddress());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBluetoothAdapter.stopLeScan(this);
    }
}
