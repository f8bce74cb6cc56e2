/*
 * Wraps one Android GATT client connection to a BLE device that offers the 0xFFE0 service and its
 * 0xFFE1 characteristic. The constructor starts the connection. The platform then calls back here,
 * which sets connected, starts service discovery and posts each stage as a BroadcastEvent. Writes
 * and notification setup look the characteristic up again each time, so they only take effect once
 * discovery has found the service.
 */
package com.cyneren.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * The GATT link to the amplifier. Frames are written to its serial characteristic and its
 * notifications come back as ACTION_DATA_AVAILABLE; every state change is posted on EventBus as
 * a BroadcastEvent.
 */
public class CubicBLEDevice extends BluetoothGattCallback {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing it tells the peripheral
     * to start or stop notifying.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String ACTION = "com.rfstar.kevin.service.";
    private final BluetoothGatt gatt;
    /**
     * Set only by callbacks and disconnectedDevice; it is already true at STATE_CONNECTED, before
     * services are discovered.
     */
    private boolean connected;

    public CubicBLEDevice(Context context, BluetoothDevice device) {
        // Posted before connectGatt is called, so CONNECTING goes out before any state callback
        // can run.
        post(ACTION + "ACTION_GATT_CONNECTING", null);
        // autoConnect false asks for a direct connection now rather than waiting for the device to
        // come into range.
        gatt = device.connectGatt(context, false, this);
    }

    public boolean isConnected() {
        return connected;
    }

    public void writeValue(byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic();
        // Without a discovered service the frame is dropped silently, even though isConnected may
        // already be true.
        if (characteristic != null) {
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
        }
    }

    public void setNotification(boolean enable) {
        BluetoothGattCharacteristic characteristic = characteristic();
        if (characteristic == null) {
            return;
        }
        // Enabling it locally only routes notifications to this callback; the descriptor write
        // below is what makes the peripheral send them.
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    public void disconnectedDevice() {
        // Cleared first so isConnected turns false at once; after close this gatt cannot be used
        // again, so a new connection needs a new instance.
        connected = false;
        gatt.disconnect();
        gatt.close();
    }

    private BluetoothGattCharacteristic characteristic() {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            post(ACTION + "ACTION_GATT_CONNECTED", null);
            // Discovery starts on every connect, and its result arrives in onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connected = false;
            post(ACTION + "ACTION_GATT_DISCONNECTED", null);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery posts nothing, so a listener waiting for SERVICES_DISCOVERED gets no
        // event.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            post(ACTION + "ACTION_GATT_SERVICES_DISCOVERED", null);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The older callback reads the value from the characteristic; the three-argument overload
        // below receives the value directly on newer platform versions.
        post(ACTION + "ACTION_DATA_AVAILABLE", characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        post(ACTION + "ACTION_DATA_AVAILABLE", value);
    }

    private static void post(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra(ACTION + "EXTRA_DATA", data);
        }
        // EventBus delivers on the posting thread unless a subscriber asks otherwise, and GATT
        // callbacks without a handler arrive on a Bluetooth binder thread, not the UI thread.
        EventBus.getDefault().post(new BroadcastEvent(intent));
    }
}
