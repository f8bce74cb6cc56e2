/*
 * Exercises the EQ screen opened from the main screen. Channel buttons copy one output's boosts,
 * f0s, Qs and bass out of app() into the sliders and labels; each slider or prompt then writes one
 * frame and updates the same arrays. Joined channel pairs are chosen with switches, copy one side
 * onto the other and write both sides on a change. They are kept in app().eqSwitchState, so a
 * reopened screen shows them again.
 */
package com.cyneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.cyneren.ble.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The EQ screen: channel buttons, band and bass sliders, f0 and Q prompts, joined pairs. */
public class EqTest extends AmpTestBase {
    /**
     * Reads a slider's position, which for band sliders is the boost plus 12.
     */
    private static int progress(Activity activity, int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    @Test
    public void channelButtonLoadsItsValuesWithoutSending() throws Exception {
        connect();
        // Channel 5 is array index 4, and the _f0s and _qs band indexes are one less than the view
        // numbers in tv_f07 and tv_q3.
        app()._boosts[4][0] = -5;
        app()._f0s[4][6] = 12000;
        app()._qs[4][2] = 2.5;
        app()._basses[4] = 7;
        Activity eq = open(main, R.id.btn_eq);
        assertEquals("CH5:" + app()._routeSettingNames[4], text(eq, R.id.btn_ch5));
        eq.findViewById(R.id.btn_ch5).performClick();
        // Band slider 1 shows -5 + 12 = 7, while the bass slider takes _basses unshifted.
        assertEquals(7, progress(eq, R.id.vsb_eq1));
        assertEquals("-5", text(eq, R.id.tv_eq1));
        assertEquals("12000", text(eq, R.id.tv_f07));
        assertEquals("2.5", text(eq, R.id.tv_q3));
        assertEquals(7, progress(eq, R.id.sb_bass));
        // The last frame is still the 0x0B one seen after opening screens, so loading a channel
        // wrote nothing.
        assertEquals("AA000B0000000000BB", written());
    }

    @Test
    public void bandAndBassSlidersSend() throws Exception {
        connect();
        Activity eq = open(main, R.id.btn_eq);
        eq.findViewById(R.id.btn_ch2).performClick();
        ((SeekBar) eq.findViewById(R.id.vsb_eq3)).setProgress(15);
        // Progress 15 on band 3 of CH2 is boost 3, written as channel 01, command 01, index 02.
        assertEquals("AA01010203000000BB", written());
        assertEquals(3, app()._boosts[1][2]);
        assertEquals("3", text(eq, R.id.tv_eq3));
        ((SeekBar) eq.findViewById(R.id.vsb_eq3)).setProgress(0);
        // Progress 0 is the lowest boost, -12, sent as F4FFFFFF.
        assertEquals("AA010102F4FFFFFFBB", written());
        ((SeekBar) eq.findViewById(R.id.sb_bass)).setProgress(5);
        // The bass frame uses command 07 and stores the progress itself in _basses.
        assertEquals("AA01070105000000BB", written());
        assertEquals(5, app()._basses[1]);
    }

    @Test
    public void bandSliderIsDraggedVertically() throws Exception {
        connect();
        Activity eq = open(main, R.id.btn_eq);
        SeekBar band = eq.findViewById(R.id.vsb_eq1);
        // A band slider is taller than it is wide, so its position follows the touch's y
        // coordinate.
        assertTrue(band.getHeight() > band.getWidth());
        // A touch at y 0 sets the top of the range, progress 24, which is boost +12 (0C).
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 0, 0));
        assertEquals(24, band.getProgress());
        assertEquals("AA0001000C000000BB", written());
        // Dragging to the bottom edge gives progress 0, boost -12.
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, band.getHeight(), 0));
        assertEquals(0, band.getProgress());
        assertEquals(-12, app()._boosts[0][0]);
    }

    @Test
    public void f0AndQPrompts() throws Exception {
        connect();
        Activity eq = open(main, R.id.btn_eq);
        // f0 1000 goes out under command 02 as E8030000, 1000 in little-endian, and the dialog
        // closes once the value is accepted.
        AlertDialog dialog = enter(eq, R.id.tv_f02, "1000");
        assertFalse(dialog.isShowing());
        assertEquals("AA000201E8030000BB", written());
        assertEquals(1000, app()._f0s[0][1], 0);
        assertEquals("1000", text(eq, R.id.tv_f02));
        // Q 1.5 is sent as 1500 (DC05), the same thousandths the dump uses.
        enter(eq, R.id.tv_q2, "1.5");
        assertEquals("AA000301DC050000BB", written());
        assertEquals(1.5, app()._qs[0][1], 0);

        // An f0 above 20000 is refused with a toast, and the dialog stays open for another try.
        dialog = enter(eq, R.id.tv_f03, "20001");
        assertEquals("Type in 20~20000", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog = enter(eq, R.id.tv_q3, "10");
        assertEquals("Type in 0.3~9.9", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither the out-of-range nor the empty Q changes _qs[0][2] or writes a frame; the last
        // frame is still the Q 1.5 one.
        dialog = enter(eq, R.id.tv_q3, "");
        assertEquals("can not empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1.0, app()._qs[0][2], 0);
        assertEquals("AA000301DC050000BB", written());
    }

    @Test
    public void jointPairCoversAndIsRestoredOnReopen() throws Exception {
        connect();
        // CH2 gets a distinct boost so that its copy onto CH1 can be seen.
        app()._boosts[1][0] = 6;
        Activity eq = open(main, R.id.btn_eq);
        eq.findViewById(R.id.tv_joint_eq).performClick();
        assertEquals(View.VISIBLE, eq.findViewById(R.id.layout_joint_eq).getVisibility());
        ((Switch) eq.findViewById(R.id.sw_ch1_ch2)).setChecked(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 of the cover prompt makes CH2 cover CH1: frame 0D goes out on channel 01, and
        // CH2's boost 6 is copied into CH1.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("AA010D0000000000BB", written());
        assertEquals(6, app()._boosts[0][0]);
        String label = text(eq, R.id.btn_ch1_ch2_eq);
        assertTrue(label.startsWith("CH2") && label.contains(" Cover CH1"));
        // The joined button takes the place of the single CH1 button.
        assertEquals(View.INVISIBLE, eq.findViewById(R.id.btn_ch1).getVisibility());

        ((Switch) eq.findViewById(R.id.sw_ch3_ch4)).setChecked(true);
        // Confirming the CH3/CH4 prompt without picking a row leaves the pair unjoined and the
        // single buttons in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(((Switch) eq.findViewById(R.id.sw_ch3_ch4)).isChecked());
        assertEquals(View.VISIBLE, eq.findViewById(R.id.btn_ch3).getVisibility());
        assertEquals(View.INVISIBLE, eq.findViewById(R.id.btn_ch3_ch4_eq).getVisibility());

        // Changed before reopening, so the joined button must load CH2's current boost: -2 + 12 =
        // 10 on band 4.
        app()._boosts[1][3] = -2;
        Activity again = open(main, R.id.btn_eq);
        assertTrue(((Switch) again.findViewById(R.id.sw_ch1_ch2)).isChecked());
        assertEquals(label, text(again, R.id.btn_ch1_ch2_eq));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_ch1_ch2_eq).getVisibility());
        again.findViewById(R.id.btn_ch1_ch2_eq).performClick();
        assertEquals(10, progress(again, R.id.vsb_eq4));
        ((SeekBar) again.findViewById(R.id.vsb_eq2)).setProgress(14);
        // A band change on a joined pair goes out once, with channel byte 08, and is stored for
        // both channels; here progress 14 gives +2.
        assertEquals("AA08010102000000BB", written());
        assertEquals(2, app()._boosts[0][1]);
        assertEquals(2, app()._boosts[1][1]);

        ((Switch) again.findViewById(R.id.sw_ch1_ch2)).setChecked(false);
        // Switching the pair off brings back the single buttons and clears the stored state for
        // the first pair.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_ch1).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_ch1_ch2_eq).getVisibility());
        assertFalse(app().eqSwitchState[0]);
    }
}
