/*
 * Opens each settings screen from a connected main screen, moves its controls and checks the frame
 * written, the text shown and the app() array updated. The expected strings share one layout: AA,
 * a channel byte, a command byte, an index byte, a four-byte little-endian value and BB. The last
 * test checks MyButtonStyle, where styling a new button turns the previous one back from red to
 * black.
 */
package com.cyneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.cyneren.MyButton.MyButtonStyle;
import com.cyneren.ble.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The output, time delay, noise gate, crossover, routing and input mix screens, and the button style. */
public class ScreensTest extends AmpTestBase {
    @Test
    public void outputGainPhaseAndMute() throws Exception {
        connect();
        Activity output = open(main, R.id.btn_outputsetting);
        // A fresh output channel starts at 0dB.
        assertEquals("0dB", text(output, R.id.tv_ch1_setting));
        ((SeekBar) output.findViewById(R.id.sb_ch1_setting)).setProgress(50);
        // Gain progress 50 shows -13dB and is sent as F3FFFFFF under command 08.
        assertEquals("AA000800F3FFFFFFBB", written());
        assertEquals("-13dB", text(output, R.id.tv_ch1_setting));
        ((SeekBar) output.findViewById(R.id.sb_ch1_setting)).setProgress(0);
        // Progress 0 is shown as OFF and stored as -96.
        assertEquals("OFF", text(output, R.id.tv_ch1_setting));
        assertEquals(-96, app()._settings[0][0]);
        output.findViewById(R.id.btn_ch2_p).performClick();
        // The phase button sends 1 under command 0A and then reads "-".
        assertEquals("AA010A0001000000BB", written());
        assertEquals("-", text(output, R.id.btn_ch2_p));
        output.findViewById(R.id.btn_ch3_m).performClick();
        // The mute button toggles: the first press sends 0 and shows Mute, and the second sends 1
        // and shows the channel name.
        assertEquals("AA02090000000000BB", written());
        assertEquals("Mute", text(output, R.id.btn_ch3_m));
        output.findViewById(R.id.btn_ch3_m).performClick();
        assertEquals("AA02090001000000BB", written());
        assertEquals("CH3", text(output, R.id.btn_ch3_m));
    }

    @Test
    public void timeDelaySliderAndDoubleClickReset() throws Exception {
        connect();
        Activity delay = open(main, R.id.btn_timedelay);
        ((SeekBar) delay.findViewById(R.id.sb_ch2)).setProgress(100);
        // Delay progress is in centimetres, here 100 sent as 0x64 under command 06; the
        // microsecond label reads 2890 for it.
        assertEquals("AA01060064000000BB", written());
        assertEquals("100cm", text(delay, R.id.tv_ch2cm));
        assertEquals("2890us", text(delay, R.id.tv_ch2us));
        ((SeekBar) delay.findViewById(R.id.sb_ch5)).setProgress(30);
        // The first reset press only asks for a second press, so the CH2 delay is still 100.
        delay.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> "Click again to reset".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, app()._tdls[1]);
        delay.findViewById(R.id.btn_reset).performClick();
        // The second press zeroes both changed delays, and the last frame written is CH5's, on
        // channel 04.
        waitFor(() -> app()._tdls[1] == 0 && app()._tdls[4] == 0);
        assertEquals("AA04060000000000BB", written());
        assertEquals("0cm", text(delay, R.id.tv_ch2cm));
    }

    @Test
    public void noiseGateShowsOffAtMinus96() throws Exception {
        connect();
        Activity noise = open(main, R.id.btn_noise);
        // The noise level starts at -96, shown as OFF.
        assertEquals("OFF", text(noise, R.id.tv_noise));
        SeekBar slider = noise.findViewById(R.id.sb_noise);
        slider.setProgress(90);
        // Noise progress is the level plus 96: 90 gives -6 (FAFFFFFF) and 0 gives -96 (A0FFFFFF).
        assertEquals("AA001800FAFFFFFFBB", written());
        assertEquals("-6dB", text(noise, R.id.tv_noise));
        slider.setProgress(0);
        assertEquals("AA001800A0FFFFFFBB", written());
        assertEquals("OFF", text(noise, R.id.tv_noise));
        assertEquals(-96, app()._noise);
    }

    @Test
    public void crossoverShowsStoredValuesAndSendsEachChange() throws Exception {
        connect();
        // Type 1 shows as HPF, with 100 as the frequency and 12 as the slope.
        app()._filters[2] = new int[]{1, 100, 12, 0};
        Activity filter = open(main, R.id.btn_crossover);
        assertEquals("HPF", text(filter, R.id.btn_ch3_type));
        assertEquals("100", text(filter, R.id.tv_ch3_freq));
        assertEquals(app()._routeSettingNames[2], text(filter, R.id.tv_ch3_showOut_filter));
        assertEquals("AA000B0000000000BB", written());
        filter.findViewById(R.id.btn_ch3_type).performClick();
        // Pressing the type button moves it to 2 and sends type and frequency together: index byte
        // 02, value 0x64 = 100.
        assertEquals("AA02040264000000BB", written());
        assertEquals(2, app()._filters[2][0]);
        AlertDialog dialog = enter(filter, R.id.tv_ch3_freq, "2500");
        // The new frequency 2500 (C409) goes out with the current type 02 in the same command 04
        // frame.
        assertEquals("AA020402C4090000BB", written());
        assertEquals(2500, app()._filters[2][1]);
        assertTrue(!dialog.isShowing());
        // The slope button steps from 12 to 18 dB and sends that under command 05.
        filter.findViewById(R.id.btn_ch3_slope).performClick();
        assertEquals("AA02050012000000BB", written());
        assertEquals(18, app()._filters[2][2]);
        assertEquals("18dB", text(filter, R.id.btn_ch3_slope));
    }

    @Test
    public void crossoverFrequencyOutOfRangeOrEmptyKeepsDialog() throws Exception {
        connect();
        Activity filter = open(main, R.id.btn_crossover);
        // 19 is below the 20~20000 range, so the dialog stays open and nothing is sent.
        AlertDialog dialog = enter(filter, R.id.tv_ch1_freq, "19");
        assertEquals("Type in 20~20000", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog = enter(filter, R.id.tv_ch1_freq, "");
        assertEquals("can not empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The default CH1 crossover frequency 80 is untouched after both refusals.
        assertEquals(80, app()._filters[0][1]);
        assertEquals("AA000B0000000000BB", written());
    }

    @Test
    public void routeChangeRenamesOutputEverywhere() throws Exception {
        connect();
        Activity route = open(main, R.id.btn_signal);
        // Spinner selection callbacks run through the looper, so idle() runs before each check.
        idle();
        assertEquals("AA000B0000000000BB", written());
        ((Spinner) route.findViewById(R.id.sp_ch2_sound)).setSelection(3);
        idle();
        // Command 0x21 takes the sound spinner position as its index and the frequency spinner
        // position as its value: sound 3 with frequency 0, then with 2.
        assertEquals("AA01210300000000BB", written());
        ((Spinner) route.findViewById(R.id.sp_ch2_freq)).setSelection(2);
        idle();
        assertEquals("AA01210302000000BB", written());
        // The route pair 3, 2 renames output 2 to Rear L Mid.
        assertEquals("Rear L Mid", app()._routeSettingNames[1]);
        ((Spinner) route.findViewById(R.id.sp_ch2_sound)).setSelection(0);
        idle();
        assertEquals("None", app()._routeSettingNames[1]);
        // Sound 0 names the output None, and both the EQ and output screens show the new name when
        // opened.
        assertEquals("CH2:None", text(open(main, R.id.btn_eq), R.id.btn_ch2));
        assertEquals("None", text(open(main, R.id.btn_outputsetting), R.id.tv_ch2_showOut_setting));
    }

    @Test
    public void inputMixOfOutput3() throws Exception {
        connect();
        Activity route = open(main, R.id.btn_signal);
        route.findViewById(R.id.btn_ch3_route).performClick();
        // The CH3 route button starts the input mix screen, which the test then opens from the
        // started intent.
        Intent intent = shadowOf(route).getNextStartedActivity();
        Activity mix = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // The mix screen is titled with output 3's route name and writes no frame of its own on
        // start.
        assertEquals(app()._routeSettingNames[2], text(mix, R.id.tv_routesoundchannel_title));
        assertEquals("AA000B0000000000BB", written());
        ((SeekBar) mix.findViewById(R.id.sb_ch4_in)).setProgress(50);
        // Input 4 of output 3 at progress 50 sends -13 under command 0x12, channel 02, index 03.
        assertEquals("AA021203F3FFFFFFBB", written());
        assertEquals(-13, app()._chIns[2][3]);
        assertEquals("-13dB", text(mix, R.id.tv_ch4_in));
    }

    @Test
    public void buttonStyleKeepsOneButtonRed() {
        int red = RuntimeEnvironment.getApplication().getColor(R.color.red);
        int black = RuntimeEnvironment.getApplication().getColor(R.color.black);
        Button first = new Button(RuntimeEnvironment.getApplication());
        Button second = new Button(RuntimeEnvironment.getApplication());
        MyButtonStyle style = new MyButtonStyle();
        // Styling a button turns it red.
        style.btnTextColor(first);
        assertEquals(red, first.getCurrentTextColor());
        style.btnTextColor(second);
        assertEquals(red, second.getCurrentTextColor());
        // Styling a second button turns the first back to black, so one button is red at a time.
        assertEquals(black, first.getCurrentTextColor());
    }
}
