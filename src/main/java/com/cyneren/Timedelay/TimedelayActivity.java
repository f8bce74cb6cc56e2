/*
 * Edits a distance-based time delay for each of eight route channels and pushes every change to a
 * connected BLE device. onCreate labels the rows from app._routeSettingNames, turns all text
 * white, restores each slider and its cm and microsecond readouts from app._tdls, and then clears
 * sendcan so later slider moves transmit. onProgressChanged sends the new value through
 * MySeekBarChange and sendData, stores it back in app._tdls and refreshes the readouts. A double
 * click on the reset button zeroes all eight sliders from a background thread, which drives the
 * same callback and so sends a zero frame per channel. toastRunOnUi carries messages from any
 * thread to the UI.
 */
package com.cyneren.Timedelay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.demo.App;
import com.cyneren.demo.ToastUtils;

public class TimedelayActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Stays 1 while onCreate restores the sliders, so those callbacks store and display values but
     * send nothing; it is 0 afterwards.
     */
    private int sendcan = 1;//1为不刷，否则刷
    private App app;
    private static final String LOG_TAG = "MY_LOG_TAG";
    private Button btnReset;

    private String ch_tdl;

    /**
     * Each slider value is a distance in cm; its cm label shows that value and its us label shows
     * the delay derived from it.
     */
    private SeekBar sb_ch1,sb_ch2,sb_ch3,sb_ch4,sb_ch5,sb_ch6,sb_ch7,sb_ch8;
    private TextView tv_ch1cm,tv_ch1us,tv_ch2cm,tv_ch2us,tv_ch3cm,tv_ch3us,tv_ch4cm,tv_ch4us;
    private TextView tv_ch5cm,tv_ch5us,tv_ch6cm,tv_ch6us,tv_ch7cm,tv_ch7us,tv_ch8cm,tv_ch8us;

    private TextView tv_ch1_show,tv_ch2_show,tv_ch3_show,tv_ch4_show;
    private TextView tv_ch5_show,tv_ch6_show,tv_ch7_show,tv_ch8_show;

    /**
     * The eight name labels, filled by index from app._routeSettingNames.
     */
    private TextView textViews[];
    /**
     * All 24 labels, used only to set every one of them to white.
     */
    private TextView textViews2[];
    private Context context = this;
    /**
     * Clicks counted toward the reset double click: 0 is idle and 1 is armed; reaching 2 fires the
     * reset and sets it back to 0.
     */
    private int cont = 0;
    /**
     * Held so that the second click can interrupt the pending one-second disarm.
     */
    private Thread armingThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_timedelay);
        app = App.getInstance();

        btnReset = findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(onClickListener);

        //seekBar
        sb_ch1 = findViewById(R.id.sb_ch1);
        sb_ch1.setOnSeekBarChangeListener(this);
        sb_ch2 = findViewById(R.id.sb_ch2);
        sb_ch2.setOnSeekBarChangeListener(this);
        sb_ch3 = findViewById(R.id.sb_ch3);
        sb_ch3.setOnSeekBarChangeListener(this);
        sb_ch4 = findViewById(R.id.sb_ch4);
        sb_ch4.setOnSeekBarChangeListener(this);
        sb_ch5 = findViewById(R.id.sb_ch5);
        sb_ch5.setOnSeekBarChangeListener(this);
        sb_ch6 = findViewById(R.id.sb_ch6);
        sb_ch6.setOnSeekBarChangeListener(this);
        sb_ch7 = findViewById(R.id.sb_ch7);
        sb_ch7.setOnSeekBarChangeListener(this);
        sb_ch8 = findViewById(R.id.sb_ch8);
        sb_ch8.setOnSeekBarChangeListener(this);

        //tv_cm
        tv_ch1cm = findViewById(R.id.tv_ch1cm);tv_ch1us = findViewById(R.id.tv_ch1us);
        tv_ch2cm = findViewById(R.id.tv_ch2cm);tv_ch2us = findViewById(R.id.tv_ch2us);
        tv_ch3cm = findViewById(R.id.tv_ch3cm);tv_ch3us = findViewById(R.id.tv_ch3us);
        tv_ch4cm = findViewById(R.id.tv_ch4cm);tv_ch4us = findViewById(R.id.tv_ch4us);

        tv_ch5cm = findViewById(R.id.tv_ch5cm);tv_ch5us = findViewById(R.id.tv_ch5us);
        tv_ch6cm = findViewById(R.id.tv_ch6cm);tv_ch6us = findViewById(R.id.tv_ch6us);
        tv_ch7cm = findViewById(R.id.tv_ch7cm);tv_ch7us = findViewById(R.id.tv_ch7us);
        tv_ch8cm = findViewById(R.id.tv_ch8cm);tv_ch8us = findViewById(R.id.tv_ch8us);

        //tv_show
        tv_ch1_show = findViewById(R.id.tv_ch1_showOut_tdl);
        tv_ch2_show = findViewById(R.id.tv_ch2_showOut_tdl);
        tv_ch3_show = findViewById(R.id.tv_ch3_showOut_tdl);
        tv_ch4_show = findViewById(R.id.tv_ch4_showOut_tdl);
        tv_ch5_show = findViewById(R.id.tv_ch5_showOut_tdl);
        tv_ch6_show = findViewById(R.id.tv_ch6_showOut_tdl);
        tv_ch7_show = findViewById(R.id.tv_ch7_showOut_tdl);
        tv_ch8_show = findViewById(R.id.tv_ch8_showOut_tdl);

        textViews = new TextView[] {
                tv_ch1_show,tv_ch2_show,tv_ch3_show,tv_ch4_show,
                tv_ch5_show,tv_ch6_show,tv_ch7_show,tv_ch8_show,
        };
        // Requires app._routeSettingNames to hold at least eight entries; fewer would throw
        // ArrayIndexOutOfBoundsException.
        for(int i=0;i<8;i++) {
            textViews[i].setText(app._routeSettingNames[i]);
        }

        //所有文字white
        textViews2 = new TextView[] {
                tv_ch1_show,tv_ch2_show,tv_ch3_show,tv_ch4_show,
                tv_ch5_show,tv_ch6_show,tv_ch7_show,tv_ch8_show,
                tv_ch1cm,tv_ch1us,tv_ch2cm,tv_ch2us,
                tv_ch3cm,tv_ch3us,tv_ch4cm,tv_ch4us,
                tv_ch5cm,tv_ch5us,tv_ch6cm,tv_ch6us,
                tv_ch7cm,tv_ch7us,tv_ch8cm,tv_ch8us,
        };
        for(int i=0;i<textViews2.length;i++) {
            textViews2[i].setTextColor(Color.WHITE);
        }

        // Restoring a slider fires onProgressChanged when the value changes, which also stores and
        // labels it; the explicit setText calls cover bars whose value is unchanged and so fire no
        // event. The delay is floor(cm / 0.0346), so 10 cm shows 289us (10 / 0.0346 ≈ 289.02).
        sb_ch1.setProgress(app._tdls[0]);
        tv_ch1cm.setText(app._tdls[0] + "cm");
        tv_ch1us.setText((int)Math.floor(app._tdls[0]/0.0346)+"us");

        sb_ch2.setProgress(app._tdls[1]);
        tv_ch2cm.setText(app._tdls[1] + "cm");
        tv_ch2us.setText((int)Math.floor(app._tdls[1]/0.0346)+"us");

        sb_ch3.setProgress(app._tdls[2]);
        tv_ch3cm.setText(app._tdls[2] + "cm");
        tv_ch3us.setText((int)Math.floor(app._tdls[2]/0.0346)+"us");

        sb_ch4.setProgress(app._tdls[3]);
        tv_ch4cm.setText(app._tdls[3] + "cm");
        tv_ch4us.setText((int)Math.floor(app._tdls[3]/0.0346)+"us");

        sb_ch5.setProgress(app._tdls[4]);
        tv_ch5cm.setText(app._tdls[4] + "cm");
        tv_ch5us.setText((int)Math.floor(app._tdls[4]/0.0346)+"us");

        sb_ch6.setProgress(app._tdls[5]);
        tv_ch6cm.setText(app._tdls[5] + "cm");
        tv_ch6us.setText((int)Math.floor(app._tdls[5]/0.0346)+"us");

        sb_ch7.setProgress(app._tdls[6]);
        tv_ch7cm.setText(app._tdls[6] + "cm");
        tv_ch7us.setText((int)Math.floor(app._tdls[6]/0.0346)+"us");

        sb_ch8.setProgress(app._tdls[7]);
        tv_ch8cm.setText(app._tdls[7] + "cm");
        tv_ch8us.setText((int)Math.floor(app._tdls[7]/0.0346)+"us");

        // From here on every slider change is sent to the device.
        sendcan = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Sends first and then stores progress in app._tdls; the readouts read the bar back, which
        // inside this callback holds the same value as progress. Each bar sends its own channel
        // code, 00 to 07, in order.
        switch(seekBar.getId()){
            case R.id.sb_ch1:
                MySeekBarChange("00",progress);
                app._tdls[0]=progress;
                tv_ch1cm.setText(sb_ch1.getProgress()+"cm");
                tv_ch1us.setText((int)Math.floor(sb_ch1.getProgress()/0.0346)+"us");
                break;
            case R.id.sb_ch2:
                MySeekBarChange("01",progress);
                app._tdls[1]=progress;
                tv_ch2cm.setText(sb_ch2.getProgress()+"cm");
                tv_ch2us.setText((int)Math.floor(sb_ch2.getProgress()/0.0346)+"us");
                break;
            case R.id.sb_ch3:
                MySeekBarChange("02",progress);
                app._tdls[2]=progress;
                tv_ch3cm.setText(sb_ch3.getProgress()+"cm");
                tv_ch3us.setText((int)Math.floor(sb_ch3.getProgress()/0.0346)+"us");
                break;
            case R.id.sb_ch4:
                MySeekBarChange("03",progress);
                app._tdls[3]=progress;
                tv_ch4cm.setText(sb_ch4.getProgress()+"cm");
                tv_ch4us.setText((int)Math.floor(sb_ch4.getProgress()/0.0346)+"us");
                break;
            case R.id.sb_ch5:
                MySeekBarChange("04",progress);
                app._tdls[4]=progress;
                tv_ch5cm.setText(sb_ch5.getProgress()+"cm");
                tv_ch5us.setText((int)Math.floor(sb_ch5.getProgress()/0.0346)+"us");
                break;
            case R.id.sb_ch6:
                MySeekBarChange("05",progress);
                app._tdls[5]=progress;
                tv_ch6cm.setText(sb_ch6.getProgress()+"cm");
                tv_ch6us.setText((int)Math.floor(sb_ch6.getProgress()/0.0346)+"us");
                break;
            case R.id.sb_ch7:
                MySeekBarChange("06",progress);
                app._tdls[6]=progress;
                tv_ch7cm.setText(sb_ch7.getProgress()+"cm");
                tv_ch7us.setText((int)Math.floor(sb_ch7.getProgress()/0.0346)+"us");
                break;
            case R.id.sb_ch8:
                MySeekBarChange("07",progress);
                app._tdls[7]=progress;
                tv_ch8cm.setText(sb_ch8.getProgress()+"cm");
                tv_ch8us.setText((int)Math.floor(sb_ch8.getProgress()/0.0346)+"us");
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
     * Packs progress little-endian, so 300 becomes 0x2C 0x01 0x00 0x00, and frames it as AA, the
     * channel code, 06 00, those four bytes, BB, in hex before converting it to bytes.
     */
    private void MySeekBarChange(String ch_tdl,int progress){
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
            String sendmessage = "AA" + ch_tdl + "0600" + tmp_progress_init + "BB";//构造的数据发过去
            sendData(TransUtils.hexStringToBytes(sendmessage));
        }
    }

    /**
     * A missing or disconnected device shows No Connect instead; during a drag with no device,
     * this posts one toast per change event.
     */
    private void sendData(byte[] data) {
        CubicBLEDevice cubicBLEDevice = app.manager.cubicBLEDevice;
        if (cubicBLEDevice != null && cubicBLEDevice.isConnected()) {
            Log.v(LOG_TAG, "你要发送的数据为:" + data);
            cubicBLEDevice.writeValue(data);
        } else {
            toastRunOnUi("No Connect");
        }
    }
    /**
     * Two clicks within about a second trigger a reset. The first click arms it, and a background
     * thread clears cont after 1000 ms. The second click interrupts that thread, so it cannot
     * clear a later first click, and zeroes all eight sliders.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cont goes up on every click; only the steps to 1 and 2 act, and the timeout or the
            // reset brings it back to 0.
            cont++;
            if(cont ==1){
                armingThread = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Called from this worker thread, which is why toastRunOnUi posts to
                            // the UI thread.
                            toastRunOnUi("Click again to reset");
                            sleep(1000);
                            cont=0;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                armingThread.start();
            }else if(cont ==2){
                armingThread.interrupt();
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            SeekBar mySeekBar[] = new SeekBar[]{
                                    sb_ch1 ,sb_ch2 ,sb_ch3 ,sb_ch4 ,sb_ch5 ,sb_ch6 ,sb_ch7 ,sb_ch8
                            };
                            // Each setProgress(0) on a bar that is not already at 0 runs
                            // onProgressChanged, which sends a zero frame for that channel and
                            // stores 0 in app._tdls; the 10 ms pause spaces out the eight writes,
                            // so the loop takes at least 80 ms.
                            for(int i=0;i<8;i++) {
                                mySeekBar[i].setProgress(0);
                                sleep(10);//放缓10ms等待下一个
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                // Cleared right away, so a further click starts a new arming cycle even while the
                // zeroing thread is still running; Finish can appear before that thread is done.
                cont=0;
                toastRunOnUi("Finish");
            }
        }
    };

    /**
     * Posts the toast to the UI thread so that the arming thread and other callers off the UI
     * thread can use it.
     */
    private void toastRunOnUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), msg);
            }
        });
    }

}
