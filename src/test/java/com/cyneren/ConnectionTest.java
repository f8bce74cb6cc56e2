/*
 * Drives the amplifier app through Robolectric's Bluetooth shadows. Each test connects through the
 * base class, or starts the main screen without connecting, and acts on that screen, its popup or
 * its dialogs. It then checks the toasts, the arrays held by app() and the last 18-hex-character
 * frame that written() returns. Notifications fed in through notifyHex carry the amplifier's
 * replies, which the app parses into those arrays.
 */
package com.cyneren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Connecting, reading the amplifier, favourites, save to amp and the senders, against Robolectric's
 * Bluetooth shadows.
 */
public class ConnectionTest extends AmpTestBase {
    @Test
    public void connectSwitchesNotificationsOnAndReadsTheDump() throws Exception {
        connect();
        assertTrue(ShadowToast.showedToast("Connected to AMP"));
        // The waiting dialog shown after connecting stays up until a complete dump has been
        // parsed.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Connecting enables notifications on the characteristic's client configuration
        // descriptor, which the dumps below depend on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic.getDescriptor(CubicBLEDevice.CLIENT_CONFIG_UUID).getValue());

        StringBuilder dump = new StringBuilder();
        // Each frame sets the value the asserts below read at the same channel and index. For
        // example, frame(2, 0x03, 3, 1500) ends up as _qs[2][3] == 1.5, so Q travels as
        // thousandths.
        dump.append(frame(2, 0x01, 3, -5)).append(frame(2, 0x02, 3, 1234)).append(frame(2, 0x03, 3, 1500));
        dump.append(frame(4, 0x06, 4, 120)).append(frame(1, 0x08, 1, -20)).append(frame(5, 0x21, 3, 1));
        dump.append(frame(6, 0x04, 2, 3000));
        for (int i = 0; i < 274; i++) {
            dump.append(frame(0, 0x18, 0, -40));
        }
        // The 0x0E frame closes each dump, and its index becomes _config.
        dump.append(frame(0, 0x0E, 3, 0));
        StringBuilder next = new StringBuilder();
        for (int i = 0; i < 281; i++) {
            next.append(frame(0, 0x18, 0, -30));
        }
        next.append(frame(0, 0x0E, 4, 0));
        notifyHex(dump.toString());
        // Only the first 140 frames of the second dump are sent, so the asserts below still see
        // the first dump's values: a partial dump changes neither _noise nor _config.
        notifyHex(next.substring(0, 140 * 18));
        waitFor(() -> !waiting.isShowing());
        assertTrue(ShadowToast.showedToast("Success"));
        assertEquals(-5, app()._boosts[2][3]);
        assertEquals(1234, app()._f0s[2][3], 0);
        assertEquals(1.5, app()._qs[2][3], 0);
        assertEquals(120, app()._tdls[4]);
        assertEquals(-20, app()._settings[0][1]);
        assertEquals("Rear L High", app()._routeSettingNames[5]);
        assertEquals(2, app()._filters[6][0]);
        assertEquals(3000, app()._filters[6][1]);
        assertEquals(-40, app()._noise);
        assertEquals(3, app()._config);
        // The remaining frames complete the second dump, after which its noise and favourite
        // values replace the first ones.
        notifyHex(next.substring(140 * 18));
        waitFor(() -> app()._config == 4);
        assertEquals(-30, app()._noise);
    }

    @Test
    public void dropToastsLostConnectionAndConnectWhenConnectedSaysSo() throws Exception {
        connect();
        // A second press while connected only toasts and starts no activity for a result.
        main.findViewById(R.id.btn_connect).performClick();
        idle();
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // A disconnect reported by the GATT shadow must both toast and leave the device marked as
        // not connected.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(main.getString(R.string.lost_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(app().manager.cubicBLEDevice.isConnected());
    }

    @Test
    public void favouriteSendsItsFrameAndSetsTitle() throws Exception {
        connect();
        main.findViewById(R.id.tvPopup).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.lsvMore);
        // Popup rows are in favourite order, so row 2 is favourite 3, sent as index byte 03 of
        // command 0x10 on channel 00.
        shadowOf(rows).performItemClick(2);
        assertEquals("AA00100300000000BB", written());
        assertEquals("Favorite 3", ((TextView) main.findViewById(R.id.tv_title_main)).getText().toString());
        assertEquals(3, app()._config);
    }

    @Test
    public void saveToAmpChecksCurrentFavouriteAndSendsChosenOne() throws Exception {
        connect();
        // With _config 2 the save dialog must check row 1, one less than the favourite number;
        // clicking row 4 then sends 05 under command 0x0C.
        app()._config = 2;
        main.findViewById(R.id.btn_savetoamp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getCount());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(4);
        assertEquals("AA000C0500000000BB", written());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screenFrameReachesTheAmplifier() throws Exception {
        connect();
        SeekBar noise = open(main, R.id.btn_noise).findViewById(R.id.sb_noise);
        // Noise slider progress is the level plus 96, so 86 is sent as -10, which is F6FFFFFF in
        // little-endian two's complement.
        noise.setProgress(86);
        assertEquals("AA001800F6FFFFFFBB", written());
    }

    @Test
    public void notConnectedDropsFramesWithNoConnect() throws Exception {
        // startMain opens the main screen without connecting, so every frame below must be
        // refused.
        startMain();
        main.findViewById(R.id.tvPopup).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) popup.getContentView().findViewById(R.id.lsvMore)).performItemClick(0);
        idle();
        assertEquals("No Connect", ShadowToast.getTextOfLatestToast());
        // No waiting dialog appears for a favourite picked while disconnected.
        assertNull(ShadowDialog.getLatestDialog());
        SeekBar noise = open(main, R.id.btn_noise).findViewById(R.id.sb_noise);
        // Clearing the toast record makes the next assert depend only on the slider change.
        ShadowToast.reset();
        noise.setProgress(50);
        idle();
        assertEquals("No Connect", ShadowToast.getTextOfLatestToast());
        // Refusing frames must not create a device as a side effect.
        assertNull(app().manager.cubicBLEDevice);
    }
}
