/*
 * Two static helpers: one turns the display size into a byte budget for widget bitmaps, the other
 * decodes an image file with a power-of-two sample size chosen from its bounds alone.
 */
package ralvitra.constructor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Bitmap sizes for the widget.
 */
class BitmapUtils {
    /**
     * The bytes that the bitmaps of a widget's views may take: one and a half screens of ARGB
     * pixels, as the launcher allows. -1 when the screen size can't be known.
     */
    static int getScreenArea(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics == null || metrics.widthPixels <= 0 || metrics.heightPixels <= 0) return -1;
        // Example: a 1080x1920 screen gives 1080*1920*4 = 8,294,400 as an int, then times 1.5 =
        // 12,441,600 bytes.
        return (int) (metrics.widthPixels * metrics.heightPixels * 4 * 1.5f);
    }

    /**
     * Decodes the file at a power-of-two reduction that keeps it at least height pixels high.
     * Null when it can't be decoded.
     */
    static Bitmap decodeScaledBitmap(String path, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outHeight is not positive when the file can't be read as an image, so no second decode
        // is tried.
        if (options.outHeight <= 0) return null;
        int sample = 1;
        while (options.outHeight / (sample * 2) >= height) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
