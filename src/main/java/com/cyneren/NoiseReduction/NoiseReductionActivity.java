/*
 * Declares an empty class with no members.
 */
package com.cyneren.NoiseReduction;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.demo.App;
import com.cyneren.demo.ToastUtils;

public class NoiseReductionActivity extends Activity
        implements SeekBar.OnSeekBarChangeListener{
    private static final String LOG_TAG = "MY_LOG_TAG";
    private App app;
    private SeekBar sb_noise;
    private TextView tv_noise;
    /**
     * A value of 1 makes MySeekBarChange log and skip sending. It starts at 1 so restoring the
     * saved level in onCreate sends nothing, and it is set to 0 at the end of onCreate.
     */
    private int sendcan=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_noisereduction);
        app = App.getInstance();

        sb_noise = (SeekBar)findViewById(R.id.sb_noise);
        sb_noise.setOnSeekBarChangeListener(this);

        tv_noise = (TextView) findViewById(R.id.tv_noise);
        // Progress is dB+96, so a stored -40 dB gives progress 56. If this changes the bar's
        // progress, onProgressChanged runs here while sending is still blocked.
        sb_noise.setProgress(app._noise+96);
        // Makes a label still reading -96dB match the red OFF that onProgressChanged shows for
        // that level.
        if (tv_noise.getText().toString().equals("-96dB")){
            tv_noise.setText("OFF");
            tv_noise.setTextColor(tv_noise.getResources().getColor(R.color.red));
        }
        sendcan=0;
        
    }

         @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        int dB;
        // Inverse of the onCreate mapping: progress 56 gives -40 dB, and progress 0 gives -96.
        dB = progress-96;

        switch (seekBar.getId()) {
            case R.id.sb_noise:
                app._noise = dB;
                if (dB==-96){
                    tv_noise.setText("OFF");
                    tv_noise.setTextColor(tv_noise.getResources().getColor(R.color.red));
                }else {
                    tv_noise.setText(String.valueOf(dB) + "dB");
                    tv_noise.setTextColor(tv_noise.getResources().getColor(R.color.white));
                }
                MySeekBarChange("00", dB);
                break;
     }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Frames the value as "AA", the channel code, command "18", "00", four bytes of dB least
     * significant first, then "BB". For example, -40 is 0xFFFFFFD8, giving the bytes D8 FF FF FF.
     */
    private void MySeekBarChange(String ch_noise, int dB) {
        if (sendcan==1){
            Log.v(LOG_TAG, "sendcan==1");
        }else {
            Log.v(LOG_TAG, "sendcan==0");
            byte[] hex_dB = new byte[4];
            hex_dB[0] = (byte) (dB & 0xff);
            hex_dB[1] = (byte) ((dB >> 8) & 0xff);
            hex_dB[2] = (byte) ((dB >> 16) & 0xff);
            hex_dB[3] = (byte) ((dB >> 24) & 0xff);
            sendData(TransUtils.hexStringToBytes("AA" + ch_noise + "18" + "00" +
                    TransUtils.Bytes2Hex(hex_dB, hex_dB.length) + "BB"));
        }
    }
    /**
     * Writes only when the App's manager holds a device that reports connected; otherwise a "No
     * Connect" toast is shown.
     */
    private void sendData(byte[] data) {
        CubicBLEDevice device = app.manager.cubicBLEDevice;
        if (device != null && device.isConnected()) {
            Log.v(LOG_TAG, "你要发送的数据为:" + data);
            device.writeValue(data);
        } else {
            toastRunOnUi("No Connect");
        }
    }

    /**
     * Posts through runOnUiThread so the toast is shown on the UI thread whatever thread calls
     * this.
     */
    private void toastRunOnUi(final String s) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }
}
