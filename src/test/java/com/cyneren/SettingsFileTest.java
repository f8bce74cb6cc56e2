/*
 * Saves the app() arrays to a .clx file in the CLX_FS folder of external storage and loads them
 * back through the file list screen. The tests check that loading restores the values, retitles
 * the main screen and writes frames to the amplifier. A saved file is the 9-character flag
 * CLX_COM## followed by 18-character frames, and a file with another flag is refused.
 */
package com.cyneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyneren.ble.R;
import com.cyneren.demo.DebugActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** Saving settings to the phone and loading a settings file. */
public class SettingsFileTest extends AmpTestBase {
    /**
     * Save and load use this folder, and the tests create and read files in it directly.
     */
    private File folder() {
        return new File(Environment.getExternalStorageDirectory(), "CLX_FS");
    }

    /**
     * The external storage state must be set before calling this; the dialog is returned so
     * callers can check whether it stayed open.
     */
    private AlertDialog saveAs(String name) {
        main.findViewById(R.id.btn_savetophone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Load file from the main screen: the listed names, and the main screen reopened for the first. */
    private String[] loadFirst() throws Exception {
        main.findViewById(R.id.btn_loadfile).performClick();
        // Load file finishes the main screen and hands over to the list activity.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity list = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        ListView files = list.findViewById(R.id.lv_files);
        String[] names = new String[files.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) files.getAdapter().getItem(i);
        }
        // Picking a file ends the list, whose next intent restarts the main screen with the chosen
        // file.
        shadowOf(files).performItemClick(0);
        assertTrue(list.isFinishing());
        Intent reopen = shadowOf(list).getNextStartedActivity();
        closeScreens();
        main = start(DebugActivity.class, reopen);
        return names;
    }

    @Test
    public void savedSettingsComeBackOnLoad() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        connect();
        app()._boosts[3][2] = -7;
        app()._qs[1][4] = 1.5;
        ((SeekBar) open(main, R.id.btn_timedelay).findViewById(R.id.sb_ch3)).setProgress(42);
        // Route pair 2, 3 for output 7, which loading names Front R Low.
        app()._soundAndFreqs[6] = new int[]{2, 3};
        AlertDialog dialog = saveAs("Car1");
        assertTrue(ShadowToast.showedToast("Save success:" + Environment.getExternalStorageDirectory().getPath()));
        assertTrue(!dialog.isShowing());
        String saved = new String(Files.readAllBytes(new File(folder(), "Car1.clx").toPath()));
        assertTrue(saved.startsWith("CLX_COM##"));
        // 9 flag characters plus 281 frames of 18 characters each.
        assertEquals(9 + 281 * 18, saved.length());

        // Changed after saving, so the load below must bring back the saved values.
        app()._boosts[3][2] = 4;
        app()._qs[1][4] = 3.0;
        app()._tdls[2] = 0;
        app()._routeSettingNames[6] = "";
        // A file without the .clx suffix is left out of the list.
        new File(folder(), "ab").createNewFile();
        assertEquals("[Car1.clx]", java.util.Arrays.toString(loadFirst()));
        // The title takes the file name without its suffix once loading has run.
        waitFor(() -> "Car1".equals(((TextView) main.findViewById(R.id.tv_title_main)).getText().toString()));
        assertEquals(-7, app()._boosts[3][2]);
        assertEquals(1.5, app()._qs[1][4], 0);
        assertEquals(42, app()._tdls[2]);
        assertEquals("Front R Low", app()._routeSettingNames[6]);
        // Loading also writes the saved frames, the last one being the file's final 18 characters.
        assertEquals(saved.substring(saved.length() - 18), written());

        // Reloading lists the same single file, so loading created no new one.
        assertEquals("[Car1.clx]", java.util.Arrays.toString(loadFirst()));
    }

    @Test
    public void emptyNameKeepsTheDialogOpen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startMain();
        AlertDialog dialog = saveAs("");
        // An empty name toasts and keeps the dialog open.
        assertEquals("can not empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noStorageSavesNothing() {
        // Without mounted storage, saving only toasts No SD-Card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startMain();
        saveAs("Car2");
        assertEquals("No SD-Card", ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(folder(), "Car2.clx").exists());
    }

    @Test
    public void fileWithWrongFlagIsRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder().mkdirs();
        try (FileWriter out = new FileWriter(new File(folder(), "Bad.clx"))) {
            // A file with a wrong flag and one boost frame.
            out.write("CLX_XYZ##" + frame(0, 0x01, 0, 5));
        }
        // These extras start the main screen in load mode for the named file.
        Intent intent = new Intent().putExtra("filename", "Bad.clx").putExtra("loadBoolean", true);
        main = start(DebugActivity.class, intent);
        idle();
        assertEquals("File Wrong.", ShadowToast.getTextOfLatestToast());
        // The refused file leaves the boost at 0.
        assertEquals(0, app()._boosts[0][0]);
    }
}
