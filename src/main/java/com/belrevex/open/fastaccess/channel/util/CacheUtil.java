package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;

import java.io.File;

public class CacheUtil {

    /**
     * Path of the SDK's own file with this name in the app's files directory; null without a
     * context.
     */
    public static String getCachePath(Context context, String name) {
        if (context == null) {
            return null;
        }
        // Only builds the path; the file is neither created nor checked.
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }
}
