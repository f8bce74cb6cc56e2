package com.cyneren.demo;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.widget.Button;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the amplifier's settings for every screen: each edit is stored here and each dump or
 * loaded file is parsed into these arrays. Their sizes give the 281 frames of a saved file.
 */
public class App extends Application {
    private static App instance;
    public Manager manager = new Manager();
    public int[][] _boosts = new int[8][7];
    public double[][] _f0s = new double[8][7];
    public double[][] _qs = new double[8][7];
    public int[] _basses = new int[8];
    public int[] _tdls = new int[8];
    /** Row 0 gain in dB, row 1 phase (0 or 1), row 2 mute (0 muted, 1 on). */
    public int[][] _settings = new int[3][8];
    /** Per output: filter type, frequency, slope, and the slot of the slope frame. */
    public int[][] _filters = new int[8][4];
    public int _noise = -96;
    public int[][] _soundAndFreqs = new int[8][2];
    public int[][] _chIns = new int[8][6];
    public String[] _routeSettingNames = new String[8];
    /** The current favourite, 1 to 5; 0 before any is chosen. */
    public int _config = 0;
    public List<String> stringList = new ArrayList<>();
    public boolean[] eqSwitchState = new boolean[4];
    public String[] jointBtnName_eq = new String[4];
    public Button lastBtn_eq;
    public int eqLoadbtn = 1;

    /** The connection shared by all screens. */
    public static class Manager {
        public CubicBLEDevice cubicBLEDevice;
        public BluetoothDevice bluetoothDevice;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        int[] f0s = {60, 150, 400, 1000, 2400, 6000, 15000};
        String[] sounds = getResources().getStringArray(R.array.sound);
        String[] freqs = getResources().getStringArray(R.array.freq);
        for (int i = 0; i < 8; i++) {
            for (int k = 0; k < 7; k++) {
                _f0s[i][k] = f0s[k];
                _qs[i][k] = 1.0;
            }
            _settings[2][i] = 1;
            _filters[i][1] = 80;
            _filters[i][2] = 12;
            _soundAndFreqs[i][0] = i + 1;
            _routeSettingNames[i] = sounds[i + 1] + freqs[0];
        }
    }
}
