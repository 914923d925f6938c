package com.belrevex.sdk.share.wxshare;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WxUtils {

    /**
     * JPEG bytes of the bitmap (the WeChat thumbnail); recycles the bitmap when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at quality 80.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        // Recycled only after compress has written the bytes; the caller must not use bmp after
        // passing true.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
