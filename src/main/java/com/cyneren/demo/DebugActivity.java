/*
 * Runs the main control screen for a Bluetooth LE audio processor: it opens the per-feature
 * settings screens, connects through DeviceActivity, and moves whole parameter sets between the
 * device, files on external storage and the shared App arrays. Every exchange uses 9-byte frames
 * written as 18 hex characters: AA, an index byte, a type byte, a sub-index byte, a 4-byte
 * little-endian value, then BB. Outgoing frames go through sendData. Incoming bytes arrive as
 * EventBus events and pass through mHandler to addMessage, and a complete 5076-character dump is
 * split into frames that analysisData and analysisData2 decode into App. Loading a file replays
 * its frames into App and to the device, and the waiting dialog stays up until a CANCEL_WAITING
 * message reaches mHandler.
 */
package com.cyneren.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneren.EQ.EQActivity;
import com.cyneren.Filter.FilterActivity;
import com.cyneren.NoiseReduction.NoiseReductionActivity;
import com.cyneren.OutputSetting.OutputSettingActivity;
import com.cyneren.RouteSetting.RouteSettingActivity;
import com.cyneren.Timedelay.TimedelayActivity;
import com.cyneren.ble.R;
import com.cyneren.blelib.BroadcastEvent;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.util.FileListActivity;
import com.cyneren.util.SaveData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Implements OnClickListener so that one onClick dispatches every button by view id; the favorites
 * label and the dialogs use their own listeners.
 */
public class DebugActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "MY_LOG_TAG";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Message codes for mHandler. MESSAGE_WRITE is queued after each write but handled as a no-op,
     * MESSAGE_READ carries received bytes, and CANCEL_WAITING closes the waiting dialog.
     */
    private static final int MESSAGE_WRITE = 3;
    private static final int MESSAGE_READ = 4;
    private static final int CANCEL_WAITING = 5;
    /**
     * Static, so it outlives this instance. It is set after a file has been replayed, cleared when
     * a type-14 preset frame is decoded, and read by mHandler to choose between showing the file
     * name as title and a Success toast.
     */
    private static boolean ISLOADFILE = false;
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Button btn_eq, btn_outputsetting, btn_timedelay, btn_crossover, btn_noise,
            btn_loadfile, btn_savetophone, btn_savetoamp, btn_connect, btn_signal;
    /**
     * Running byte counts: tx grows by each written command's length in sendData, rx by each
     * received chunk in mHandler.
     */
    private long rx = 0, tx = 0;
    /**
     * myAMPData buffers received hex until a full dump arrives; myPhoneData holds the hex frames
     * read from a file; ret is the single frame that analysisData and analysisData2 decode,
     * written by both the file-load and the dump-parse threads.
     */
    private String myAMPData = "", myPhoneData = "", ret = "";
    private boolean sendOrder = true;
    private Context context = this;
    private int returnTag = 0;
    private AlertDialog alertDialog;
    /**
     * Process-wide singleton holding the connection manager and every parameter array this screen
     * reads and fills.
     */
    private App app;
    private ProgressDialog waitingDialog;
    private TextView tv_title;
    private TextView tvPopup;
    private String strSound;
    private String strFreq;
    private String ble_name;
    /**
     * Labels for the favorites popup; list position i maps to preset slot i + 1.
     */
    private String[] datas = new String[]{"Favorite 1", "Favorite 2", "Favorite 3", "Favorite 4", "Favorite 5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_debug);
        // App must be fetched before getIntentLoadFile, which decodes frames into its arrays.
        app = App.getInstance();
        // Runs before the views below are looked up. The load thread reaches tv_title only through
        // mHandler, whose messages run on the main thread after onCreate returns, and tv_title is
        // set by then.
        getIntentLoadFile();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives connection
        // and data events for the whole life of the activity.
        EventBus.getDefault().register(this);
        // Makes sure the CLX_FS folder that the load button scans exists; the result of mkdirs is
        // not checked.
        String path = Environment.getExternalStorageDirectory().getPath() + "/CLX_FS";
        File mypath = new File(path);
        if (!mypath.exists()) {
            mypath.mkdirs();
        }
        btn_eq = (Button) findViewById(R.id.btn_eq);
        btn_eq.setOnClickListener(this);
        btn_outputsetting = (Button) findViewById(R.id.btn_outputsetting);
        btn_outputsetting.setOnClickListener(this);
        btn_timedelay = (Button) findViewById(R.id.btn_timedelay);
        btn_timedelay.setOnClickListener(this);
        btn_crossover = (Button) findViewById(R.id.btn_crossover);
        btn_crossover.setOnClickListener(this);
        btn_noise = (Button) findViewById(R.id.btn_noise);
        btn_noise.setOnClickListener(this);
        btn_signal = (Button) findViewById(R.id.btn_signal);
        btn_signal.setOnClickListener(this);
        btn_loadfile = (Button) findViewById(R.id.btn_loadfile);
        btn_loadfile.setOnClickListener(this);
        btn_savetophone = (Button) findViewById(R.id.btn_savetophone);
        btn_savetophone.setOnClickListener(this);
        btn_savetoamp = (Button) findViewById(R.id.btn_savetoamp);
        btn_savetoamp.setOnClickListener(this);
        btn_connect = (Button) findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title_main);
        tvPopup = (TextView) findViewById(R.id.tvPopup);
        // Each tap builds a fresh popup listing the five favorites, anchored 50 px below the
        // label.
        tvPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View popupView = getLayoutInflater().inflate(R.layout.popupwindow, null);
                ListView lsvMore = (ListView) popupView.findViewById(R.id.lsvMore);
                final ArrayAdapter adapter = new ArrayAdapter<String>(DebugActivity.this, android.R.layout.simple_list_item_1, datas);
                lsvMore.setAdapter(adapter);
                //创建PopupWindow对象
                final PopupWindow window = new PopupWindow(popupView, 400, 750);   //宽高
                //设置动画效果
                window.setAnimationStyle(R.style.popup_window_anim);
                // A background drawable together with setOutsideTouchable lets a tap outside close
                // the popup, and being focusable lets the back key dismiss it.
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));    //背景颜色
                window.setFocusable(true);    //获取焦点
                window.setOutsideTouchable(true);   //设置PopupWindow外部可触摸
                window.update();
                window.showAsDropDown(tvPopup, 0, 50);
                lsvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i sends a type-0x10 frame whose sub-index byte is slot i + 1,
                        // shows that favorite as the title and records the slot in app._config,
                        // which alertWindow later preselects. Example: position 2 sends AA 00 10
                        // 03 00000000 BB and sets _config to 3.
                        switch (i) {
                            case 0:
                                sendData(TransUtils.hexStringToBytes("AA00100100000000BB"));
                                tv_title.setText("Favorite 1");
                                app._config = 1;
                                window.dismiss();
                                break;
                            case 1:
                                sendData(TransUtils.hexStringToBytes("AA00100200000000BB"));
                                tv_title.setText("Favorite 2");
                                app._config = 2;
                                window.dismiss();
                                break;
                            case 2:
                                sendData(TransUtils.hexStringToBytes("AA00100300000000BB"));
                                tv_title.setText("Favorite 3");
                                app._config = 3;
                                window.dismiss();
                                break;
                            case 3:
                                sendData(TransUtils.hexStringToBytes("AA00100400000000BB"));
                                tv_title.setText("Favorite 4");
                                app._config = 4;
                                window.dismiss();
                                break;
                            case 4:
                                sendData(TransUtils.hexStringToBytes("AA00100500000000BB"));
                                tv_title.setText("Favorite 5");
                                app._config = 5;
                                window.dismiss();
                                break;
                            default:
                                break;
                        }
                        // The dialog stays up until a CANCEL_WAITING message reaches mHandler, for
                        // example after the device answers with a type-14 frame. Without a
                        // connection the frame was dropped, so no answer will come.
                        if (null != app.manager.cubicBLEDevice && app.manager.cubicBLEDevice.isConnected()) {
                            showWaitingDialog();
                        }
                    }
                });
            }
        });
        // Without an adapter the activity finishes here; Android then skips onStart, whose
        // isEnabled call would otherwise dereference null.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            ToastUtils.showToast(this, R.string.not_support);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // If BT is not on, request that it be enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the register in onCreate; without it the bus would keep a reference to this
        // finished activity and keep calling onEventMainThread.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Writes one command to the current device when it is connected, and otherwise only toasts.
     * Worker threads call it during file replay and for the delayed query after connecting, which
     * is why the failure path goes through toastRunOnUi.
     */
    private void sendData(byte[] command) {
        CubicBLEDevice cubicBLEDevice = app.manager.cubicBLEDevice;
        if (null != cubicBLEDevice && cubicBLEDevice.isConnected()) {
            cubicBLEDevice.writeValue(command);
            tx += command.length;
            mHandler.sendEmptyMessage(MESSAGE_WRITE);
        } else {
            toastRunOnUi("No Connect");
        }
    }

    @Override
    public void onClick(View v) {
        // Routes every button by id. Most buttons open a settings screen that edits the shared App
        // arrays; load, save and connect are handled here.
        switch (v.getId()) {
            case R.id.btn_connect:
                // An existing connection is kept. Otherwise DeviceActivity picks a device, which
                // comes back to onActivityResult under REQUEST_CONNECT_DEVICE.
                if (null != app.manager.cubicBLEDevice && app.manager.cubicBLEDevice.isConnected()) {
                    toastRunOnUi("Connected");
                } else {
                    Intent serverIntent = new Intent(this, DeviceActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                }
                break;
            case R.id.btn_savetophone:
                alertEditText();
                break;
            case R.id.btn_loadfile:
                //先搜索CLX_FS文件夹下的.clx文件，再传递到文件列表界面
                returnTag = 1;
                // Appends every .clx name under CLX_FS to app.stringList for FileListActivity to
                // show, then this screen closes.
                getFiles(Environment.getExternalStorageDirectory().getPath() + "/CLX_FS");
                Intent intent = new Intent(context, FileListActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_savetoamp:
                // Type 1 is the only type alertWindow acts on: it sends a store-to-slot command.
                alertWindow(1, "Where do you want to save?");
                break;
            case R.id.btn_signal:
                Intent intent0 = new Intent(this, RouteSettingActivity.class);
                startActivity(intent0);
                break;
            case R.id.btn_crossover:
                Intent intent1 = new Intent(this, FilterActivity.class);
                startActivity(intent1);
                break;
            case R.id.btn_timedelay:
                Intent intent2 = new Intent(this, TimedelayActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_noise:
                Intent intent3 = new Intent(this, NoiseReductionActivity.class);
                startActivity(intent3);
                break;
            case R.id.btn_eq:
                Intent intent4 = new Intent(this, EQActivity.class);
                startActivity(intent4);
                break;
            case R.id.btn_outputsetting:
                Intent intent5 = new Intent(this, OutputSettingActivity.class);
                startActivity(intent5);
                break;
        }
    }

    /**
     * Walks the folder tree depth-first and appends the bare name of every file ending in .clx to
     * app.stringList, without its folder and without clearing earlier entries. listFiles returns
     * null for a missing path or an unreadable folder, which quietly ends that branch.
     */
    private void getFiles(String filePath) {
        File root = new File(filePath);
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getFiles(file.getAbsolutePath());
                Log.d(LOG_TAG, "显示" + filePath + "下所有子目录及其文件" + file.getAbsolutePath());
            } else {
                Log.d(LOG_TAG, "文件：" + file.getName());
                // 获得后缀名为 .clx 的文件
                if (file.getName().endsWith(".clx")) {
                    app.stringList.add(file.getName());
                }
            }
        }
    }

    /**
     * Builds the intent whose filename and loadBoolean extras getIntentLoadFile reads; passing
     * false for result opens the screen without loading.
     */
    public static void actionStart(Context context, String filename, boolean result) {
        Intent intent = new Intent(context, DebugActivity.class);
        intent.putExtra("filename", filename);
        intent.putExtra("loadBoolean", result);
        context.startActivity(intent);
    }

    /**
     * loadBoolean defaults to true, so any intent carrying a filename loads it unless false was
     * passed. After loading, the flag is cleared on the held intent, so a later read of the same
     * intent does not replay the file.
     */
    public void getIntentLoadFile() {
        Intent intent = getIntent();
        String filename = intent.getStringExtra("filename");
        boolean loadBoolean = intent.getBooleanExtra("loadBoolean", true);
        if (loadBoolean && filename != null) {
            returnMyPhoneData(filename);
            Log.d(LOG_TAG, "你读取了：" + filename);
            intent.putExtra("loadBoolean", false);
        }
    }

    /**
     * Keeps only the newest dialog in waitingDialog; mHandler cancels that one on CANCEL_WAITING.
     */
    private void showWaitingDialog() {
        waitingDialog = ProgressDialog.show(context, "Please Wait", "Loading...");
    }

    /**
     * Goes through mHandler so the dialog is closed on the main thread even when this is called
     * from a worker thread.
     */
    private void cancelWaitingDialog() {
        mHandler.sendEmptyMessage(CANCEL_WAITING);
    }

    /**
     * Reads a saved file through SaveData, checks that its FLAG entry equals CLX_COM, and replays
     * its frames only when the data is exactly 5058 hex characters, that is 281 frames of 18. Any
     * other length does nothing and shows no toast. Each frame is decoded into App and then
     * written to the device, 10 ms apart, on a worker thread so the main thread stays free.
     */
    private void returnMyPhoneData(final String filename) {
        Map<String, String> map;
        map = SaveData.getFile(filename);
        if (map != null) {
            if (!map.get("FLAG").equals("CLX_COM")) {
                toastRunOnUi("File Wrong.");
            } else {
                myPhoneData = map.get("mydata");
                Log.d(LOG_TAG, "myPhoneData:" + myPhoneData);
                Log.d(LOG_TAG, "长度:" + myPhoneData.length());
                if (myPhoneData.length() == 5058) {
                    showWaitingDialog();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // Integer division drops any partial frame. With 5058 characters,
                                // i runs from 0 to 280, and frame i spans characters i*18 to
                                // i*18+17.
                                for (int i = 0; i < myPhoneData.length() / 18; i++) {
                                    ret = myPhoneData.substring(i * 18, i * 18 + 18);
                                    // analysisData reads the field ret, so ret must be assigned
                                    // before both the decode and the send that follow.
                                    analysisData();
                                    sendData(TransUtils.hexStringToBytes(ret));
                                    Log.d(LOG_TAG, "截取:" + i + "-" + ret);
                                    Thread.sleep(10);
                                }
                                // Setting ISLOADFILE before the CANCEL_WAITING messages makes
                                // mHandler take the file-name branch. Two messages are queued:
                                // cancelWaitingDialog's carries no name, then the one below
                                // carries filename. Because it is handled last, the final title is
                                // the file name minus its last four characters.
                                returnTag = 0;
                                ISLOADFILE = true;
                                toastRunOnUi("Success");
                                cancelWaitingDialog();
                                Message tempMsg = mHandler.obtainMessage();
                                tempMsg.what = CANCEL_WAITING;
                                tempMsg.obj = filename;
                                mHandler.sendMessage(tempMsg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Asks for a file name and saves the current App parameters under it through
     * SaveData.saveToPhone, after checking that external storage is mounted and has space. An
     * empty name keeps the dialog open through canCloseDialog so the user can type again.
     */
    private void alertEditText() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.prompts, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView tv_prompts = (TextView) promptsView.findViewById(R.id.tv_prompts);
        tv_prompts.setText("Type Your File Name : ");
        // set dialog message
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (TextUtils.isEmpty(userInput.getText())) {
                    toastRunOnUi("can not empty");
                    canCloseDialog(dialogInterface, false);
                } else {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        toastRunOnUi("No SD-Card");
                    } else {
                        File sdcard_file = Environment
                                .getExternalStorageDirectory();
                        long usableSpace = sdcard_file.getUsableSpace();
                        // Below 5 * 1024 = 5120 usable bytes the save is refused; below 100 * 1024
                        // * 1024 = 104857600 bytes it goes ahead with a warning.
                        if (usableSpace < 5 * 1024) {
                            toastRunOnUi("The space is insufficient.Save failed.");
                        } else {
                            if (usableSpace < 100 * 1024 * 1024) {
                                toastRunOnUi("The space < 100M.Please note.");
                            }
                            // saveToPhone builds the whole frame string from the App arrays as
                            // they are at the moment OK is pressed.
                            boolean result = SaveData.saveToPhone(userInput.getText().toString(), saveToPhone());
                            if (result) {
                                toastRunOnUi("Save success:" + Environment.getExternalStorageDirectory().getPath());
                            } else {
                                toastRunOnUi("Save failed");
                            }
                            // Restores normal closing in case an earlier empty-name press set the
                            // flag to false.
                            canCloseDialog(dialogInterface, true);
                        }
                    }
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // cancel runs first, then the flag is set back to true. The dialog's own dismissal
                // after this listener then closes it, even if an empty-name attempt had left the
                // flag at false.
                dialogInterface.cancel();
                canCloseDialog(dialogInterface, true);
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * AlertDialog buttons dismiss the dialog after their listener returns, and that dismissal is
     * skipped while the Dialog superclass's mShowing field is false. Writing false therefore keeps
     * the dialog on screen, and writing true lets it close. If the field cannot be found or set,
     * the exception is only printed and the dialog closes as usual.
     */
    private void canCloseDialog(DialogInterface dialogInterface, boolean close) {
        try {
            Field field = dialogInterface.getClass()
                    .getSuperclass().getDeclaredField(
                            "mShowing");
            field.setAccessible(true);
            // 通过设置mShowing变量控制点击按钮后对话框是否关闭
            field.set(dialogInterface, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the parameter arrays as consecutive frames: AA, an index byte, a type byte, a
     * sub-index byte, my_toHEX's 8 characters and BB. Index and sub-index are written as 0 plus a
     * number, so each fills one byte only for values 0 to 9. Each type code used here has a
     * matching case in analysisData2.
     */
    private String saveToPhone() {

        String myData = "", myData2 = "";

        for (int i = 0; i < app._boosts.length; i++) {
            for (int k = 0; k < app._boosts[i].length; k++) {
                // Example: _boosts[1][2] = -3 gives the frame AA 01 01 02 FD FF FF FF BB.
                myData += "AA" + "0" + i + "01" + "0" + k + my_toHEX(app._boosts[i][k]) + "BB";
            }
        }

        for (int i = 0; i < app._f0s.length; i++) {
            for (int k = 0; k < app._f0s[i].length; k++) {
                myData += "AA" + "0" + i + "02" + "0" + k + my_toHEX((int) app._f0s[i][k]) + "BB";
            }
        }

        for (int i = 0; i < app._qs.length; i++) {
            for (int k = 0; k < app._qs[i].length; k++) {
                // Q is stored as thousandths: 0.707 becomes round(707.0) = 707, and analysisData2
                // divides by 1000 to get 0.707 back.
                myData += "AA" + "0" + i + "03" + "0" + k + my_toHEX((int) Math.round(app._qs[i][k] * 1000)) + "BB";
            }
        }

        for (int i = 0; i < app._basses.length; i++) {
            // Single-value arrays reuse i as both the index byte and the sub-index byte.
            myData += "AA" + "0" + i + "07" + "0" + i + my_toHEX(app._basses[i]) + "BB";
        }

        for (int i = 0; i < app._tdls.length; i++) {
            myData += "AA" + "0" + i + "06" + "0" + i + my_toHEX(app._tdls[i]) + "BB";
        }

        for (int i = 0; i < app._settings[0].length; i++) {
            myData += "AA" + "0" + i + "08" + "0" + i + my_toHEX(app._settings[0][i]) + "BB";
        }

        // Type 0A carries _settings[1] and type 09 carries _settings[2]; analysisData2's cases 10
        // and 9 use the same pairing.
        for (int i = 0; i < app._settings[1].length; i++) {
            myData += "AA" + "0" + i + "0A" + "0" + i + my_toHEX(app._settings[1][i]) + "BB";
        }

        for (int i = 0; i < app._settings[2].length; i++) {
            myData += "AA" + "0" + i + "09" + "0" + i + my_toHEX(app._settings[2][i]) + "BB";
        }

        // Each filter entry holds four numbers split across two frames. Type 04 carries [0] as
        // sub-index and [1] as value, and type 05 carries [3] as sub-index and [2] as value,
        // mirroring cases 4 and 5 in analysisData2.
        for (int i = 0; i < app._filters.length; i++) {
            myData += "AA" + "0" + i + "04" + "0" + app._filters[i][0] + my_toHEX(app._filters[i][1]) + "BB";
        }

        for (int i = 0; i < app._filters.length; i++) {
            myData += "AA" + "0" + i + "05" + "0" + app._filters[i][3] + my_toHEX(app._filters[i][2]) + "BB";
        }
        // The noise threshold is a single frame with index 00, type 18 and sub-index 00.
        myData += "AA001800" + my_toHEX(app._noise) + "BB";

        // Type 21 stores the sound choice as sub-index and the frequency choice as value.
        for (int i = 0; i < app._soundAndFreqs.length; i++) {
            myData += "AA" + "0" + i + "21" + "0" + app._soundAndFreqs[i][0] + my_toHEX(app._soundAndFreqs[i][1]) + "BB";
        }
        for (int i = 0; i < app._chIns.length; i++) {
            for (int k = 0; k < app._chIns[i].length; k++) {
                myData += "AA" + "0" + i + "12" + "0" + k + my_toHEX(app._chIns[i][k]) + "BB";
            }
        }
        // CLX_COM is the FLAG value that returnMyPhoneData requires when a file is read back.
        myData = "CLX_COM" + "##" + myData;

        Log.d(LOG_TAG, "myData数据：" + myData);
        Log.d(LOG_TAG, "myData总长：" + myData.length());
        Log.d(LOG_TAG, "myData2数据：" + myData2);
        Log.d(LOG_TAG, "myData2总长：" + myData2.length());
        Log.d(LOG_TAG, "全部总长：" + (myData.length() + myData2.length()));
        return myData;
    }

    /**
     * Splits num into four bytes, lowest first (little-endian), by shifting and masking, then
     * converts them to hex. Example: 1000 = 0x3E8 gives bytes E8 03 00 00. Negative values keep
     * their two's-complement bytes, so -1 gives FF FF FF FF, which analysisData2 reads back as -1
     * through shortValue.
     */
    private static String my_toHEX(int num) {
        byte[] temp_boost = new byte[4];
        temp_boost[0] = (byte) (num & 0xFF);
        temp_boost[1] = (byte) ((num >> 8) & 0xFF);
        temp_boost[2] = (byte) ((num >> 16) & 0xFF);
        temp_boost[3] = (byte) ((num >> 24) & 0xFF);
        return TransUtils.Bytes2Hex(temp_boost, 4);
    }

    /**
     * Shows the five favorite slots as a single-choice list with app._config's slot preselected:
     * config 1 to 5 selects rows 0 to 4, and 0 selects none. With type 1, a tap sends a type-0x0C
     * frame whose sub-index is the slot, then toasts and closes. Example: row 0 sends AA 00 0C 01
     * 00000000 BB.
     */
    private void alertWindow(final int type, String title) {
        final String[] items = new String[]{"Favorite 1", "Favorite 2", "Favorite 3", "Favorite 4", "Favorite 5"};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setSingleChoiceItems(items, app._config - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case 1:
                        switch (which) {
                            case 0:
                                sendData(TransUtils.hexStringToBytes("AA000C0100000000BB"));
                                break;
                            case 1:
                                sendData(TransUtils.hexStringToBytes("AA000C0200000000BB"));
                                break;
                            case 2:
                                sendData(TransUtils.hexStringToBytes("AA000C0300000000BB"));
                                break;
                            case 3:
                                sendData(TransUtils.hexStringToBytes("AA000C0400000000BB"));
                                break;
                            case 4:
                                sendData(TransUtils.hexStringToBytes("AA000C0500000000BB"));
                                break;
                            default:
                                break;
                        }
                        Toast.makeText(DebugActivity.this, "Save to " + items[which], Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Dismisses through the alertDialog field, which create() below assigns before the
                // dialog is shown, so it is set by the time any click arrives.
                alertDialog.dismiss();
            }
        });
        alertBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CONNECT_DEVICE replaces the shared device and keeps its name for the connected
        // toast; REQUEST_ENABLE_BT closes the screen if Bluetooth stays off.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    BluetoothDevice device = data.getParcelableExtra(DeviceActivity.EXTRA_DEVICE);
                    mConnectedDeviceName = device.getName();
                    // The old device is disconnected before its reference is replaced, so its
                    // connection is not left open.
                    if (app.manager.cubicBLEDevice != null) {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    app.manager.bluetoothDevice = device;
                    app.manager.cubicBLEDevice = new CubicBLEDevice(app.getApplicationContext(), app.manager.bluetoothDevice);
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtils.showToast(this, "蓝牙没有打开");
                    finish();
                }
                break;
        }
    }

    private void setStatus(String subTitle) {
    }

    private void setStatus(int resId) {
    }

    private static boolean isHexNumber(char cc) {
        boolean flag = false;
        if (cc == '0' || cc == '1' || cc == '2' || cc == '3' || cc == '4'
                || cc == '5' || cc == '6' || cc == '7' || cc == '8'
                || cc == '9' || cc == 'A' || cc == 'B' || cc == 'C'
                || cc == 'D' || cc == 'E' || cc == 'F' || cc == 'a'
                || cc == 'b' || cc == 'c' || cc == 'c' || cc == 'd'
                || cc == 'e' || cc == 'f') {
            flag = true;
        }
        return flag;
    }

    /**
     * Appends each received hex chunk to myAMPData. A full dump is 5076 characters, 282 frames of
     * 18. A chunk that pushes the buffer past that length discards everything gathered so far, and
     * only an exact 5076 starts parsing.
     */
    private void addMessage(String msg) {
        Log.d(LOG_TAG, "收到数据：" + msg);
        Log.d(LOG_TAG, "收到数据长度：" + msg.length());
        myAMPData += msg;
        Log.d(LOG_TAG, "累积收到数据：" + myAMPData);
        Log.d(LOG_TAG, "累积收到数据长度：" + myAMPData.length());
        if (myAMPData.length() > 5076) {
            myAMPData = "";
        }
        if (myAMPData.length() == 5076) {
            // Parsing runs off the main thread on a copy and writes straight into the App arrays.
            // The buffer is emptied here, so data arriving meanwhile starts the next dump. It
            // shares ret with the file-load thread.
            final String dump = myAMPData;
            myAMPData = "";
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(LOG_TAG, "接收完毕");
                        // Runs dump.length() / 18 = 282 times and only decodes; nothing is sent
                        // back to the device.
                        for (int i = 0; i < dump.length() / 18; i++) {
                            ret = dump.substring(i * 18, i * 18 + 18);
                            analysisData();
                            Log.d(LOG_TAG, "截取:" + i + "-" + ret);
                            Thread.sleep(10);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    /**
     * Picks the array row from the second hex digit of the index byte, character 3 of ret; for
     * example, AA0301... gives row 3. Rows 0 to 7 go to analysisData2, and any other digit,
     * including A to F, leaves the frame unused.
     */
    private void analysisData() {
        switch (ret.substring(3, 4)) {
            case "0":
                analysisData2(0);
                break;
            case "1":
                analysisData2(1);
                break;
            case "2":
                analysisData2(2);
                break;
            case "3":
                analysisData2(3);
                break;
            case "4":
                analysisData2(4);
                break;
            case "5":
                analysisData2(5);
                break;
            case "6":
                analysisData2(6);
                break;
            case "7":
                analysisData2(7);
                break;
        }
    }

    /**
     * Decodes ret by byte position: characters 4-5 are the type, 6-7 the sub-index and 8-11 the
     * low two value bytes; the upper two value bytes are ignored. The value is read both as signed
     * 16-bit (boost) and as unsigned (f0), and the type decides which App field takes it.
     */
    private void analysisData2(int sfIndex) {
        int sliNum = Integer.valueOf(ret.substring(6, 8), 16);
        // 低字节在前，按有符号16位解析
        int boost = Integer.valueOf(ret.substring(10, 12) + ret.substring(8, 10), 16).shortValue();
        // The same 16 bits read unsigned, so values up to 65535 survive; q reuses them as
        // thousandths.
        int f0 = Integer.valueOf(ret.substring(10, 12) + ret.substring(8, 10), 16);
        double q = f0 / 1000D;
        // Cases 1 to 10 and 0x12 fill parameter arrays, and 0x18, 0x21 and 14 set single or named
        // settings; any other type is ignored.
        switch (Integer.valueOf(ret.substring(4, 6), 16)) {
            case 1: //EQ 增益
                Log.d(LOG_TAG, "EQ");
                app._boosts[sfIndex][sliNum] = boost;
                break;
            case 2://中心频率
                app._f0s[sfIndex][sliNum] = f0;
                break;
            case 3://Q值
                app._qs[sfIndex][sliNum] = q;
                break;
            case 4://滤波器频率
                app._filters[sfIndex][0] = sliNum;
                app._filters[sfIndex][1] = f0;
                break;
            case 5://滤波器衰减斜率
                app._filters[sfIndex][2] = f0;
                app._filters[sfIndex][3] = sliNum;
                break;
            case 6://时间延迟
                app._tdls[sfIndex] = f0;
                break;
            case 7://重低音
                app._basses[sfIndex] = boost;
                break;
            case 8://压限
                app._settings[0][sfIndex] = boost;
                break;
            case 9://限幅
                app._settings[2][sfIndex] = boost;
                break;
            case 10://限幅攻击
                app._settings[1][sfIndex] = boost;
                break;
            case 0X12://模拟路由电平
                Log.d(LOG_TAG, "//模拟路由电平12H:" + boost);
                app._chIns[sfIndex][sliNum] = boost;
                break;
            case 0X18://降噪门限
                app._noise = boost;
                Log.d(LOG_TAG, "//降噪门18H:" + boost);
                break;
            case 0x21://路由声音
                // sliNum indexes the sound names. For any sliNum other than 0, boost indexes the
                // frequency names, and the two are joined into the route's display name; sliNum 0
                // gives just sounds[0].
                String[] sounds = getResources().getStringArray(R.array.sound);
                String[] freqs = getResources().getStringArray(R.array.freq);
                Log.d(LOG_TAG, "//路由配+置名21H");
                app._soundAndFreqs[sfIndex][0] = sliNum;
                app._soundAndFreqs[sfIndex][1] = boost;
                strSound = sounds[sliNum];
                if (sliNum == 0) {
                    strFreq = "";
                } else {
                    strFreq = freqs[boost];
                }
                app._routeSettingNames[sfIndex] = strSound + strFreq;
                break;
            // 14 is 0x0E, the preset reply. It records the slot, then on a short-lived thread
            // clears ISLOADFILE before queuing CANCEL_WAITING. mHandler therefore closes the
            // waiting dialog with a Success toast instead of treating obj as a file name.
            case 14://Presets
                app._config = sliNum;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(10);
                            ISLOADFILE = false;
                            Message tempMsg = mHandler.obtainMessage();
                            tempMsg.what = CANCEL_WAITING;
                            tempMsg.obj = "Preset " + sliNum;
                            mHandler.sendMessage(tempMsg);
                            cancelWaitingDialog();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
        }
    }


    /**
     * EventBus delivers BroadcastEvent here on the main thread, as the method name requests. A
     * successful connection shows the waiting dialog and, one second later on a worker thread,
     * sends the type-0B request frame. Service discovery turns notifications on 100 ms later, and
     * received bytes are forwarded to mHandler as MESSAGE_READ.
     */
    public void onEventMainThread(BroadcastEvent event) {
        Intent intent = event.getIntent();
        String action = intent.getAction();
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {//gatt已连接
            toastRunOnUi("Connected to " + mConnectedDeviceName);
            showWaitingDialog();

            setStatus(getString(R.string.title_connected_to, mConnectedDeviceName));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                        sendData(TransUtils.hexStringToBytes("AA000B0000000000BB"));
                        sendOrder = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {//连接断开
            toastRunOnUi(getString(R.string.lost_connection));

        } else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//发现可用GATT服务器

            //这里延迟调用打开通知方法...
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != app.manager.cubicBLEDevice) {
                        app.manager.cubicBLEDevice.setNotification(true);//打开通知...
                    }
                }
            }, 100);

        } else if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTING".equals(action)) {//正在连接设备
            toastRunOnUi(getString(R.string.title_connecting) + "...");
            setStatus(R.string.title_connecting);

        } else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {//接受到数据
            byte[] datas = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
            Message msg = mHandler.obtainMessage();
            msg.what = MESSAGE_READ;
            msg.obj = datas;
            // The array's length goes in arg1 so that mHandler converts exactly that many bytes to
            // hex.
            msg.arg1 = datas.length;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper. Every
     * message it handles runs on the UI thread in the order sent, which lets worker threads close
     * dialogs and reach views through it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_READ:
                    //手机收到数据转成hex
                    byte[] readBuf = (byte[]) msg.obj;
                    int len = msg.arg1;
                    // Received bytes become hex text here, so addMessage and the decoders work on
                    // the same 18-character frames as files.
                    addMessage(TransUtils.Bytes2Hex(readBuf, len));
                    rx += msg.arg1;
                    break;
                // Every CANCEL_WAITING closes the waiting dialog. With ISLOADFILE set, obj is
                // taken as a file name and its last four characters (the ".clx" extension) are
                // cut. Example: "Car1.clx" becomes "Car1".
                case CANCEL_WAITING:
                    waitingDialog.cancel();
                    if (ISLOADFILE) {
                        String filename = String.valueOf(msg.obj);
                        tv_title.setText(filename.substring(0, filename.length() - 4));
                    } else {
                        toastRunOnUi("Success");
                    }
                    break;
            }
        }
    };

    /**
     * 按返回键时询问是否退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation, and returning true consumes the key so the default back
        // handling does not close the screen. Yes disconnects and drops the shared device before
        // finishing and killing the process; No only closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Prompt")
                    .setMessage("Do you want to quit this app?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != app.manager.cubicBLEDevice) {
                                app.manager.cubicBLEDevice.disconnectedDevice();
                                app.manager.cubicBLEDevice = null;
                            }
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .setNegativeButton("No", null)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the toast to the UI thread so that worker threads, such as the file replay, can report
     * results.
     */
    private void toastRunOnUi(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), text);
            }
        });
    }
}
