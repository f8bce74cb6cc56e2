/*
 * Gives Robolectric tests helpers to start screens, connect to a simulated amplifier, read what
 * the app wrote and send replies back. Every screen opened through start is recorded in
 * controllers and torn down after each test. connect must run before written or notifyHex give
 * useful results, since it sets gatt and characteristic. frame builds expected frames in the same
 * low-byte-first layout the app uses.
 */
package com.cyneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.demo.App;
import com.cyneren.demo.DebugActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app from its main screen, with Robolectric's Bluetooth shadows as the amplifier: a
 * scanned device, its GATT service, the bytes written to it and notifications sent back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AmpTestBase {
    /**
     * Every screen started through start, in order; connect relies on the last one being the
     * device list.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    protected DebugActivity main;
    protected BluetoothDevice device;
    protected BluetoothGatt gatt;
    protected BluetoothGattCharacteristic characteristic;

    @Before
    public void bluetoothOn() {
        // Enabled before each test so the app can scan and connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            // Screens already destroyed, such as the device list in connect, are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    protected App app() {
        return App.getInstance();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the screen is showing when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected DebugActivity startMain() {
        main = start(DebugActivity.class, new Intent());
        return main;
    }

    /** Clicks a button of the given screen and opens the screen that it starts. */
    protected Activity open(Activity from, int buttonId) throws Exception {
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The next started screen's class is read from its intent, and the screen is built with
        // that same intent so its extras are kept.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Connect, a scan that reports the amplifier twice, a tap on it, and the GATT link coming up. */
    protected void connect() throws Exception {
        startMain();
        main.findViewById(R.id.btn_connect).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity list = start(Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class),
                request.intent);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(device).setName("AMP");
        // The same device is reported twice to check that the list shows it once.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        idle();
        ListView devices = list.findViewById(R.id.lv_devices);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("AMP\n00:11:22:33:AA:BB", devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());
        // Destroying the list, as the platform would after finish, is what stops the scan checked
        // next.
        controllers.get(controllers.size() - 1).pause().stop().destroy();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Hands the list's result to the main screen as if it had just come back from the list.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // The client that was opened for this device when the main screen connected.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(CubicBLEDevice.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write and notify properties plus the configuration descriptor let the app write
        // frames and turn on notifications.
        characteristic = new BluetoothGattCharacteristic(CubicBLEDevice.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CubicBLEDevice.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        // Fires the connected callback, which starts service discovery; the test then waits for
        // the main screen's first frame.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitFor(() -> "AA000B0000000000BB".equals(written()));
    }

    /** The last frame written to the amplifier's characteristic, as hex. */
    protected String written() {
        // Null before connect or before any write.
        byte[] bytes = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
        return bytes == null ? null : TransUtils.Bytes2Hex(bytes, bytes.length);
    }

    /** Sends hex to the app as the amplifier's notifications, 20 bytes at a time. */
    protected void notifyHex(String hex) {
        byte[] bytes = TransUtils.hexStringToBytes(hex);
        // Example: a 45-byte string arrives as chunks of 20, 20 and 5, each through the
        // three-argument callback.
        for (int i = 0; i < bytes.length; i += 20) {
            byte[] chunk = java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, chunk);
        }
        // Runs the UI work that the notifications posted.
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a value into the prompt that a field opens and presses OK. */
    protected AlertDialog enter(Activity screen, int fieldId, String value) {
        screen.findViewById(fieldId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(value);
        // The dialog is returned so a test can check whether a rejected value kept it showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as worker threads post to it; 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, 10 s in all; each round sleeps in real time for worker
        // threads, then advances the looper's clock.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A frame as the amplifier sends it: channel, command, slot and a value, low byte first. */
    protected static String frame(int channel, int command, int slot, int value) {
        // Example: frame(1, 4, 1, 80) gives AA01040150000000BB, and a value of -96 gives the value
        // bytes A0FFFFFF.
        return String.format("AA%02X%02X%02X%02X%02X%02X%02XBB", channel, command, slot, value & 0xFF,
                (value >> 8) & 0xFF, (value >> 16) & 0xFF, (value >>> 24) & 0xFF);
    }
}
