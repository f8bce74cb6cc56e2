/*
 * Covers the main screen's start-up Bluetooth checks and its back-key quit prompt. Start-up asks
 * to enable a switched-off adapter and finishes if that is refused; it closes at once, with a
 * toast, when no adapter exists. Quitting with Yes closes the GATT connection and drops the device
 * before finishing, while No keeps the screen running.
 */
package com.cyneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import com.cyneren.ble.R;
import com.cyneren.demo.DebugActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** Starting the main screen and quitting the app. */
public class MainScreenTest extends AmpTestBase {
    @Test
    public void startShowsButtonsAndAsksForBluetoothUntilRefused() {
        // With the adapter off, start-up must request enabling through an activity for result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        startMain();
        assertEquals("Connect", ((Button) main.findViewById(R.id.btn_connect)).getText().toString());
        assertEquals("Crossover", ((Button) main.findViewById(R.id.btn_crossover)).getText().toString());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Cancelling that request ends the activity.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWithBluetoothOnAsksNothing() {
        startMain();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(main.isFinishing());
    }

    @Test
    public void startWithoutAdapterClosesWithNotSupported() {
        // The supported flag is static shadow state, so it is reset in finally to keep it from
        // leaking into later tests.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).create().get();
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    @Test
    public void quitYesDisconnectsAndEnds() throws Exception {
        connect();
        // Back opens a confirmation dialog instead of leaving at once.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Yes must close the GATT and clear the manager's device before the activity finishes.
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(app().manager.cubicBLEDevice);
        assertTrue(main.isFinishing());
    }

    @Test
    public void quitNoStays() {
        startMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // No dismisses the prompt and keeps the activity running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
    }
}
