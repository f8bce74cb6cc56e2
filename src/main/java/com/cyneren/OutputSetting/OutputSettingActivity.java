/*
 * Lets the user set, for eight output channels, a level in dB, a flag shown as "+"/"-", and a mute
 * flag shown as "Mute" or "CHn". All of these are kept in the shared App instance's _settings: row
 * 0 holds levels, row 1 the +/- flags and row 2 the mute flags. Each change is sent to the
 * connected BLE device. Every send goes through MySeekBarChange, which builds a frame from the
 * channel code, the command code held in the shared field order, and a 32-bit value. onCreate
 * restores all controls from App while sendcan is 1, so restoring sends nothing, and then clears
 * sendcan.
 */
package com.cyneren.OutputSetting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.demo.App;
import com.cyneren.demo.ToastUtils;

public class OutputSettingActivity extends Activity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final String LOG_TAG = "MY_LOG_TAG";
    private App app;
    private SeekBar sb_ch1, sb_ch2, sb_ch3, sb_ch4, sb_ch5, sb_ch6, sb_ch7, sb_ch8;
    private TextView tv_ch1, tv_ch2, tv_ch3, tv_ch4, tv_ch5, tv_ch6, tv_ch7, tv_ch8;
    /**
     * A value of 1 blocks MySeekBarChange from sending. It stays 1 while onCreate restores the
     * controls and is set to 0 at its end.
     */
    private int sendcan=1;
    /**
     * Command code placed in each frame. onProgressChanged sets "08", checkMute sets "09" and
     * checkPhase sets "0A", each before calling MySeekBarChange, which reads it.
     */
    private String order;
    private TextView tv_ch1_show, tv_ch2_show, tv_ch3_show, tv_ch4_show, tv_ch5_show, tv_ch6_show, tv_ch7_show, tv_ch8_show;
    private Button btn_ch1_p, btn_ch2_p, btn_ch3_p, btn_ch4_p, btn_ch5_p, btn_ch6_p, btn_ch7_p, btn_ch8_p,
    btn_ch1_m,btn_ch2_m,btn_ch3_m,btn_ch4_m,btn_ch5_m,btn_ch6_m,btn_ch7_m,btn_ch8_m;
    /**
     * Holds the eight name labels first and the eight level labels after them.
     */
    private TextView[] textViews;
    /**
     * Two-digit channel code "00" to "07", set by onClick before checkPhase or checkMute reads it
     * to send.
     */
    private String ch_setting;
    Spinner province,city;
    String tProvince, tCity;
    /**
     * Indexed by channel 0 to 7, in the same order as the _settings columns.
     */
    private Button[] buttons_p;
    private Button[] buttons_m;
    private Context context = this;

    /**
     * The two-argument getDrawable used below needs API 21, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_outputsetting);
        app = App.getInstance();

        sb_ch1 = (SeekBar) findViewById(R.id.sb_ch1_setting);
        sb_ch1.setOnSeekBarChangeListener(this);
        sb_ch2 = (SeekBar) findViewById(R.id.sb_ch2_setting);
        sb_ch2.setOnSeekBarChangeListener(this);
        sb_ch3 = (SeekBar) findViewById(R.id.sb_ch3_setting);
        sb_ch3.setOnSeekBarChangeListener(this);
        sb_ch4 = (SeekBar) findViewById(R.id.sb_ch4_setting);
        sb_ch4.setOnSeekBarChangeListener(this);
        sb_ch5 = (SeekBar) findViewById(R.id.sb_ch5_setting);
        sb_ch5.setOnSeekBarChangeListener(this);
        sb_ch6 = (SeekBar) findViewById(R.id.sb_ch6_setting);
        sb_ch6.setOnSeekBarChangeListener(this);
        sb_ch7 = (SeekBar) findViewById(R.id.sb_ch7_setting);
        sb_ch7.setOnSeekBarChangeListener(this);
        sb_ch8 = (SeekBar) findViewById(R.id.sb_ch8_setting);
        sb_ch8.setOnSeekBarChangeListener(this);


        tv_ch1 = (TextView) findViewById(R.id.tv_ch1_setting);
        tv_ch2 = (TextView) findViewById(R.id.tv_ch2_setting);
        tv_ch3 = (TextView) findViewById(R.id.tv_ch3_setting);
        tv_ch4 = (TextView) findViewById(R.id.tv_ch4_setting);
        tv_ch5 = (TextView) findViewById(R.id.tv_ch5_setting);
        tv_ch6 = (TextView) findViewById(R.id.tv_ch6_setting);
        tv_ch7 = (TextView) findViewById(R.id.tv_ch7_setting);
        tv_ch8 = (TextView) findViewById(R.id.tv_ch8_setting);

        tv_ch1_show = (TextView) findViewById(R.id.tv_ch1_showOut_setting);
        tv_ch2_show = (TextView) findViewById(R.id.tv_ch2_showOut_setting);
        tv_ch3_show = (TextView) findViewById(R.id.tv_ch3_showOut_setting);
        tv_ch4_show = (TextView) findViewById(R.id.tv_ch4_showOut_setting);
        tv_ch5_show = (TextView) findViewById(R.id.tv_ch5_showOut_setting);
        tv_ch6_show = (TextView) findViewById(R.id.tv_ch6_showOut_setting);
        tv_ch7_show = (TextView) findViewById(R.id.tv_ch7_showOut_setting);
        tv_ch8_show = (TextView) findViewById(R.id.tv_ch8_showOut_setting);

        btn_ch1_p = (Button) findViewById(R.id.btn_ch1_p);
        btn_ch1_p.setOnClickListener(this);
        btn_ch2_p = (Button) findViewById(R.id.btn_ch2_p);
        btn_ch2_p.setOnClickListener(this);
        btn_ch3_p = (Button) findViewById(R.id.btn_ch3_p);
        btn_ch3_p.setOnClickListener(this);
        btn_ch4_p = (Button) findViewById(R.id.btn_ch4_p);
        btn_ch4_p.setOnClickListener(this);
        btn_ch5_p = (Button) findViewById(R.id.btn_ch5_p);
        btn_ch5_p.setOnClickListener(this);
        btn_ch6_p = (Button) findViewById(R.id.btn_ch6_p);
        btn_ch6_p.setOnClickListener(this);
        btn_ch7_p = (Button) findViewById(R.id.btn_ch7_p);
        btn_ch7_p.setOnClickListener(this);
        btn_ch8_p = (Button) findViewById(R.id.btn_ch8_p);
        btn_ch8_p.setOnClickListener(this);

        btn_ch1_m = (Button) findViewById(R.id.btn_ch1_m);
        btn_ch1_m.setOnClickListener(this);
        btn_ch2_m = (Button) findViewById(R.id.btn_ch2_m);
        btn_ch2_m.setOnClickListener(this);
        btn_ch3_m = (Button) findViewById(R.id.btn_ch3_m);
        btn_ch3_m.setOnClickListener(this);
        btn_ch4_m = (Button) findViewById(R.id.btn_ch4_m);
        btn_ch4_m.setOnClickListener(this);
        btn_ch5_m = (Button) findViewById(R.id.btn_ch5_m);
        btn_ch5_m.setOnClickListener(this);
        btn_ch6_m = (Button) findViewById(R.id.btn_ch6_m);
        btn_ch6_m.setOnClickListener(this);
        btn_ch7_m = (Button) findViewById(R.id.btn_ch7_m);
        btn_ch7_m.setOnClickListener(this);
        btn_ch8_m = (Button) findViewById(R.id.btn_ch8_m);
        btn_ch8_m.setOnClickListener(this);


        // Inverse of the onProgressChanged mapping: progress = e^((dB+96)/21) - 1, truncated. For
        // example, -96 gives 0 and 0 dB gives 95. If the progress changes, the listener runs with
        // sending blocked and stores the recomputed dB. A stored -50 gives progress 7, which maps
        // back to -52.
        sb_ch1.setProgress((int)(Math.pow(Math.E, ( app._settings[0][0]+96)/21.0)-1));
        sb_ch2.setProgress((int)(Math.pow(Math.E, ( app._settings[0][1]+96)/21.0)-1));
        sb_ch3.setProgress((int)(Math.pow(Math.E, ( app._settings[0][2]+96)/21.0)-1));
        sb_ch4.setProgress((int)(Math.pow(Math.E, ( app._settings[0][3]+96)/21.0)-1));
        sb_ch5.setProgress((int)(Math.pow(Math.E, ( app._settings[0][4]+96)/21.0)-1));
        sb_ch6.setProgress((int)(Math.pow(Math.E, ( app._settings[0][5]+96)/21.0)-1));
        sb_ch7.setProgress((int)(Math.pow(Math.E, ( app._settings[0][6]+96)/21.0)-1));
        sb_ch8.setProgress((int)(Math.pow(Math.E, ( app._settings[0][7]+96)/21.0)-1));

        // Sets each level label from the stored value, which the listener calls above may already
        // have rewritten.
        checkProgress(tv_ch1, app._settings[0][0]);
        checkProgress(tv_ch2, app._settings[0][1]);
        checkProgress(tv_ch3, app._settings[0][2]);
        checkProgress(tv_ch4, app._settings[0][3]);
        checkProgress(tv_ch5, app._settings[0][4]);
        checkProgress(tv_ch6, app._settings[0][5]);
        checkProgress(tv_ch7, app._settings[0][6]);
        checkProgress(tv_ch8, app._settings[0][7]);

        textViews = new TextView[]{
                tv_ch1_show, tv_ch2_show, tv_ch3_show, tv_ch4_show,
                tv_ch5_show, tv_ch6_show, tv_ch7_show, tv_ch8_show,
                tv_ch1, tv_ch2, tv_ch3, tv_ch4,
                tv_ch5, tv_ch6, tv_ch7, tv_ch8
        };
        for (int i=0;i<textViews.length;i++){
            // Only the name labels are made white; the level labels keep checkProgress's colour.
            if (i<8){
                // Name label i takes app._routeSettingNames[i], so that array needs at least eight
                // entries.
                textViews[i].setText(app._routeSettingNames[i]);
                textViews[i].setTextColor(Color.WHITE);
            }
        }
       buttons_p =new Button[]{btn_ch1_p,btn_ch2_p,btn_ch3_p,btn_ch4_p,
               btn_ch5_p,btn_ch6_p,btn_ch7_p,btn_ch8_p};
         buttons_m =new Button[]{btn_ch1_m,btn_ch2_m,btn_ch3_m,btn_ch4_m,
                btn_ch5_m,btn_ch6_m,btn_ch7_m,btn_ch8_m};
        // The loop bound is the row length, so _settings[1] must not be longer than the eight
        // buttons. A flag of 0 shows "+" and any other value shows "-".
        for (int i=0;i< app._settings[1].length;i++){
            if ( app._settings[1][i]==0){
                buttons_p[i].setText("+");
            }else {
                buttons_p[i].setText("-");
            }
            buttons_p[i].setTextColor(Color.WHITE);
            buttons_p[i].setBackground(getResources().getDrawable(R.drawable.btn_bg_normal,null));
        }
        for (int i=0;i< app._settings[2].length;i++){
            // A mute flag of 0 shows a red "Mute"; any other value shows white "CH" with the
            // 1-based channel number.
            if ( app._settings[2][i]==0){
                buttons_m[i].setText("Mute");
                buttons_m[i].setTextColor(buttons_m[i].getResources().getColor(R.color.red));
            }else {
                buttons_m[i].setText("CH" + (i + 1));
                buttons_m[i].setTextColor(buttons_m[i].getResources().getColor(R.color.white));
            }
            buttons_m[i].setBackground(getResources().getDrawable(R.drawable.btn_bg_normal,null));
        }
        // From here on, slider and button changes are sent to the device.
        sendcan=0;
    }

    /**
     * -96 dB is the lowest level and reads as a red "OFF"; any other level reads as a white number
     * followed by "dB".
     */
    private void checkProgress(TextView textView, int i) {
        if (i == -96) {
            textView.setText("OFF");
            textView.setTextColor(textView.getResources().getColor(R.color.red));
        } else {
            textView.setText(String.valueOf(i) + "dB");
            textView.setTextColor(textView.getResources().getColor(R.color.white));
        }
    }
    /**
     * Changes the label only at -96, leaving other values' text and colour as they are.
     */
    private void checkProgressLoad(TextView textView, int i) {
        if (i == -96) {
            textView.setText("OFF");
            textView.setTextColor(textView.getResources().getColor(R.color.red));
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        int dB;
        // Set before the switch so every level frame uses command "08".
        order="08";
        // Natural log of progress+1, scaled by 21, shifted by -96, then truncated toward zero.
        // Progress 0 gives -96 (OFF). Progress 9 gives ln 10 × 21 - 96 = -47.65, which becomes
        // -47. Progress 96 gives 0.07, which becomes 0.
        dB = (int) (Math.log(1+progress)*21-96);

        // Slider n stores into column n-1, refreshes its label and sends channel code n-1 as two
        // hex digits.
        switch (seekBar.getId()) {
            case R.id.sb_ch1_setting:
                app._settings[0][0] = dB;
                checkProgress(tv_ch1, dB);
                MySeekBarChange("00", dB);
                break;
            case R.id.sb_ch2_setting:
                app._settings[0][1] = dB;
                checkProgress(tv_ch2, dB);
                MySeekBarChange("01", dB);
                break;
            case R.id.sb_ch3_setting:
                app._settings[0][2] = dB;
                checkProgress(tv_ch3, dB);
                MySeekBarChange("02", dB);
                break;
            case R.id.sb_ch4_setting:
                app._settings[0][3] = dB;
                checkProgress(tv_ch4, dB);
                MySeekBarChange("03", dB);
                break;
            case R.id.sb_ch5_setting:
                app._settings[0][4] = dB;
                checkProgress(tv_ch5, dB);
                MySeekBarChange("04", dB);
                break;
            case R.id.sb_ch6_setting:
                app._settings[0][5] = dB;
                checkProgress(tv_ch6, dB);
                MySeekBarChange("05", dB);
                break;
            case R.id.sb_ch7_setting:
                app._settings[0][6] = dB;
                checkProgress(tv_ch7, dB);
                MySeekBarChange("06", dB);
                break;
            case R.id.sb_ch8_setting:
                app._settings[0][7] = dB;
                checkProgress(tv_ch8, dB);
                MySeekBarChange("07", dB);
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
     * Frame layout: "AA", channel code, order, "00", four value bytes least significant first,
     * then "BB". For example, -47 is 0xFFFFFFD1, giving D1 FF FF FF; a flag value of 1 gives 01 00
     * 00 00.
     */
    private void MySeekBarChange(String ch_setting, int dB) {
        if (sendcan==1){
            Log.v(LOG_TAG, "sendcan==1");
        }else {
            Log.v(LOG_TAG, "sendcan==0");
            byte[] hex_dB = new byte[4];
            hex_dB[0] = (byte) (dB & 0xff);
            hex_dB[1] = (byte) ((dB >> 8) & 0xff);
            hex_dB[2] = (byte) ((dB >> 16) & 0xff);
            hex_dB[3] = (byte) ((dB >> 24) & 0xff);
            sendData(TransUtils.hexStringToBytes("AA" + ch_setting + order + "00" +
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

    @Override
    public void onClick(View v) {
        // Each case sets ch_setting first because checkPhase and checkMute send using that field.
        // Button pair n maps to index n-1 and code "0n-1".
        switch (v.getId()) {
            case R.id.btn_ch1_p:
                ch_setting = "00";
                checkPhase(0,btn_ch1_p);
                break;
                case R.id.btn_ch1_m:
                ch_setting = "00";
                checkMute(0,btn_ch1_m);
                 break;
            case R.id.btn_ch2_p:
                ch_setting = "01";
                checkPhase(1,btn_ch2_p);
                break;
            case R.id.btn_ch2_m:
                ch_setting = "01";
                checkMute(1,btn_ch2_m);
                break;
            case R.id.btn_ch3_p:
                ch_setting = "02";
                checkPhase(2,btn_ch3_p);
                break;
            case R.id.btn_ch3_m:
                ch_setting = "02";
                checkMute(2,btn_ch3_m);
                break;
            case R.id.btn_ch4_p:
                ch_setting = "03";
                checkPhase(3,btn_ch4_p);
                break;
            case R.id.btn_ch4_m:
                ch_setting = "03";
                checkMute(3,btn_ch4_m);
                break;
            case R.id.btn_ch5_p:
                ch_setting = "04";
                checkPhase(4,btn_ch5_p);
                break;
            case R.id.btn_ch5_m:
                ch_setting = "04";
                checkMute(4,btn_ch5_m);
                break;
            case R.id.btn_ch6_p:
                ch_setting = "05";
                checkPhase(5,btn_ch6_p);
                break;
            case R.id.btn_ch6_m:
                ch_setting = "05";
                checkMute(5,btn_ch6_m);
                break;
            case R.id.btn_ch7_p:
                ch_setting = "06";
                checkPhase(6,btn_ch7_p);
                break;
            case R.id.btn_ch7_m:
                ch_setting = "06";
                checkMute(6,btn_ch7_m);
                break;
            case R.id.btn_ch8_p:
                ch_setting = "07";
                checkPhase(7,btn_ch8_p);
                break;
            case R.id.btn_ch8_m:
                ch_setting = "07";
                checkMute(7,btn_ch8_m);
                break;
    }}
    /**
     * Toggles _settings[1][i]. A value of 0 becomes 1 and shows "-"; any other value becomes 0 and
     * shows "+". The new value is sent with command "0A", and the text matches what onCreate shows
     * for each value.
     */
    private void checkPhase(int i, Button button) {
        order="0A";
        if (app._settings[1][i] ==0){
            button.setText("-");
            app._settings[1][i] = 1;
            MySeekBarChange(ch_setting,1);
        }else {
            button.setText("+");
            app._settings[1][i] = 0;
            MySeekBarChange(ch_setting,0);
        }
    }

    /**
     * Toggles _settings[2][i]. A value of 0 becomes 1 with a white "CHn"; any other value becomes
     * 0 with a red "Mute". The new value is sent with command "09".
     */
    private void checkMute(int i, Button button) {
        order="09";
        if ( app._settings[2][i] ==0){
            button.setText("CH" + (i+1));
            button.setTextColor(button.getResources().getColor(R.color.white));
            app._settings[2][i] = 1;
            MySeekBarChange(ch_setting,1);
        }else {
            button.setText("Mute");
            button.setTextColor(button.getResources().getColor(R.color.red));
            app._settings[2][i] = 0;
            MySeekBarChange(ch_setting,0);
        }
    }


    /**
     * Posts through runOnUiThread so the toast is shown on the UI thread from any caller.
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
