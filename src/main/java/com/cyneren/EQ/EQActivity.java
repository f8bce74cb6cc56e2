/*
 * Runs an eight-channel equalizer screen with seven band sliders, a bass slider, and editable f0
 * and Q labels for the selected channel, plus switches that join channels 1-2, 3-4, 5-6 and 7-8
 * into pairs. The values live in arrays on the shared App instance (_boosts, _basses, _f0s, _qs,
 * one row per channel 0 to 7). showEQProgress copies a row into the controls when a channel is
 * selected, and the listeners write each change back. Each change goes to the connected BLE device
 * as a frame: "AA", a channel code, a command code, a band code, four little-endian value bytes,
 * then "BB". Codes "00" to "07" name single channels and "08" to "0B" name the joined pairs. The
 * sendcan flag blocks sending while controls are filled, and jointDialogEnabled blocks the pair
 * dialog until onCreate has restored saved switch states.
 */
package com.cyneren.EQ;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneren.ble.R;
import com.cyneren.blelib.CubicBLEDevice;
import com.cyneren.blelib.TransUtils;
import com.cyneren.controls.BorderRelativeLayout;
import com.cyneren.controls.VerticalSeekBar;
import com.cyneren.demo.App;
import com.cyneren.demo.ToastUtils;

import java.lang.reflect.Field;

public class EQActivity extends Activity
{
    /**
     * Lets the anonymous listeners and dialog builders below reach the activity as a Context.
     */
    private Context context = this;
    /**
     * Band sliders. Each holds the stored boost plus 12, so progress 12 stands for a boost of 0
     * and progress 20 for a boost of 8.
     */
    private VerticalSeekBar vsb_eq1, vsb_eq2, vsb_eq3, vsb_eq4, vsb_eq5, vsb_eq6, vsb_eq7;
    /**
     * Bass slider. Unlike the band sliders, its progress is stored and sent with no offset.
     */
    private SeekBar sb_bass;
    private TextView tv_eq1, tv_eq2, tv_eq3, tv_eq4, tv_eq5, tv_eq6, tv_eq7, tv_bass, tv_f01, tv_f02, tv_f03, tv_f04, tv_f05, tv_f06, tv_f07;
    /**
     * All value labels, gathered in onCreate only to give them white text.
     */
    private TextView[] textViews;
    private TextView tv_q1, tv_q2, tv_q3, tv_q4, tv_q5, tv_q6, tv_q7, tv_joint;
    private int cover_num;
    /**
     * Pieces of the outgoing frame that are kept between calls. ch_eq is the selected channel
     * code, "00" to "07" for one channel or "08" to "0B" for a pair. seekbar_num is the band code
     * "00" to "06", or the channel code for bass. order is "01" for a band slider, "07" for bass,
     * "02" for f0 and "03" for Q. Sends read whatever was last assigned, so callers set these
     * first.
     */
    private String ch_eq, seekbar_num, order;
    /**
     * Panel toggled by the Joint/Cancel label. It is hidden at start and again after any join or
     * unjoin.
     */
    private BorderRelativeLayout borderRelativeLayout;
    private Button btn_ch1, btn_ch2, btn_ch3, btn_ch4, btn_ch5, btn_ch6, btn_ch7, btn_ch8, btn_ch1_ch2_joint, btn_ch3_ch4_joint, btn_ch5_ch6_joint, btn_ch7_ch8_joint;
    /**
     * buttons holds the eight single-channel buttons in channel order. In buttons_joint, index k
     * is the button for the pair of channels 2k+1 and 2k+2.
     */
    private Button[] buttons, buttons_joint;
    /**
     * Button currently drawn as selected. It starts as a detached Button so the first btnTextColor
     * call has something to reset.
     */
    private Button selectedBtn;
    private Switch ch1_ch2Switch, ch3_ch4Switch, ch5_ch6Switch, ch7_ch8Switch;
    private Switch[] switches;
    /**
     * Switch whose pair dialog is open, and which that dialog's Cancel unchecks. It starts as a
     * detached Switch so it is never null.
     */
    private Switch selectedSwi;
    /**
     * Stays false until the end of onCreate, so checking restored switches there does not open the
     * pair dialog.
     */
    private boolean jointDialogEnabled = false;
    /**
     * For each pair k, the channel index 0 to 7 whose stored values the pair button shows. It
     * comes from the leading "CHn" of the pair label.
     */
    private int[] ch_index_joint = new int[4];
    /**
     * While this is 1, MySeekBarChange sends nothing, which is used when controls are filled from
     * stored values. At 0, slider moves reach the device. It starts at 1 so the setup in onCreate
     * sends nothing.
     */
    private int sendcan = 1;
    /**
     * Shared App instance that holds per-channel values, switch states and labels, so they outlast
     * this activity.
     */
    private App app;
    private static final String LOG_TAG = "MY_LOG_TAG";
    /**
     * One listener serves all seven band sliders and the bass slider, which it tells apart by view
     * id.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Assigned on every call because the f0/Q dialog also writes order. The bass case
            // below overrides it.
            order = "01";
            progress -= 12;
            switch (seekBar.getId())
            {
                case R.id.vsb_eq1:
                    MySeekBarChange("00", tv_eq1, progress);
                    judgeCHToUpdateArray(0, progress);
                    break;
                case R.id.vsb_eq2:
                    MySeekBarChange("01", tv_eq2, progress);
                    judgeCHToUpdateArray(1, progress);
                    break;
                case R.id.vsb_eq3:
                    MySeekBarChange("02", tv_eq3, progress);
                    judgeCHToUpdateArray(2, progress);
                    break;
                case R.id.vsb_eq4:
                    MySeekBarChange("03", tv_eq4, progress);
                    judgeCHToUpdateArray(3, progress);
                    break;
                case R.id.vsb_eq5:
                    MySeekBarChange("04", tv_eq5, progress);
                    judgeCHToUpdateArray(4, progress);
                    break;
                case R.id.vsb_eq6:
                    MySeekBarChange("05", tv_eq6, progress);
                    judgeCHToUpdateArray(5, progress);
                    break;
                case R.id.vsb_eq7:
                    MySeekBarChange("06", tv_eq7, progress);
                    judgeCHToUpdateArray(6, progress);
                    break;
                case R.id.sb_bass:
                    order = "07";
                    // The bass frame puts the channel code in the band position and sends raw
                    // progress, so adding 12 undoes the shift above. With ch_eq "03" and progress
                    // 9, the frame holds 03 07 03 and then bytes 09 00 00 00.
                    MySeekBarChange(ch_eq, tv_bass, progress + 12);
                    // Pair codes write both channels of the pair, so selecting either channel
                    // later shows the same bass.
                    switch (ch_eq)
                    {
                        case "00":
                            app._basses[0] = progress + 12;
                            break;
                        case "01":
                            app._basses[1] = progress + 12;
                            break;
                        case "02":
                            app._basses[2] = progress + 12;
                            break;
                        case "03":
                            app._basses[3] = progress + 12;
                            break;
                        case "04":
                            app._basses[4] = progress + 12;
                            break;
                        case "05":
                            app._basses[5] = progress + 12;
                            break;
                        case "06":
                            app._basses[6] = progress + 12;
                            break;
                        case "07":
                            app._basses[7] = progress + 12;
                            break;
                        case "08":
                            app._basses[0] = progress + 12;
                            app._basses[1] = progress + 12;
                            break;
                        case "09":
                            app._basses[2] = progress + 12;
                            app._basses[3] = progress + 12;
                            break;
                        case "0A":
                            app._basses[4] = progress + 12;
                            app._basses[5] = progress + 12;
                            break;
                        case "0B":
                            app._basses[6] = progress + 12;
                            app._basses[7] = progress + 12;
                            break;
                    }
                    break;
            }
        }

        // Stores the boost for band i (0 to 6) in the row of the selected channel, or in both rows
        // for the codes "08" to "0B"; for example, "0A" writes rows 4 and 5. Any other code stores
        // nothing.
        private void judgeCHToUpdateArray(int i, int progress)
        {
            switch (ch_eq)
            {
                case "00":
                    app._boosts[0][i] = progress;
                    Log.v(LOG_TAG, "_boosts[0][0]:" + app._boosts[0][0]);
                    break;
                case "01":
                    app._boosts[1][i] = progress;
                    Log.v(LOG_TAG, "_boosts[1][0]:" + app._boosts[1][0]);
                    break;
                case "02":
                    app._boosts[2][i] = progress;
                    break;
                case "03":
                    app._boosts[3][i] = progress;
                    break;
                case "04":
                    app._boosts[4][i] = progress;
                    break;
                case "05":
                    app._boosts[5][i] = progress;
                    break;
                case "06":
                    app._boosts[6][i] = progress;
                    break;
                case "07":
                    app._boosts[7][i] = progress;
                    break;
                case "08":
                    app._boosts[0][i] = progress;
                    app._boosts[1][i] = progress;
                    break;
                case "09":
                    app._boosts[2][i] = progress;
                    app._boosts[3][i] = progress;
                    break;
                case "0A":
                    app._boosts[4][i] = progress;
                    app._boosts[5][i] = progress;
                    break;
                case "0B":
                    app._boosts[6][i] = progress;
                    app._boosts[7][i] = progress;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Latest pair dialog built by alertWindow. Its item and Cancel handlers dismiss it through
     * this field.
     */
    private AlertDialog alertDialog;
    /**
     * Handles clicks on the Joint label, the f0 and Q labels and every channel button, told apart
     * by view id. Other code calls onClick directly to select a channel. Only the id of the given
     * view is read, so any view with a matching id selects this screen's own button.
     */
    private Button.OnClickListener onClickListener = new Button.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.tv_joint_eq:
                    // The label text itself holds the state: "Joint" means the panel is hidden and
                    // "Cancel" means it is shown.
                    if (tv_joint.getText().toString().equals("Joint"))
                    {
                        tv_joint.setText("Cancel");
                        borderRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tv_joint.setText("Joint");
                        borderRelativeLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.tv_f01:
                    // f0 labels pass mode 0 and their band code. The Q labels below pass mode 1.
                    alertEditText(tv_f01, 0, "00");
                    break;
                case R.id.tv_f02:
                    alertEditText(tv_f02, 0, "01");
                    break;
                case R.id.tv_f03:
                    alertEditText(tv_f03, 0, "02");
                    break;
                case R.id.tv_f04:
                    alertEditText(tv_f04, 0, "03");
                    break;
                case R.id.tv_f05:
                    alertEditText(tv_f05, 0, "04");
                    break;
                case R.id.tv_f06:
                    alertEditText(tv_f06, 0, "05");
                    break;
                case R.id.tv_f07:
                    alertEditText(tv_f07, 0, "06");
                    break;
                case R.id.tv_q1:
                    alertEditText(tv_q1, 1, "00");
                    break;
                case R.id.tv_q2:
                    alertEditText(tv_q2, 1, "01");
                    break;
                case R.id.tv_q3:
                    alertEditText(tv_q3, 1, "02");
                    break;
                case R.id.tv_q4:
                    alertEditText(tv_q4, 1, "03");
                    break;
                case R.id.tv_q5:
                    alertEditText(tv_q5, 1, "04");
                    break;
                case R.id.tv_q6:
                    alertEditText(tv_q6, 1, "05");
                    break;
                case R.id.tv_q7:
                    alertEditText(tv_q7, 1, "06");
                    break;
                case R.id.btn_ch1:
                    // Each channel button sets the channel code first, because the sends that
                    // follow read ch_eq. It then loads that channel's stored values and marks the
                    // button as selected.
                    ch_eq = "00";
                    showEQProgress(0);
                    btnTextColor(btn_ch1);
                    break;
                case R.id.btn_ch2:
                    ch_eq = "01";
                    showEQProgress(1);
                    btnTextColor(btn_ch2);
                    break;
                case R.id.btn_ch3:
                    ch_eq = "02";
                    showEQProgress(2);
                    btnTextColor(btn_ch3);
                    break;
                case R.id.btn_ch4:
                    ch_eq = "03";
                    showEQProgress(3);
                    btnTextColor(btn_ch4);
                    break;
                case R.id.btn_ch5:
                    ch_eq = "04";
                    showEQProgress(4);
                    btnTextColor(btn_ch5);
                    break;
                case R.id.btn_ch6:
                    ch_eq = "05";
                    showEQProgress(5);
                    btnTextColor(btn_ch6);
                    break;
                case R.id.btn_ch7:
                    ch_eq = "06";
                    showEQProgress(6);
                    btnTextColor(btn_ch7);
                    break;
                case R.id.btn_ch8:
                    ch_eq = "07";
                    showEQProgress(7);
                    btnTextColor(btn_ch8);
                    break;
                case R.id.btn_ch1_ch2_eq:
                    // A pair button selects the pair code but shows the stored row of its leading
                    // channel from ch_index_joint. After a join, both rows of the pair hold the
                    // same values.
                    ch_eq = "08";
                    showEQProgress(ch_index_joint[0]);
                    btnTextColor(btn_ch1_ch2_joint);
                    break;
                case R.id.btn_ch3_ch4_eq:
                    ch_eq = "09";
                    showEQProgress(ch_index_joint[1]);
                    btnTextColor(btn_ch3_ch4_joint);
                    break;
                case R.id.btn_ch5_ch6_eq:
                    ch_eq = "0A";
                    showEQProgress(ch_index_joint[2]);
                    btnTextColor(btn_ch5_ch6_joint);
                    break;
                case R.id.btn_ch7_ch8_eq:
                    ch_eq = "0B";
                    showEQProgress(ch_index_joint[3]);
                    btnTextColor(btn_ch7_ch8_joint);
                    break;
            }

        }

        // Opens a dialog to edit one f0 (mode 0) or Q (mode 1) value of band sb. seekbar_num is
        // set before the dialog opens and is read when OK is pressed. The input starts with the
        // label's current text and the cursor at its end.
        private void alertEditText(TextView textView, final int f0_or_q, String sb)
        {
            seekbar_num = sb;
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.prompts, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setView(promptsView);

            final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

            userInput.setText(textView.getText().toString());

            userInput.setSelection(userInput.getText().length());

            // setCancelable(false) keeps Back and outside touches from closing the dialog, so it
            // ends only through OK or Cancel.
            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // Empty input shows a toast and keeps the dialog open through
                    // canCloseDialog(false).
                    if(TextUtils.isEmpty(userInput.getText()))
                    {
                        toastRunOnUi("can not empty");
                        canCloseDialog(dialog, false);
                    }
                    else
                    {

                    switch (f0_or_q)
                    {

                        case 0:
                            try
                            {
                                // Text that is not a number throws NumberFormatException and is
                                // handled like an out-of-range value. Both cases keep the dialog
                                // open and return before anything is stored, sent or relabelled.
                                double f0 = Double.valueOf(userInput.getText().toString());
                                if (f0 > 20000 || f0 < 20)
                                {
                                    toastRunOnUi("Type in 20~20000");
                                    canCloseDialog(dialog, false);
                                    return;
                                }
                                // order must be "02" before MyF0AndQSend, which picks the scaling
                                // from it. The array update does not read it.
                                order = "02";
                                update(f0, app._f0s);

                                MyF0AndQSend(f0);
                            } catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                                toastRunOnUi("Type in 20~20000");
                                canCloseDialog(dialog, false);
                                return;
                            }

                            break;
                        case 1:
                            try
                            {
                                double q = Double.valueOf(userInput.getText().toString());
                                // A Q outside 0.3 to 9.9 is refused; for example, 10 keeps the
                                // dialog open with a hint.
                                if (q > 9.9 || q < 0.3)
                                {
                                    toastRunOnUi("Type in 0.3~9.9");
                                    canCloseDialog(dialog, false);
                                    return;
                                }
                                // "03" makes MyF0AndQSend send the value in thousandths.
                                order = "03";
                                update(q, app._qs);
                                MyF0AndQSend(q);
                            } catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                                toastRunOnUi("Type in 0.3~9.9");
                                canCloseDialog(dialog, false);
                                return;
                            }
                            break;
                    }

                    // The label shows the text exactly as typed, for example "1000.7". When
                    // showEQProgress refills the labels, f0 is shown cut to an int, 1000.
                    textView.setText(userInput.getText());
                    // Only this path, reached after a valid value has been stored and sent, lets
                    // the OK click close the dialog.
                    canCloseDialog(dialog, true);

                    }
                }

                // Packs the value as a little-endian 32-bit int. Q is sent in thousandths, rounded,
                // e.g. 1.5 becomes 1500, bytes DC 05 00 00. f0 is truncated, e.g. 1000 gives E8 03 00
                // 00.
                private void MyF0AndQSend(double f0_or_q)
                {
                    byte[] b;
                    int f0001;
                    if (order.equals("03"))
                    {
                        f0001 = (int) Math.round(f0_or_q * 1000);
                    } else
                    {
                        f0001 = (int) f0_or_q;
                    }
                    b = new byte[]{(byte) (f0001 & 0xff), (byte) (f0001 >> 8 & 0xff), (byte) (f0001 >> 16 & 0xff),
                            (byte) (f0001 >> 24 & 0xff)};
                    sendData(TransUtils.hexStringToBytes("AA" + ch_eq + order + seekbar_num + TransUtils.Bytes2Hex(b, 4) + "BB"));
                }

                // Writes the value into the row of the selected channel, or into both rows for a
                // pair code, in the same way as judgeCHToUpdateArray. Any other code writes
                // nothing.
                private void update(double f0_or_q, double[][] list)
                {
                    switch (ch_eq)
                    {
                        case "00":
                            updateF0OrQList(0, f0_or_q, list);
                            break;
                        case "01":
                            updateF0OrQList(1, f0_or_q, list);
                            break;
                        case "02":
                            updateF0OrQList(2, f0_or_q, list);
                            break;
                        case "03":
                            updateF0OrQList(3, f0_or_q, list);
                            break;
                        case "04":
                            updateF0OrQList(4, f0_or_q, list);
                            break;
                        case "05":
                            updateF0OrQList(5, f0_or_q, list);
                            break;
                        case "06":
                            updateF0OrQList(6, f0_or_q, list);
                            break;
                        case "07":
                            updateF0OrQList(7, f0_or_q, list);
                            break;
                        case "08":
                            updateF0OrQList(0, f0_or_q, list);
                            updateF0OrQList(1, f0_or_q, list);
                            break;
                        case "09":
                            updateF0OrQList(2, f0_or_q, list);
                            updateF0OrQList(3, f0_or_q, list);
                            break;
                        case "0A":
                            updateF0OrQList(4, f0_or_q, list);
                            updateF0OrQList(5, f0_or_q, list);
                            break;
                        case "0B":
                            updateF0OrQList(6, f0_or_q, list);
                            updateF0OrQList(7, f0_or_q, list);
                            break;
                        default:
                            break;
                    }
                }

                // Uses seekbar_num, set when the dialog opened, as the column of row i. Codes
                // outside "00" to "06" write nothing.
                private void updateF0OrQList(int i, double f0_or_q, double[][] list)
                {
                    switch (seekbar_num)
                    {
                        case "00":
                            list[i][0] = f0_or_q;
                            break;
                        case "01":
                            list[i][1] = f0_or_q;
                            break;
                        case "02":
                            list[i][2] = f0_or_q;
                            break;
                        case "03":
                            list[i][3] = f0_or_q;
                            break;
                        case "04":
                            list[i][4] = f0_or_q;
                            break;
                        case "05":
                            list[i][5] = f0_or_q;
                            break;
                        case "06":
                            list[i][6] = f0_or_q;
                            break;
                    }
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // cancel() closes the dialog. The flag is then set back to true because an
                    // earlier refused OK may have left it false.
                    dialog.cancel();
                    canCloseDialog(dialog, true);
                }
            });
            // A local variable, so the alertDialog field stays reserved for the pair dialog.
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

        }

        // Sets the private field through reflection on the superclass of the dialog's runtime
        // class. Any exception, such as the field not being found, is printed and ignored, so the
        // dialog keeps its own close handling.
        private void canCloseDialog(DialogInterface dialog, boolean can)
        {
            try
            {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // mShowing decides whether the dialog closes after a button click
                field.set(dialog, can);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Copies the stored values of channel ch_index into every slider and label. Boosts are
        // raised by 12 for the sliders (boost -4 gives progress 8), bass is set as stored, f0 is
        // shown cut to an int and Q is shown as a double.
        private void showEQProgress(int ch_index)
        {

            // With sendcan at 1, the listener calls fired by setProgress store but neither send
            // nor relabel, so each label is set explicitly here.
            sendcan = 1;
            vsb_eq1.setProgress(app._boosts[ch_index][0] + 12);
            tv_eq1.setText(String.valueOf(app._boosts[ch_index][0]));
            vsb_eq2.setProgress(app._boosts[ch_index][1] + 12);
            tv_eq2.setText(String.valueOf(app._boosts[ch_index][1]));
            vsb_eq3.setProgress(app._boosts[ch_index][2] + 12);
            tv_eq3.setText(String.valueOf(app._boosts[ch_index][2]));
            vsb_eq4.setProgress(app._boosts[ch_index][3] + 12);
            tv_eq4.setText(String.valueOf(app._boosts[ch_index][3]));
            vsb_eq5.setProgress(app._boosts[ch_index][4] + 12);
            tv_eq5.setText(String.valueOf(app._boosts[ch_index][4]));
            vsb_eq6.setProgress(app._boosts[ch_index][5] + 12);
            tv_eq6.setText(String.valueOf(app._boosts[ch_index][5]));
            vsb_eq7.setProgress(app._boosts[ch_index][6] + 12);
            tv_eq7.setText(String.valueOf(app._boosts[ch_index][6]));
            sb_bass.setProgress(app._basses[ch_index]);
            tv_bass.setText(String.valueOf(app._basses[ch_index]));

            tv_f01.setText(String.valueOf((int) app._f0s[ch_index][0]));
            tv_f02.setText(String.valueOf((int) app._f0s[ch_index][1]));
            tv_f03.setText(String.valueOf((int) app._f0s[ch_index][2]));
            tv_f04.setText(String.valueOf((int) app._f0s[ch_index][3]));
            tv_f05.setText(String.valueOf((int) app._f0s[ch_index][4]));
            tv_f06.setText(String.valueOf((int) app._f0s[ch_index][5]));
            tv_f07.setText(String.valueOf((int) app._f0s[ch_index][6]));

            tv_q1.setText(String.valueOf(app._qs[ch_index][0]));
            tv_q2.setText(String.valueOf(app._qs[ch_index][1]));
            tv_q3.setText(String.valueOf(app._qs[ch_index][2]));
            tv_q4.setText(String.valueOf(app._qs[ch_index][3]));
            tv_q5.setText(String.valueOf(app._qs[ch_index][4]));
            tv_q6.setText(String.valueOf(app._qs[ch_index][5]));
            tv_q7.setText(String.valueOf(app._qs[ch_index][6]));

            // Clearing the flag afterwards lets the next user move send again.
            sendcan = 0;
        }

    };
    /**
     * Handles the four pair switches. Turning one on asks which channel leads, through
     * alertWindow. Turning one off shows both single buttons again, hides the pair button and
     * panel, selects the pair's first channel and clears the saved switch state.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b)
        {
            switch (compoundButton.getId())
            {
                case R.id.sw_ch1_ch2:
                    if (b)
                    {
                        alertWindow(btn_ch1.getText().toString(), btn_ch2.getText().toString(), "00", "01", btn_ch1_ch2_joint, btn_ch1, btn_ch2);
                        // Read only by the dialog's Cancel handler, which runs later, after this
                        // assignment.
                        selectedSwi = ch1_ch2Switch;
                    } else
                    {
                        // The saved pair label in app.jointBtnName_eq is left unchanged. onCreate
                        // reads it only when the matching switch state is true.
                        btn_ch1_ch2_joint.setVisibility(View.INVISIBLE);
                        borderRelativeLayout.setVisibility(View.INVISIBLE);
                        btn_ch1.setVisibility(View.VISIBLE);
                        btn_ch2.setVisibility(View.VISIBLE);
                        tv_joint.setText("Joint");
                        // Selecting the pair's first channel replaces the pair code in ch_eq, so
                        // later sends address a single channel.
                        onClickListener.onClick(btn_ch1);
                        app.eqSwitchState[0] = false;
                    }
                    break;
                case R.id.sw_ch3_ch4:
                    if (b)
                    {
                        alertWindow(btn_ch3.getText().toString(), btn_ch4.getText().toString(), "02", "03", btn_ch3_ch4_joint, btn_ch3, btn_ch4);
                        selectedSwi = ch3_ch4Switch;
                    } else
                    {
                        btn_ch3_ch4_joint.setVisibility(View.INVISIBLE);
                        borderRelativeLayout.setVisibility(View.INVISIBLE);
                        btn_ch3.setVisibility(View.VISIBLE);
                        btn_ch4.setVisibility(View.VISIBLE);
                        tv_joint.setText("Joint");
                        onClickListener.onClick(btn_ch3);
                        app.eqSwitchState[1] = false;
                    }
                    break;
                case R.id.sw_ch5_ch6:
                    if (b)
                    {
                        alertWindow(btn_ch5.getText().toString(), btn_ch6.getText().toString(), "04", "05", btn_ch5_ch6_joint, btn_ch5, btn_ch6);
                        selectedSwi = ch5_ch6Switch;
                    } else
                    {
                        btn_ch5_ch6_joint.setVisibility(View.INVISIBLE);
                        borderRelativeLayout.setVisibility(View.INVISIBLE);
                        btn_ch5.setVisibility(View.VISIBLE);
                        btn_ch6.setVisibility(View.VISIBLE);
                        tv_joint.setText("Joint");
                        onClickListener.onClick(btn_ch5);
                        app.eqSwitchState[2] = false;
                    }
                    break;
                case R.id.sw_ch7_ch8:
                    if (b)
                    {
                        alertWindow(btn_ch7.getText().toString(), btn_ch8.getText().toString(), "06", "07", btn_ch7_ch8_joint, btn_ch7, btn_ch8);
                        selectedSwi = ch7_ch8Switch;
                    } else
                    {
                        btn_ch7_ch8_joint.setVisibility(View.INVISIBLE);
                        borderRelativeLayout.setVisibility(View.INVISIBLE);
                        btn_ch7.setVisibility(View.VISIBLE);
                        btn_ch8.setVisibility(View.VISIBLE);
                        tv_joint.setText("Joint");
                        onClickListener.onClick(btn_ch7);
                        app.eqSwitchState[3] = false;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eq);
        app = App.getInstance();
        // Placeholder views, so the first btnTextColor call and the Cancel handler always have a
        // non-null target.
        selectedBtn = new Button(context);
        selectedSwi = new Switch(context);

        borderRelativeLayout = (BorderRelativeLayout) findViewById(R.id.layout_joint_eq);
        borderRelativeLayout.setVisibility(View.INVISIBLE);

        tv_joint = (TextView) findViewById(R.id.tv_joint_eq);
        tv_joint.setOnClickListener(onClickListener);

        ch1_ch2Switch = (Switch) findViewById(R.id.sw_ch1_ch2);
        ch1_ch2Switch.setOnCheckedChangeListener(onCheckedChangeListener);
        ch3_ch4Switch = (Switch) findViewById(R.id.sw_ch3_ch4);
        ch3_ch4Switch.setOnCheckedChangeListener(onCheckedChangeListener);
        ch5_ch6Switch = (Switch) findViewById(R.id.sw_ch5_ch6);
        ch5_ch6Switch.setOnCheckedChangeListener(onCheckedChangeListener);
        ch7_ch8Switch = (Switch) findViewById(R.id.sw_ch7_ch8);
        ch7_ch8Switch.setOnCheckedChangeListener(onCheckedChangeListener);

        btn_ch1_ch2_joint = (Button) findViewById(R.id.btn_ch1_ch2_eq);
        btn_ch1_ch2_joint.setVisibility(View.INVISIBLE);
        btn_ch1_ch2_joint.setOnClickListener(onClickListener);
        btn_ch3_ch4_joint = (Button) findViewById(R.id.btn_ch3_ch4_eq);
        btn_ch3_ch4_joint.setVisibility(View.INVISIBLE);
        btn_ch3_ch4_joint.setOnClickListener(onClickListener);
        btn_ch5_ch6_joint = (Button) findViewById(R.id.btn_ch5_ch6_eq);
        btn_ch5_ch6_joint.setVisibility(View.INVISIBLE);
        btn_ch5_ch6_joint.setOnClickListener(onClickListener);
        btn_ch7_ch8_joint = (Button) findViewById(R.id.btn_ch7_ch8_eq);
        btn_ch7_ch8_joint.setVisibility(View.INVISIBLE);
        btn_ch7_ch8_joint.setOnClickListener(onClickListener);

        vsb_eq1 = (VerticalSeekBar) this.findViewById(R.id.vsb_eq1);
        vsb_eq1.setOnSeekBarChangeListener(seekBarChangeListener);

        vsb_eq2 = (VerticalSeekBar) this.findViewById(R.id.vsb_eq2);
        vsb_eq2.setOnSeekBarChangeListener(seekBarChangeListener);

        vsb_eq3 = (VerticalSeekBar) this.findViewById(R.id.vsb_eq3);
        vsb_eq3.setOnSeekBarChangeListener(seekBarChangeListener);

        vsb_eq4 = (VerticalSeekBar) this.findViewById(R.id.vsb_eq4);
        vsb_eq4.setOnSeekBarChangeListener(seekBarChangeListener);

        vsb_eq5 = (VerticalSeekBar) this.findViewById(R.id.vsb_eq5);
        vsb_eq5.setOnSeekBarChangeListener(seekBarChangeListener);

        vsb_eq6 = (VerticalSeekBar) this.findViewById(R.id.vsb_eq6);
        vsb_eq6.setOnSeekBarChangeListener(seekBarChangeListener);

        vsb_eq7 = (VerticalSeekBar) this.findViewById(R.id.vsb_eq7);
        vsb_eq7.setOnSeekBarChangeListener(seekBarChangeListener);

        sb_bass = (SeekBar) this.findViewById(R.id.sb_bass);
        sb_bass.setOnSeekBarChangeListener(seekBarChangeListener);

        tv_eq1 = (TextView) this.findViewById(R.id.tv_eq1);
        tv_eq2 = (TextView) this.findViewById(R.id.tv_eq2);
        tv_eq3 = (TextView) this.findViewById(R.id.tv_eq3);
        tv_eq4 = (TextView) this.findViewById(R.id.tv_eq4);
        tv_eq5 = (TextView) this.findViewById(R.id.tv_eq5);
        tv_eq6 = (TextView) this.findViewById(R.id.tv_eq6);
        tv_eq7 = (TextView) this.findViewById(R.id.tv_eq7);
        tv_bass = (TextView) this.findViewById(R.id.tv_bass_sb);

        tv_f01 = (TextView) this.findViewById(R.id.tv_f01);
        tv_f01.setOnClickListener(onClickListener);
        tv_f02 = (TextView) this.findViewById(R.id.tv_f02);
        tv_f02.setOnClickListener(onClickListener);
        tv_f03 = (TextView) this.findViewById(R.id.tv_f03);
        tv_f03.setOnClickListener(onClickListener);
        tv_f04 = (TextView) this.findViewById(R.id.tv_f04);
        tv_f04.setOnClickListener(onClickListener);
        tv_f05 = (TextView) this.findViewById(R.id.tv_f05);
        tv_f05.setOnClickListener(onClickListener);
        tv_f06 = (TextView) this.findViewById(R.id.tv_f06);
        tv_f06.setOnClickListener(onClickListener);
        tv_f07 = (TextView) this.findViewById(R.id.tv_f07);
        tv_f07.setOnClickListener(onClickListener);

        tv_q1 = (TextView) this.findViewById(R.id.tv_q1);
        tv_q1.setOnClickListener(onClickListener);
        tv_q2 = (TextView) this.findViewById(R.id.tv_q2);
        tv_q2.setOnClickListener(onClickListener);
        tv_q3 = (TextView) this.findViewById(R.id.tv_q3);
        tv_q3.setOnClickListener(onClickListener);
        tv_q4 = (TextView) this.findViewById(R.id.tv_q4);
        tv_q4.setOnClickListener(onClickListener);
        tv_q5 = (TextView) this.findViewById(R.id.tv_q5);
        tv_q5.setOnClickListener(onClickListener);
        tv_q6 = (TextView) this.findViewById(R.id.tv_q6);
        tv_q6.setOnClickListener(onClickListener);
        tv_q7 = (TextView) this.findViewById(R.id.tv_q7);
        tv_q7.setOnClickListener(onClickListener);

        btn_ch1 = (Button) this.findViewById(R.id.btn_ch1);
        btn_ch1.setOnClickListener(onClickListener);
        btn_ch2 = (Button) this.findViewById(R.id.btn_ch2);
        btn_ch2.setOnClickListener(onClickListener);
        btn_ch3 = (Button) this.findViewById(R.id.btn_ch3);
        btn_ch3.setOnClickListener(onClickListener);
        btn_ch4 = (Button) this.findViewById(R.id.btn_ch4);
        btn_ch4.setOnClickListener(onClickListener);
        btn_ch5 = (Button) this.findViewById(R.id.btn_ch5);
        btn_ch5.setOnClickListener(onClickListener);
        btn_ch6 = (Button) this.findViewById(R.id.btn_ch6);
        btn_ch6.setOnClickListener(onClickListener);
        btn_ch7 = (Button) this.findViewById(R.id.btn_ch7);
        btn_ch7.setOnClickListener(onClickListener);
        btn_ch8 = (Button) this.findViewById(R.id.btn_ch8);
        btn_ch8.setOnClickListener(onClickListener);

        buttons = new Button[]{btn_ch1, btn_ch2, btn_ch3, btn_ch4, btn_ch5, btn_ch6, btn_ch7, btn_ch8};

        // Each label is "CHn:" plus the route name; index 2, for example, gives "CH3:" and its
        // name. The pair code below reads the first three characters of these labels.
        for (int i = 0; i < 8; i++)
        {
            buttons[i].setText("CH" + (i + 1) + ":" + app._routeSettingNames[i]);
            buttons[i].setTextColor(buttons[i].getResources().getColor(R.color.white));
        }
        textViews = new TextView[]{tv_eq1,tv_eq2,tv_eq3,tv_eq4,tv_eq5,tv_eq6,tv_eq7,
                tv_f01,tv_f02,tv_f03,tv_f04,tv_f05,tv_f06,tv_f07,
                tv_q1,tv_q2,tv_q3,tv_q4,tv_q5,tv_q6,tv_q7,
                tv_bass};
        for(int i=0;i<textViews.length;i++)
        {
            textViews[i].setTextColor(Color.WHITE);
        }
        // Index i of switches and buttons_joint lines up with index i of app.eqSwitchState and
        // app.jointBtnName_eq.
        switches = new Switch[]{ch1_ch2Switch, ch3_ch4Switch, ch5_ch6Switch, ch7_ch8Switch};
        buttons_joint = new Button[]{btn_ch1_ch2_joint, btn_ch3_ch4_joint, btn_ch5_ch6_joint, btn_ch7_ch8_joint};
        // setChecked(true) fires onCheckedChanged, but alertWindow does nothing yet because
        // jointDialogEnabled is still false. setChecked(false) on an unchecked switch fires nothing.
        for (int i = 0; i < app.eqSwitchState.length; i++)
        {
            if (app.eqSwitchState[i])
            {
                switches[i].setChecked(true);
                // The saved label begins with the leading channel's "CHn", which the code below
                // reads to rebuild the label and the lead index.
                buttons_joint[i].setText(app.jointBtnName_eq[i]);
                buttons_joint[i].setVisibility(View.VISIBLE);
                buttons_joint[i].setTextColor(buttons_joint[i].getResources().getColor(R.color.white));

            } else
            {
                switches[i].setChecked(false);
                buttons_joint[i].setVisibility(View.INVISIBLE);
            }
        }

        // For a restored pair, hides the single buttons and rebuilds the "X Cover Y" label. The
        // channel named by the first three characters of the saved label, restored above, leads
        // the label.
        switch (btn_ch1_ch2_joint.getVisibility())
        {
            case View.VISIBLE:
                btn_ch1.setVisibility(View.INVISIBLE);
                btn_ch2.setVisibility(View.INVISIBLE);
                // The label is rebuilt from the current button names, so a renamed route shows its
                // new name while the same channel stays in front.
                if (btn_ch1_ch2_joint.getText().toString().substring(0, 3).equals("CH1"))
                {
                    btn_ch1_ch2_joint.setText(btn_ch1.getText() + " Cover " + btn_ch2.getText());
                } else
                {
                    btn_ch1_ch2_joint.setText(btn_ch2.getText() + " Cover " + btn_ch1.getText());
                }
                break;
        }
        switch (btn_ch3_ch4_joint.getVisibility())
        {
            case View.VISIBLE:
                btn_ch3.setVisibility(View.INVISIBLE);
                btn_ch4.setVisibility(View.INVISIBLE);
                if (btn_ch3_ch4_joint.getText().toString().substring(0, 3).equals("CH3"))
                {
                    btn_ch3_ch4_joint.setText(btn_ch3.getText() + " Cover " + btn_ch4.getText());
                } else
                {
                    btn_ch3_ch4_joint.setText(btn_ch4.getText() + " Cover " + btn_ch3.getText());
                }
                break;
        }
        switch (btn_ch5_ch6_joint.getVisibility())
        {
            case View.VISIBLE:
                btn_ch5.setVisibility(View.INVISIBLE);
                btn_ch6.setVisibility(View.INVISIBLE);
                if (btn_ch5_ch6_joint.getText().toString().substring(0, 3).equals("CH5"))
                {
                    btn_ch5_ch6_joint.setText(btn_ch5.getText() + " Cover " + btn_ch6.getText());
                } else
                {
                    btn_ch5_ch6_joint.setText(btn_ch6.getText() + " Cover " + btn_ch5.getText());
                }
                break;
        }
        switch (btn_ch7_ch8_joint.getVisibility())
        {
            case View.VISIBLE:
                btn_ch7.setVisibility(View.INVISIBLE);
                btn_ch8.setVisibility(View.INVISIBLE);
                if (btn_ch7_ch8_joint.getText().toString().substring(0, 3).equals("CH7"))
                {
                    btn_ch7_ch8_joint.setText(btn_ch7.getText() + " Cover " + btn_ch8.getText());
                } else
                {
                    btn_ch7_ch8_joint.setText(btn_ch8.getText() + " Cover " + btn_ch7.getText());
                }
                break;
        }
        // Each ch_index_joint entry follows whatever the pair label then starts with. Any other
        // prefix leaves the entry at its initial 0.
        switch (btn_ch1_ch2_joint.getText().toString().substring(0, 3))
        {
            case "CH1":
                ch_index_joint[0] = 0;
                break;
            case "CH2":
                ch_index_joint[0] = 1;
                break;
        }
        switch (btn_ch3_ch4_joint.getText().toString().substring(0, 3))
        {
            case "CH3":
                ch_index_joint[1] = 2;
                break;
            case "CH4":
                ch_index_joint[1] = 3;
                break;
        }
        switch (btn_ch5_ch6_joint.getText().toString().substring(0, 3))
        {
            case "CH5":
                ch_index_joint[2] = 4;
                break;
            case "CH6":
                ch_index_joint[2] = 5;
                break;
        }
        switch (btn_ch7_ch8_joint.getText().toString().substring(0, 3))
        {
            case "CH7":
                ch_index_joint[3] = 6;
                break;
            case "CH8":
                ch_index_joint[3] = 7;
                break;
        }
        // eqLoadbtn 1 selects channel 1. Otherwise the button last saved by btnTextColor in
        // app.lastBtn_eq is selected again through its id.
        if (app.eqLoadbtn == 1)
        {
            Log.d(LOG_TAG, "app.lastBtn_eq==null");
            onClickListener.onClick(btn_ch1);
        } else
        {
            Log.d(LOG_TAG, "lastBtn_eq");
            onClickListener.onClick(app.lastBtn_eq);
        }

        // Enabled only now, after every restored switch has been set.
        jointDialogEnabled = true;

        // Cleared so later openings of this screen select the last button again instead of channel
        // 1.
        app.eqLoadbtn = 0;
        // showEQProgress already left this at 0 when a channel was selected. This line also clears
        // it when the saved id matched no channel case.
        sendcan = 0;
    }

    /**
     * Writes a finished frame to app.manager.cubicBLEDevice only when a device exists and reports
     * itself connected. Otherwise the frame is dropped and a "No Connect" toast is posted.
     */
    private void sendData(byte[] SEND_DATA)
    {
        CubicBLEDevice device = app.manager.cubicBLEDevice;
        if (device != null && device.isConnected())
        {
            Log.v(LOG_TAG, "你要发送的数据为:" + SEND_DATA);
            device.writeValue(SEND_DATA);
        } else
        {
            toastRunOnUi("No Connect");
        }
    }


    /**
     * Sends one slider value unless sendcan is 1, in which case it neither sends nor updates the
     * label. The value goes out as a little-endian 32-bit two's-complement int, so a boost of -3
     * becomes FD FF FF FF. For example, ch_eq "02", band "03" and boost 6 give AA, 02, 01, 03,
     * then bytes 06 00 00 00 through Bytes2Hex, then BB.
     */
    private void MySeekBarChange(String sb, TextView tv, int prog)
    {
        if (sendcan == 1)
        {
            Log.v(LOG_TAG, "sendcan==1");
        } else
        {
            Log.v(LOG_TAG, "sendcan==0");
            // seekbar_num is shared with the f0/Q dialog, which sets its own band code before it
            // sends.
            seekbar_num = sb;
            tv.setText(String.valueOf(prog));
            byte[] b = new byte[]{(byte) (prog & 0xff), (byte) (prog >> 8 & 0xff), (byte) (prog >> 16 & 0xff),
                    (byte) (prog >> 24 & 0xff)};
            sendData(TransUtils.hexStringToBytes("AA" + ch_eq + order + seekbar_num + TransUtils.Bytes2Hex(b, 4) + "BB"));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void btnTextColor(Button button)
    {
        if (button != selectedBtn)//not choose again
        {
            selectedBtn.setBackground(getResources().getDrawable(R.drawable.btn_bg_normal, null));
            button.setBackground(getResources().getDrawable(R.drawable.btn_bg_selected, null));
            selectedBtn = button;
            app.lastBtn_eq = button;
        } else
        {
            selectedBtn.setBackground(getResources().getDrawable(R.drawable.btn_bg_selected, null));
        }
    }

    /**
     * ch_f and ch_r are the labels of the pair's two channels, and ch_f_order and ch_r_order are
     * their codes. btn is the joined button; btn1 and btn2 are the separate ones. Does nothing
     * until onCreate has finished.
     */
    private void alertWindow(String ch_f, String ch_r, final String ch_f_order, final String ch_r_order, final Button btn, final Button btn1, final Button btn2)
    {
        // Returns without a dialog while onCreate is restoring switches.
        if (jointDialogEnabled)
        {
            // The two choices name which channel leads. Item 0 is always selected first, and the
            // first three characters of the chosen label decide the lead below.
            final String strch_f = ch_f + " Cover " + ch_r;
            final String strch_r = ch_r + " Cover " + ch_f;
            final String[] items = new String[]{strch_f, strch_r};
            // One-element arrays let the inner listener assign values.
            final String[] SENDORDER = new String[1];
            final String[] selectStrItem = new String[1];
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle("Select");
            // Only an item or Cancel closes it, so the switch always matches the pair state.
            alertBuilder.setCancelable(false);
            // Choosing an item applies the join at once and closes the dialog. There is no
            // separate confirm step.
            alertBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Toast.makeText(context, items[which], Toast.LENGTH_SHORT).show();
                    selectStrItem[0] = items[which];
                    switch (which)
                    {
                        case 0:
                            // Frame for the first channel leading. For CH1 over CH2 it is
                            // "AA000D0100000000BB": the lead's code first, the other channel's
                            // code in the band position, and zero value bytes.
                            SENDORDER[0] = "AA" + ch_f_order + "0D" + ch_r_order + "00000000BB";
                            break;
                        case 1:
                            SENDORDER[0] = "AA" + ch_r_order + "0D" + ch_f_order + "00000000BB";
                            break;
                    }
                    sendData(TransUtils.hexStringToBytes(SENDORDER[0]));
                    // Hides the panel, shows the pair button with the chosen label and hides the
                    // pair's two single buttons.
                    borderRelativeLayout.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    btn.setText(items[which]);
                    btn1.setVisibility(View.INVISIBLE);
                    btn2.setVisibility(View.INVISIBLE);
                    tv_joint.setText("Joint");

                    // Copies the lead channel's boosts, f0s, Qs and bass into the other channel's
                    // row so both match. It then records the pair code, the lead index, the saved
                    // label and the switch state. For example, a label starting "CH2" copies row 1
                    // into row 0 and sets ch_index_joint[0] to 1.
                    switch (selectStrItem[0].substring(0, 3))
                    {
                        case "CH1":
                            for (int i = 0; i < 7; i++)
                            {
                                app._boosts[1][i] = app._boosts[0][i];
                                app._f0s[1][i] = app._f0s[0][i];
                                app._qs[1][i] = app._qs[0][i];
                                app._basses[1] = app._basses[0];
                            }
                            ch_eq = "08";
                            ch_index_joint[0] = 0;
                            app.jointBtnName_eq[0] = selectStrItem[0];
                            app.eqSwitchState[0] = true;
                            break;
                        case "CH2":
                            for (int i = 0; i < 7; i++)
                            {
                                app._boosts[0][i] = app._boosts[1][i];
                                app._f0s[0][i] = app._f0s[1][i];
                                app._qs[0][i] = app._qs[1][i];
                                app._basses[0] = app._basses[1];
                            }
                            ch_eq = "08";
                            ch_index_joint[0] = 1;
                            app.jointBtnName_eq[0] = selectStrItem[0];
                            app.eqSwitchState[0] = true;
                            break;
                        case "CH3":
                            for (int i = 0; i < 7; i++)
                            {
                                app._boosts[3][i] = app._boosts[2][i];
                                app._f0s[3][i] = app._f0s[2][i];
                                app._qs[3][i] = app._qs[2][i];
                                app._basses[3] = app._basses[2];
                            }
                            ch_eq = "09";
                            ch_index_joint[1] = 2;
                            app.jointBtnName_eq[1] = selectStrItem[0];
                            app.eqSwitchState[1] = true;
                            break;
                        case "CH4":
                            for (int i = 0; i < 7; i++)
                            {
                                app._boosts[2][i] = app._boosts[3][i];
                                app._f0s[2][i] = app._f0s[3][i];
                                app._qs[2][i] = app._qs[3][i];
                                app._basses[2] = app._basses[3];
                            }
                            ch_eq = "09";
                            ch_index_joint[1] = 3;
                            app.jointBtnName_eq[1] = selectStrItem[0];
                            app.eqSwitchState[1] = true;
                            break;
                        case "CH5":
                            for (int i = 0; i < 7; i++)
                            {
                                app._boosts[5][i] = app._boosts[4][i];
                                app._f0s[5][i] = app._f0s[4][i];
                                app._qs[5][i] = app._qs[4][i];
                                app._basses[5] = app._basses[4];
                            }
                            ch_eq = "0A";
                            ch_index_joint[2] = 4;
                            app.jointBtnName_eq[2] = selectStrItem[0];
                            app.eqSwitchState[2] = true;
                            break;
                        case "CH6":
                            for (int i = 0; i < 7; i++)
                            {
                                app._boosts[4][i] = app._boosts[5][i];
                                app._f0s[4][i] = app._f0s[5][i];
                                app._qs[4][i] = app._qs[5][i];
                                app._basses[4] = app._basses[5];
                            }
                            ch_eq = "0A";
                            ch_index_joint[2] = 5;
                            app.jointBtnName_eq[2] = selectStrItem[0];
                            app.eqSwitchState[2] = true;
                            break;
                        case "CH7":
                            for (int i = 0; i < 7; i++)
                            {
                                app._boosts[7][i] = app._boosts[6][i];
                                app._f0s[7][i] = app._f0s[6][i];
                                app._qs[7][i] = app._qs[6][i];
                                app._basses[7] = app._basses[6];
                            }
                            ch_eq = "0B";
                            ch_index_joint[3] = 6;
                            app.jointBtnName_eq[3] = selectStrItem[0];
                            app.eqSwitchState[3] = true;
                            break;
                        case "CH8":
                            for (int i = 0; i < 7; i++)
                            {
                                app._boosts[6][i] = app._boosts[7][i];
                                app._f0s[6][i] = app._f0s[7][i];
                                app._qs[6][i] = app._qs[7][i];
                                app._basses[6] = app._basses[7];
                            }
                            ch_eq = "0B";
                            ch_index_joint[3] = 7;
                            app.jointBtnName_eq[3] = selectStrItem[0];
                            app.eqSwitchState[3] = true;
                            break;
                    }
                    // Selecting the pair button loads the lead channel's row under the pair code
                    // and marks the pair button.
                    onClickListener.onClick(btn);
                    alertDialog.dismiss();
                }
            });
            alertBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Unchecking fires the switch's off branch, which restores the single buttons
                    // and selects the pair's first channel.
                    selectedSwi.setChecked(false);
                    alertDialog.dismiss();
                }
            });

            // Kept in the field so the item handler above can dismiss this dialog.
            alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Posts the toast to the UI thread through runOnUiThread, so callers on any thread can use it.
     * It shows the toast with the application context.
     */
    private void toastRunOnUi(final String s)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ToastUtils.showToast(getApplicationContext(), s);
            }

        });
    }
}
