package com.kakao.api.image;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileWriter {
    /** Writes the bitmap as a JPEG file in the app's cache folder and returns its path. */
    public static String saveBitmap(Activity activity, Bitmap bitmap) throws IOException {
        File file = new File(activity.getCacheDir(), "story_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG compression failed");
            }
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
