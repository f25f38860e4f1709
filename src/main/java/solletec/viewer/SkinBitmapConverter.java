/*
 * Builds a 64x64 ARGB_4444 bitmap from a skin image: the source is drawn at the origin, then
 * mirrored copies of the leg and arm columns fill the lower-left rows. Each stage runs in its own
 * try block, so a failure skips the rest of that stage only. addTransforms gives each region name
 * a translation triple.
 */
package solletec.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.util.HashMap;

public class SkinBitmapConverter {
    public static Bitmap convertToLayout(Bitmap origin) {
        int width = 64;
        int height = 64;
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        newBitmap.setHasAlpha(true);
        Canvas newCanvas = new Canvas(newBitmap);
        newCanvas.drawColor(Color.TRANSPARENT);
        try {
            // Draws the source unscaled; anything past 64 pixels is clipped, and if this fails the
            // canvas stays transparent.
            newCanvas.drawBitmap(origin,0,0,null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            // left leg
            Bitmap strip = mirrorHorizontally(Bitmap.createBitmap(origin,0,16,4,16));
            newCanvas.drawBitmap(strip,16,64-16,null);
            strip = mirrorHorizontally(Bitmap.createBitmap(origin,4,16,4,16));
            newCanvas.drawBitmap(strip,16+4,64-16,null);
            strip = mirrorHorizontally(Bitmap.createBitmap(origin,8,16,4,16));
            newCanvas.drawBitmap(strip,16+8,64-16,null);
            strip = mirrorHorizontally(Bitmap.createBitmap(origin,12,16,4,16));
            newCanvas.drawBitmap(strip,16+12,64-16,null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            // left arm
            Bitmap strip = mirrorHorizontally(Bitmap.createBitmap(origin,40,16,4,16));
            newCanvas.drawBitmap(strip,32,64-16,null);
            strip = mirrorHorizontally(Bitmap.createBitmap(origin,44,16,4,16));
            newCanvas.drawBitmap(strip,32+4,64-16,null);
            strip = mirrorHorizontally(Bitmap.createBitmap(origin,48,16,4,16));
            newCanvas.drawBitmap(strip,32+8,64-16,null);
            strip = mirrorHorizontally(Bitmap.createBitmap(origin,52,16,4,16));
            newCanvas.drawBitmap(strip,32+12,64-16,null);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return newBitmap;
    }
    private static Bitmap mirrorHorizontally(Bitmap src) {
        Matrix m = new Matrix();
        // A negative x scale mirrors the strip, and createBitmap with that matrix returns it
        // positioned from the origin.
        m.preScale(-1, 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }
    public static void addTransforms(HashMap<String, Object> transforms, String[] regions) {
        float[] rawTrans = new float[] {
                0.0f, 1.6f,0.0f,
                0.0f, 0.4f,0.0f,
                1.2f, 1.2f,0.0f,
                -1.2f, 1.2f,0.0f,
                0.4f, -0.8000001f,0.0f,
                -0.4f, -0.8000001f, 0.0f
        };
        int i = 0;
        // Region i takes rawTrans entries 3i to 3i+2, so the second region gets (0, 0.4, 0); more
        // than six regions throws ArrayIndexOutOfBoundsException, and a repeated region name
        // replaces its earlier entry.
        for (String region : regions) {
            HashMap<String, Object> trans = new HashMap<String, Object>();
            float[] fs = new float[3];
            for (int f = 0; f < fs.length; f++) {
                fs[f] = rawTrans[i * 3 + f];
            }

            trans.put("Trans", fs);
            transforms.put(region, trans);
            i++;
        }

    }
}
