/*
 * Reads and writes settings files as UTF-8 text in one folder on external storage.
 */
package com.cyneren.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** Settings files: CLX_FS/NAME.clx on external storage, a flag, "##", then the frames. */
public class SaveData {
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "CLX_FS");
    }

    public static boolean saveToPhone(String name, String data) {
        // The folder is created if it is missing; the result is not checked, so a failure shows up
        // as the write's IOException.
        folder().mkdirs();
        // Replaces any file of that name. Here .clx is added to the name, while getFile expects
        // the full file name.
        try (OutputStream out = new FileOutputStream(new File(folder(), name + ".clx"))) {
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** FLAG is the text before "##" and mydata the text after it; null when unreadable. */
    public static Map<String, String> getFile(String fileName) {
        try (InputStream in = new FileInputStream(new File(folder(), fileName))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until the stream reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8");
            // Splits at the first "##" only: "2##AA01BB##" gives FLAG "2" and mydata "AA01BB##";
            // with no "##" the whole text is the flag and mydata is empty.
            int mark = text.indexOf("##");
            Map<String, String> map = new HashMap<>();
            map.put("FLAG", mark < 0 ? text : text.substring(0, mark));
            map.put("mydata", mark < 0 ? "" : text.substring(mark + 2));
            return map;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
