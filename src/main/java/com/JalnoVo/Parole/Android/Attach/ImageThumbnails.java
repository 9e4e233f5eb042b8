package com.JalnoVo.Parole.Android.Attach;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageThumbnails {
    private static final int SIZE = 96;

    /** The image at path scaled down to about SIZE pixels, or null if it can't be read. */
    public static Bitmap load(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0)
            return null;
        o.inJustDecodeBounds = false;
        o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / SIZE);
        Bitmap b = BitmapFactory.decodeFile(path, o);
        return b == null ? null : Bitmap.createScaledBitmap(b, SIZE, SIZE * b.getHeight() / Math.max(1, b.getWidth()), true);
    }
}
