/*
 * Lets the user set six input levels, in dB, that feed one output channel chosen by the launching
 * intent, and pushes each change to a connected BLE device. onCreate maps the ch_out extra to a
 * row of app._chIns, places each slider with the inverse of the log curve used in
 * onProgressChanged, and labels it through checkProgress. A slider move turns progress back into
 * dB, stores it in that shared row, relabels it and passes it to MySeekBarChange, which builds a
 * hex frame and hands it to sendData. The sendcan flag holds back sending until onCreate has
 * finished restoring the sliders.
 */
package com.cyneren.RouteSoundChannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.demo.App;

public class RouteSoundChannelActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Two-character output channel code from the intent; it is copied verbatim into every frame
     * right after the leading AA.
     */
    private String ch_out;
    private TextView tv_title;
    private App app;
    private static final String LOG_TAG = "MY_LOG_TAG";
    /**
     * Stays 1 while onCreate sets the sliders, so those callbacks store values and update labels
     * but send nothing; it is set to 0 as the last step of onCreate.
     */
    private int sendcan = 1;//1为不刷，否则刷

    private SeekBar sb_ch1_in;
    private SeekBar sb_ch2_in;
    private SeekBar sb_ch3_in;
    private SeekBar sb_ch4_in;
    private SeekBar sb_ch5_in;
    private SeekBar sb_ch6_in;

    private TextView tv_ch1_in;
    private TextView tv_ch2_in;
    private TextView tv_ch3_in;
    private TextView tv_ch4_in;
    private TextView tv_ch5_in;
    private TextView tv_ch6_in;

    /**
     * Row index into app._chIns, 0 to 7; keeps its default 0 when ch_out matches none of the
     * cases.
     */
    private int chout_int;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_routesoundchannel);
        app = App.getInstance();
        //解析
        tv_title = (TextView) findViewById(R.id.tv_routesoundchannel_title);
        Intent intent = getIntent();
        tv_title.setText(intent.getStringExtra("ch_name"));
        ch_out = intent.getStringExtra("ch_out");
        // A ch_out outside 00 to 07 leaves chout_int at 0, so the screen edits row 0; a null extra
        // makes the String switch throw NullPointerException.
        switch (ch_out){
            case "00":
                chout_int = 0;
                break;
            case "01":
                chout_int = 1;
                break;
            case "02":
                chout_int = 2;
                break;
            case "03":
                chout_int = 3;
                break;
            case "04":
                chout_int = 4;
                break;
            case "05":
                chout_int = 5;
                break;
            case "06":
                chout_int = 6;
                break;
            case "07":
                chout_int = 7;
                break;
        }

        //sb
        tv_ch1_in = findViewById(R.id.tv_ch1_in);
        tv_ch2_in = findViewById(R.id.tv_ch2_in);
        tv_ch3_in = findViewById(R.id.tv_ch3_in);
        tv_ch4_in = findViewById(R.id.tv_ch4_in);
        tv_ch5_in = findViewById(R.id.tv_ch5_in);
        tv_ch6_in = findViewById(R.id.tv_ch6_in);

        sb_ch1_in = findViewById(R.id.sb_ch1_in);
        sb_ch1_in.setOnSeekBarChangeListener(this);
        sb_ch2_in = findViewById(R.id.sb_ch2_in);
        sb_ch2_in.setOnSeekBarChangeListener(this);
        sb_ch3_in = findViewById(R.id.sb_ch3_in);
        sb_ch3_in.setOnSeekBarChangeListener(this);
        sb_ch4_in = findViewById(R.id.sb_ch4_in);
        sb_ch4_in.setOnSeekBarChangeListener(this);
        sb_ch5_in = findViewById(R.id.sb_ch5_in);
        sb_ch5_in.setOnSeekBarChangeListener(this);
        sb_ch6_in = findViewById(R.id.sb_ch6_in);
        sb_ch6_in.setOnSeekBarChangeListener(this);
        // Inverse of the curve in onProgressChanged: progress = e^((dB+96)/21) - 1, truncated. For
        // 0 dB, e^(96/21) - 1 ≈ 95.7 gives 95, and ln(96)*21 - 96 ≈ -0.15 truncates back to 0; -96
        // dB gives progress 0. Each call that changes a bar fires onProgressChanged, which
        // rewrites the same slot while sendcan is still 1.
        sb_ch1_in.setProgress((int)(Math.pow(Math.E,(app._chIns[chout_int][0]+96)/21.0)-1));
        sb_ch2_in.setProgress((int)(Math.pow(Math.E,(app._chIns[chout_int][1]+96)/21.0)-1));
        sb_ch3_in.setProgress((int)(Math.pow(Math.E,(app._chIns[chout_int][2]+96)/21.0)-1));
        sb_ch4_in.setProgress((int)(Math.pow(Math.E,(app._chIns[chout_int][3]+96)/21.0)-1));
        sb_ch5_in.setProgress((int)(Math.pow(Math.E,(app._chIns[chout_int][4]+96)/21.0)-1));
        sb_ch6_in.setProgress((int)(Math.pow(Math.E,(app._chIns[chout_int][5]+96)/21.0)-1));

        // Needed besides the callbacks above, because a bar that is already at its target value
        // fires no change event and its label would stay unset.
        checkProgress(tv_ch1_in,app._chIns[chout_int][0]);
        checkProgress(tv_ch2_in,app._chIns[chout_int][1]);
        checkProgress(tv_ch3_in,app._chIns[chout_int][2]);
        checkProgress(tv_ch4_in,app._chIns[chout_int][3]);
        checkProgress(tv_ch5_in,app._chIns[chout_int][4]);
        checkProgress(tv_ch6_in,app._chIns[chout_int][5]);

        // From here on every slider change is sent to the device.
        sendcan = 0;
    }

    /**
     * Starts this screen; ch_out picks the row of app._chIns and the channel code in each frame,
     * and ch_name is shown as the title.
     */
    public static void actionStart(Context context, String ch_out, String ch_name){
        Intent intent = new Intent(context, RouteSoundChannelActivity.class);
        intent.putExtra("ch_out",ch_out);
        intent.putExtra("ch_name",ch_name);
        context.startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress p to dB = 21*ln(p+1) - 96, truncated toward zero when stored; p = 0 gives
        // exactly -96, shown as OFF, and p = 95 gives about -0.15, stored as 0.
        double dB = Math.log(progress+1)*21-96;
        // Each bar writes its own column of the shared row and sends its own input code, 00 to 05;
        // user drags and setProgress calls take the same path.
        switch(seekBar.getId()){
            case R.id.sb_ch1_in:
                app._chIns[chout_int][0]=(int)dB;
                checkProgress(tv_ch1_in,(int)dB);
                MySeekBarChange("00",(int)dB);
                break;
            case R.id.sb_ch2_in:
                app._chIns[chout_int][1]=(int)dB;
                checkProgress(tv_ch2_in,(int)dB);
                MySeekBarChange("01",(int)dB);
                break;
            case R.id.sb_ch3_in:
                app._chIns[chout_int][2]=(int)dB;
                checkProgress(tv_ch3_in,(int)dB);
                MySeekBarChange("02",(int)dB);
                break;
            case R.id.sb_ch4_in:
                app._chIns[chout_int][3]=(int)dB;
                checkProgress(tv_ch4_in,(int)dB);
                MySeekBarChange("03",(int)dB);
                break;
            case R.id.sb_ch5_in:
                app._chIns[chout_int][4]=(int)dB;
                checkProgress(tv_ch5_in,(int)dB);
                MySeekBarChange("04",(int)dB);
                break;
            case R.id.sb_ch6_in:
                app._chIns[chout_int][5]=(int)dB;
                checkProgress(tv_ch6_in,(int)dB);
                MySeekBarChange("05",(int)dB);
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
     * -96 is the bottom of the curve (progress 0) and is shown as OFF in red; any other value is
     * shown as whole dB in white.
     */
    private void checkProgress(TextView that, int progress){
        if(progress == -96) {
            that.setText("OFF");
            that.setTextColor(that.getResources().getColor(R.color.red));
        } else {
            that.setText(String.valueOf(progress)+"dB");
            that.setTextColor(that.getResources().getColor(R.color.white));
        }
    }
    private void checkProgressLoad(TextView that, int progress){
        if(progress == 0) {
            that.setText("OFF");
            that.setTextColor(that.getResources().getColor(R.color.red));
        }
    }

    /**
     * Packs the value little-endian, so -10 becomes 0xF6 0xFF 0xFF 0xFF, and builds the frame AA,
     * ch_out, 12, chnum, those four bytes, BB as a hex string before converting it to bytes.
     */
    private void MySeekBarChange(String chnum,int progress){
        byte[] progressByte;
        String tmp_progress_init;
        if(sendcan == 1){
            Log.v(LOG_TAG, "sendcan==1");
        } else {
            Log.v(LOG_TAG, "sendcan==0");
            //int2byte 0x00000000 合并后 00000000
            progressByte = new byte[4];
            progressByte[0] = (byte) (progress & 0xff);      // 最低位
            progressByte[1] = (byte) ((progress >> 8) & 0xff);
            progressByte[2] = (byte) ((progress >> 16) & 0xff);
            progressByte[3] = (byte) (progress >>> 24);     // 最高位,无符号右移。
            tmp_progress_init = TransUtils.Bytes2Hex( progressByte ,4);//转字符串
            String sendmessage = "AA" + ch_out + "12" + chnum + tmp_progress_init + "BB";//构造的数据发过去
            sendData(TransUtils.hexStringToBytes(sendmessage));
        }
    }

    /**
     * Uses the shared manager's current device; when there is none or it is not connected, the
     * data is dropped with no notice.
     */
    private void sendData(byte[] data) {
        CubicBLEDevice cubicBLEDevice = app.manager.cubicBLEDevice;
        if (cubicBLEDevice != null && cubicBLEDevice.isConnected()) {
            Log.v(LOG_TAG, "你要发送的数据为:" + data);
            cubicBLEDevice.writeValue(data);
        }
    }
}
