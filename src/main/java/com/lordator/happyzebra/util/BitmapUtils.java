/*
 * Helpers for decoding and allocating bitmaps that react to OutOfMemoryError by retrying at a
 * smaller size or by falling back to the input. decodeByteArray and createBitmap call themselves
 * again with reduced sampling or dimensions. previewOptions works out a sample factor from a
 * bounds-only pass. argb2arg flattens an image onto a solid color in RGB_565.
 */
package com.lordator.happyzebra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static Bitmap decodeByteArray (byte[] data, BitmapFactory.Options opts) {
        try {
            if (opts == null) {
                // Options are created only when none are given; they default to RGB_565 at two
                // bytes per pixel.
                opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError, opts.inSampleSize = opts.inSampleSize * 2, try again");

            // A sample size of 0 becomes 2; otherwise it doubles, going 2, 4, 8, and each retry
            // decodes at a smaller scale.
            if (opts.inSampleSize == 0) {
                opts.inSampleSize = 2;
            } else {
                opts.inSampleSize = opts.inSampleSize * 2;
            }
            return decodeByteArray(data, opts);
        }
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError, width=width/2,height=height/2, try again");
            // Integer halving: 1000x801 is retried as 500x400, then 250x200.
            bitmap = createBitmap(width / 2,height / 2, config);
        }
        return bitmap;
    }

    /**
     * Options that decode the file scaled down by a whole factor, so that its shorter side stays
     * at least size pixels. The file is read once here for its bounds.
     */
    public static BitmapFactory.Options previewOptions(String path, int size) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Example: a 4000x3000 file with size 500 gives 3000 / 500 = 6; a 300x200 file gives 0,
        // which is raised to 1 so the image is not scaled. size must not be 0.
        opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / size);
        opts.inJustDecodeBounds = false;
        return opts;
    }

    /* 如果是ARBG的bitmap，则需要将背景色添上，一般是指定那种为透明色 */
    public static Bitmap argb2arg(Bitmap src, int backgroundColor) {
        Bitmap dst;
        try {
            /* RGB565 只占有ARGB8888的一半内存 */
            dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(dst);

            /*设置背景颜色*/
            c.drawColor(backgroundColor);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The source is drawn at the origin over the filled color, so its transparent pixels
            // show backgroundColor.
            c.drawBitmap(src, 0, 0, paint);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError, we can't create RGB bitmap to instead ARGB!");
            // On failure the source itself is returned, so the result may be the very object that
            // was passed in.
            dst = src;
        }
        return dst;
    }

}
