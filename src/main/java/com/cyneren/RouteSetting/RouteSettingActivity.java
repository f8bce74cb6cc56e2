/*
 * Lets the user pick a sound and a band for each output from two string-array resources, and keeps
 * the picks and a derived output name in App. onCreate fills eight pairs of spinners from App's
 * stored indices. onItemSelected works out which output and column changed, rebuilds that output's
 * name and calls sendRoute, which builds the frame for sendData. Tapping an output's button starts
 * RouteSoundChannelActivity with the output's two-digit code and current name.
 */
package com.cyneren.RouteSetting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.cyneren.RouteSoundChannel.RouteSoundChannelActivity;
import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.demo.App;
import com.cyneren.demo.ToastUtils;

/**
 * Routing of the eight outputs: each gets a sound (R.array.sound) and a frequency band
 * (R.array.freq), stored in app._soundAndFreqs[i] and sent as AA 0i 21 0<sound> <freq> BB. The
 * output's button opens its input mix.
 */
public class RouteSettingActivity extends Activity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private static final String LOG_TAG = "MY_LOG_TAG";
    private static final int[] ROUTE_IDS = {R.id.btn_ch1_route, R.id.btn_ch2_route, R.id.btn_ch3_route,
            R.id.btn_ch4_route, R.id.btn_ch5_route, R.id.btn_ch6_route, R.id.btn_ch7_route, R.id.btn_ch8_route};
    private static final int[] SOUND_IDS = {R.id.sp_ch1_sound, R.id.sp_ch2_sound, R.id.sp_ch3_sound,
            R.id.sp_ch4_sound, R.id.sp_ch5_sound, R.id.sp_ch6_sound, R.id.sp_ch7_sound, R.id.sp_ch8_sound};
    private static final int[] FREQ_IDS = {R.id.sp_ch1_freq, R.id.sp_ch2_freq, R.id.sp_ch3_freq,
            R.id.sp_ch4_freq, R.id.sp_ch5_freq, R.id.sp_ch6_freq, R.id.sp_ch7_freq, R.id.sp_ch8_freq};
    private App app;
    /**
     * Loaded before any listener is attached, because onItemSelected indexes them by spinner
     * position.
     */
    private String[] sounds, freqs;
    private Button[] buttons_route = new Button[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_routesetting);
        app = App.getInstance();
        sounds = getResources().getStringArray(R.array.sound);
        freqs = getResources().getStringArray(R.array.freq);
        for (int i = 0; i < 8; i++) {
            buttons_route[i] = (Button) findViewById(ROUTE_IDS[i]);
            buttons_route[i].setOnClickListener(this);
            buttons_route[i].setText("CH" + (i + 1) + ":" + app._routeSettingNames[i]);
            // The listener only acts on a choice that differs from the stored one, so showing the
            // stored choices sends nothing.
            Spinner sp_sound = (Spinner) findViewById(SOUND_IDS[i]);
            sp_sound.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, sounds));
            sp_sound.setSelection(app._soundAndFreqs[i][0]);
            sp_sound.setOnItemSelectedListener(this);
            Spinner sp_freq = (Spinner) findViewById(FREQ_IDS[i]);
            sp_freq.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, freqs));
            sp_freq.setSelection(app._soundAndFreqs[i][1]);
            sp_freq.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < 8; i++) {
            // 0 for this output's sound spinner, 1 for its band spinner, -1 when the spinner
            // belongs to another output; all eight outputs are tried.
            int column = parent.getId() == SOUND_IDS[i] ? 0 : parent.getId() == FREQ_IDS[i] ? 1 : -1;
            if (column >= 0 && app._soundAndFreqs[i][column] != position) {
                app._soundAndFreqs[i][column] = position;
                // Named as DebugActivity names a 0x21 frame: sound 0 gets no frequency suffix.
                int sound = app._soundAndFreqs[i][0];
                // Example: sound 3 with band 1 gives sounds[3] + freqs[1]; sound 0 gives sounds[0]
                // alone.
                app._routeSettingNames[i] = sounds[sound] + (sound == 0 ? "" : freqs[app._soundAndFreqs[i][1]]);
                // The stored name and the label change even when no device is connected.
                buttons_route[i].setText("CH" + (i + 1) + ":" + app._routeSettingNames[i]);
                sendRoute("0" + i, sound, app._soundAndFreqs[i][1]);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 8; i++) {
            if (v.getId() == ROUTE_IDS[i]) {
                // The output goes as "00" to "07", the same code used in the frames.
                RouteSoundChannelActivity.actionStart(this, "0" + i, app._routeSettingNames[i]);
            }
        }
    }

    /** The frequency goes lowest byte first: AA 02 21 03 01000000 BB is sound 3, band 1. */
    private void sendRoute(String ch_route, int sound, int freq) {
        // Each byte is masked after its shift, so a spinner position below 256 fills only the
        // first byte.
        byte[] hex_freq = new byte[4];
        hex_freq[0] = (byte) (freq & 0xff);
        hex_freq[1] = (byte) ((freq >> 8) & 0xff);
        hex_freq[2] = (byte) ((freq >> 16) & 0xff);
        hex_freq[3] = (byte) ((freq >> 24) & 0xff);
        sendData(TransUtils.hexStringToBytes("AA" + ch_route + "21" + "0" + sound +
                TransUtils.Bytes2Hex(hex_freq, hex_freq.length) + "BB"));
    }

    private void sendData(byte[] data) {
        CubicBLEDevice device = app.manager.cubicBLEDevice;
        // A write is tried only on a live link; otherwise a toast appears and the change stays
        // only in App.
        if (device != null && device.isConnected()) {
            Log.v(LOG_TAG, "你要发送的数据为:" + data);
            device.writeValue(data);
        } else {
            toastRunOnUi("No Connect");
        }
    }

    private void toastRunOnUi(final String s) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }
}
