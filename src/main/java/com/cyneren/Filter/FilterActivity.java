/*
 * Shows and edits the crossover of the eight outputs kept in App._filters, and sends each change
 * to the amplifier over the shared BLE link. onCreate binds the views and draws every output
 * through showFilter while sendcan still blocks sending. Clicks step the filter type or slope, or
 * open a prompt for the frequency. Each edit updates _filters, redraws that output and passes the
 * values to MyFilterChange. MyFilterChange builds the frame and hands it to sendData, which writes
 * it only when a device is connected.
 */
package com.cyneren.Filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.demo.App;
import com.cyneren.demo.ToastUtils;

import java.lang.reflect.Field;

/**
 * Crossover of the eight outputs: filter type app._filters[i][0], frequency [i][1] and slope
 * [i][2]. Type and frequency go out as AA 0i 04 0<type> <frequency> BB, the slope as
 * AA 0i 05 0<[i][3]> <slope> BB.
 */
public class FilterActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "MY_LOG_TAG";
    private static final String[] TYPES = {"OFF", "HPF", "LPF"};
    /**
     * Slope choices in dB, in the order a slope click steps through them.
     */
    private static final int[] SLOPES = {6, 12, 18, 24};
    /**
     * The four ID arrays are indexed by output, 0 to 7; onClick finds the output by matching the
     * clicked view's ID against them.
     */
    private static final int[] NAME_IDS = {R.id.tv_ch1_showOut_filter, R.id.tv_ch2_showOut_filter,
            R.id.tv_ch3_showOut_filter, R.id.tv_ch4_showOut_filter, R.id.tv_ch5_showOut_filter,
            R.id.tv_ch6_showOut_filter, R.id.tv_ch7_showOut_filter, R.id.tv_ch8_showOut_filter};
    private static final int[] TYPE_IDS = {R.id.btn_ch1_type, R.id.btn_ch2_type, R.id.btn_ch3_type,
            R.id.btn_ch4_type, R.id.btn_ch5_type, R.id.btn_ch6_type, R.id.btn_ch7_type, R.id.btn_ch8_type};
    private static final int[] FREQ_IDS = {R.id.tv_ch1_freq, R.id.tv_ch2_freq, R.id.tv_ch3_freq,
            R.id.tv_ch4_freq, R.id.tv_ch5_freq, R.id.tv_ch6_freq, R.id.tv_ch7_freq, R.id.tv_ch8_freq};
    private static final int[] SLOPE_IDS = {R.id.btn_ch1_slope, R.id.btn_ch2_slope, R.id.btn_ch3_slope,
            R.id.btn_ch4_slope, R.id.btn_ch5_slope, R.id.btn_ch6_slope, R.id.btn_ch7_slope, R.id.btn_ch8_slope};
    private App app;
    /**
     * While sendcan is 1 the stored values are only shown. onCreate clears it at the end, so
     * opening the screen sends nothing.
     */
    private int sendcan = 1;
    /**
     * Filled in onCreate; showFilter reads them, so it must not run before they are set.
     */
    private Button[] buttons_type = new Button[8];
    private TextView[] textViews_freq = new TextView[8];
    private Button[] buttons_slope = new Button[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_filter);
        app = App.getInstance();
        for (int i = 0; i < 8; i++) {
            ((TextView) findViewById(NAME_IDS[i])).setText(app._routeSettingNames[i]);
            buttons_type[i] = (Button) findViewById(TYPE_IDS[i]);
            buttons_type[i].setOnClickListener(this);
            textViews_freq[i] = (TextView) findViewById(FREQ_IDS[i]);
            textViews_freq[i].setOnClickListener(this);
            buttons_slope[i] = (Button) findViewById(SLOPE_IDS[i]);
            buttons_slope[i].setOnClickListener(this);
            showFilter(i);
        }
        // From here on, changes made by the user are sent to the device.
        sendcan = 0;
    }

    /**
     * Writes output i's stored type, frequency and slope to its views and sends nothing. A type
     * beyond TYPES is shown as its number, so type 5 shows "5".
     */
    private void showFilter(int i) {
        int type = app._filters[i][0];
        buttons_type[i].setText(type < TYPES.length ? TYPES[type] : String.valueOf(type));
        textViews_freq[i].setText(String.valueOf(app._filters[i][1]));
        buttons_slope[i].setText(app._filters[i][2] + "dB");
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 8; i++) {
            if (v.getId() == TYPE_IDS[i]) {
                // Steps OFF, HPF, LPF and back to OFF: 2 becomes (2+1)%3 = 0. An out-of-range type
                // such as 4 lands on (4+1)%3 = 2, LPF.
                app._filters[i][0] = (app._filters[i][0] + 1) % TYPES.length;
                showFilter(i);
                // The new type goes out in one 04 frame together with the unchanged frequency.
                sendFilter(i);
            } else if (v.getId() == FREQ_IDS[i]) {
                alertEditText(i);
            } else if (v.getId() == SLOPE_IDS[i]) {
                // Finds the slope after the stored one. Example: 12 matches at k = 1, so next = 2
                // and the slope becomes 18. The loop stops before the last entry, so 24, or any
                // value not in SLOPES, leaves next at 0 and wraps to 6.
                int next = 0;
                for (int k = 0; k < SLOPES.length - 1; k++) {
                    if (SLOPES[k] == app._filters[i][2]) {
                        next = k + 1;
                    }
                }
                app._filters[i][2] = SLOPES[next];
                showFilter(i);
                sendSlope(i);
            }
        }
    }

    /** The frequency prompt: 20 to 20000, as the EQ's f0. Empty, unreadable or out of range keeps it open. */
    private void alertEditText(final int i) {
        // The prompt starts with the frequency now shown and the cursor at its end.
        View promptsView = LayoutInflater.from(this).inflate(R.layout.prompts, null);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setText(textViews_freq[i].getText());
        userInput.setSelection(userInput.getText().length());
        // Not cancelable, so only OK or Cancel can close it, and canCloseDialog decides whether a
        // click really dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(promptsView).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(userInput.getText())) {
                            toastRunOnUi("can not empty");
                            canCloseDialog(dialog, false);
                            return;
                        }
                        try {
                            // Decimals are accepted and the range check is inclusive: 20 and 20000
                            // pass, 19.9 fails.
                            double f = Double.valueOf(userInput.getText().toString());
                            if (f > 20000 || f < 20) {
                                toastRunOnUi("Type in 20~20000");
                                canCloseDialog(dialog, false);
                                return;
                            }
                            // The cast drops the fraction, so 80.7 is stored and sent as 80.
                            app._filters[i][1] = (int) f;
                            showFilter(i);
                            sendFilter(i);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            toastRunOnUi("Type in 20~20000");
                            canCloseDialog(dialog, false);
                            return;
                        }
                        // Reached only after a valid value was stored and sent; setting mShowing
                        // back lets the dialog dismiss.
                        canCloseDialog(dialog, true);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel changes nothing, but an earlier rejected OK may have cleared
                        // mShowing, so it is set back to let the dialog close.
                        dialog.cancel();
                        canCloseDialog(dialog, true);
                    }
                }).create();
        alertDialog.show();
    }

    /** Clearing the dialog's mShowing keeps it open after a button click. */
    private void canCloseDialog(DialogInterface dialog, boolean close) {
        try {
            // The field is looked up on the superclass of the dialog's runtime class; if it is not
            // found, the exception is printed and the dialog closes as usual.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: output 1 (i = 0) as HPF at 80 Hz sends AA 00 04 01 50000000 BB.
     */
    private void sendFilter(int i) {
        MyFilterChange("0" + i, "04", "0" + app._filters[i][0], app._filters[i][1]);
    }

    private void sendSlope(int i) {
        // A 12 dB slope with slot 0 sends AA 00 05 00 0C000000 BB.
        MyFilterChange("0" + i, "05", "0" + app._filters[i][3], app._filters[i][2]);
    }

    /** The value goes lowest byte first, so 80 Hz becomes 50 00 00 00. */
    private void MyFilterChange(String ch_filter, String order, String slot, int value) {
        // While onCreate is drawing, the frame is only logged and dropped.
        if (sendcan == 1) {
            Log.v(LOG_TAG, "sendcan==1");
        } else {
            byte[] hex_value = new byte[4];
            // Each byte is masked after its shift, so a negative value still fits: -1 gives FF FF
            // FF FF.
            hex_value[0] = (byte) (value & 0xff);
            hex_value[1] = (byte) ((value >> 8) & 0xff);
            hex_value[2] = (byte) ((value >> 16) & 0xff);
            hex_value[3] = (byte) ((value >> 24) & 0xff);
            // The parts are joined as hex text and turned back into bytes, so each part must have
            // an even number of digits, as the two-digit channel, order and slot strings do.
            sendData(TransUtils.hexStringToBytes("AA" + ch_filter + order + slot +
                    TransUtils.Bytes2Hex(hex_value, hex_value.length) + "BB"));
        }
    }

    private void sendData(byte[] data) {
        CubicBLEDevice device = app.manager.cubicBLEDevice;
        // Without a live link the edit stays stored in App and only a toast reports it; nothing is
        // queued for later.
        if (device != null && device.isConnected()) {
            device.writeValue(data);
        } else {
            toastRunOnUi("No Connect");
        }
    }

    private void toastRunOnUi(final String s) {
        // Posts to the UI thread, so any caller can use it, including the dialog callbacks.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }
}
