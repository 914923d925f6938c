/*
 * Holds two independent image helpers. One downloads an image over HTTP and decodes it into a
 * Bitmap. The other writes a Bitmap as a new JPEG entry in the shared image collection through the
 * ContentResolver. A Bitmap from the first can go to the second once it is non-null.
 */
package com.game.channel.hl;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgUtils {

    // Fetches the image at the URL; null when the data is not an image.
    public static Bitmap GetImageInputStream(String imageUrl) throws IOException {
        // The cast fails with ClassCastException for URLs whose scheme is not http or https;
        // connecting and reading each give up after 10 s.
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // An HTTP error status makes getInputStream throw, and the finally block disconnects on
        // success and failure alike.
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }

    // Saves the bitmap as a JPEG into the device's image gallery (MediaStore).
    public static void saveImageToGallery(Activity activity, Bitmap bmp) throws IOException {
        ContentValues values = new ContentValues();
        // The name is img_ followed by the current epoch milliseconds, so saves in different
        // milliseconds get different names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "img_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("MediaStore insert failed");
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Quality 100 is the highest JPEG setting; the inserted row stays in MediaStore even
            // if writing fails.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
