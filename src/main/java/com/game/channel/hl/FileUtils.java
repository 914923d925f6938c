/*
 * Copies one file to another path in 8 KB chunks and turns any failure into a logged false.
 */
package com.game.channel.hl;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    // Copies the file at sourcePath to destPath; true on success.
    public static boolean copyFile(String sourcePath, String destPath) {
        // Both streams close through try-with-resources even when a read or write throws. A
        // failure after the output opens leaves a partly written or empty dest file, and an
        // existing dest is overwritten rather than appended to.
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            Log.e("fastaccess_Unity3d_HL_SDK", "copyFile error: " + e);
            return false;
        }
    }
}
