/*
 * Shares a snapshot of the skin preview and supplies preset poses for it. shareImage renders the
 * preview to a bitmap, writes it as PNG to images/shared_image.png under the app cache, exposes
 * that file through FileProvider with the given authority, and opens a system chooser for an
 * ACTION_SEND intent. Every share overwrites the same file. fillPoseMaps appends five fixed maps
 * to a list the caller owns, each keyed by the same six skin part names.
 */
package ralvitra.constructor.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import solletec.viewer.SkinRenderer;

import ralvitra.herobrineskins.R;

public class ImageShare {

    public static void shareImage(String authority, Activity mContext, SkinRenderer previewRenderer) {
        // A null renderer returns at once with no message; authority must name a FileProvider
        // whose paths cover the cache images folder.
        if (previewRenderer == null) return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The read grant lets the app picked in the chooser open the content URI without any
        // storage permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File imagesFolder = new File(mContext.getCacheDir(), "images");
        // mkdirs returns false when the folder already exists; the result is ignored, and a real
        // failure shows up as FileNotFoundException when the stream is opened.
        imagesFolder.mkdirs();
        File file = new File(imagesFolder, "shared_image.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            Bitmap bmp = previewRenderer.captureBitmap();
            // A null or recycled bitmap shares nothing and shows no message; the stream is just
            // closed, leaving the truncated file empty.
            if (bmp != null && !bmp.isRecycled()) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // The stream is flushed and closed before the URI is built so the receiving app
                // reads a complete image.
                Uri uri = FileProvider.getUriForFile(mContext, authority, file);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.share_via)));
                } catch (ActivityNotFoundException e) {
                    // Raised when no app can take the chooser intent; the user sees the same save
                    // error as for a file failure.
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.error_save, Toast.LENGTH_SHORT).show();
                }
            } else {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_save, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_save, Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_save, Toast.LENGTH_SHORT).show();
        }
    }

    // Adds five preset poses, each mapping a skin part to four float values.
    public static void fillPoseMaps(ArrayList<HashMap> animations) {
        // The first pose gives all six parts {1, 0, 0, 0}, the same value HEAD and BODY keep in
        // the second pose; poses land in the order added, after any entries the list already
        // holds.
        HashMap<String, float[]> an = new HashMap<>();
        an.put("SKIN_LEG_R", new float[]{1.0F, 0.0F, 0.0F, 0.0F});
        an.put("SKIN_LEG_L", new float[]{1.0F, 0.0F, 0.0F, 0.0F});
        an.put("SKIN_ARM_R", new float[]{1.0F, 0.0F, 0.0F, 0.0F});
        an.put("SKIN_ARM_L", new float[]{1.0F, 0.0F, 0.0F, 0.0F});
        an.put("SKIN_HEAD", new float[]{1.0F, 0.0F, 0.0F, 0.0F});
        an.put("SKIN_BODY", new float[]{1.0F, 0.0F, 0.0F, 0.0F});
        animations.add(an);

        HashMap<String, float[]> hc = new HashMap<>();
        // Each put creates its own array, so changing one part's values in a pose leaves every
        // other part and pose untouched.
        hc.put("SKIN_LEG_R", new float[]{0.89056146F, 0.5127468F, 0.11757702F, 0.09538164F});
        hc.put("SKIN_LEG_L", new float[]{0.9458451F, 0.2292861F, -0.22526388F, -0.045399264F});
        hc.put("SKIN_ARM_R", new float[]{0.7351275F, 0.4914891F, 0.24182235F, 0.39943463F});
        hc.put("SKIN_ARM_L", new float[]{0.53189284F, 0.6799792F, -0.4759623F, -0.16786362F});
        hc.put("SKIN_HEAD", new float[]{1.0F, 0.0F, 0.0F, 0.0F});
        hc.put("SKIN_BODY", new float[]{1.0F, 0.0F, 0.0F, 0.0F});
        animations.add(hc);

        HashMap<String, float[]> op = new HashMap<>();
        op.put("SKIN_LEG_R", new float[]{0.9729554F, -0.17940412F, 0.012184774F, 0.1449948F});
        op.put("SKIN_LEG_L", new float[]{0.97879684F, -0.20475F, 0.0034137974F, 0.0047449935F});
        op.put("SKIN_ARM_R", new float[]{0.37413788F, 0.80091035F, -0.34255487F, 0.31815028F});
        op.put("SKIN_ARM_L", new float[]{0.4397106F, 0.8819804F, -0.1691251F, -0.012722394F});
        op.put("SKIN_HEAD", new float[]{0.9565596F, 0.2649472F, -0.107496984F, -0.0569301F});
        op.put("SKIN_BODY", new float[]{0.9219871F, -0.29619366F, -0.20858422F, 0.13675456F});
        animations.add(op);

        HashMap<String, float[]> pt = new HashMap<>();
        pt.put("SKIN_LEG_R", new float[]{0.69669676F, 0.7109415F, 0.07648967F, 0.057665322F});
        pt.put("SKIN_LEG_L", new float[]{0.7194714F, 0.69347525F, -0.0149209F, 0.0350787F});
        pt.put("SKIN_ARM_R", new float[]{0.97088856F, 0.11284793F, -0.14384644F, 0.1547547F});
        pt.put("SKIN_ARM_L", new float[]{0.9919256F, 0.08756049F, -0.0017471879F, -0.09172651F});
        pt.put("SKIN_HEAD", new float[]{0.9926856F, -0.12025606F, -0.010507934F, -0.0018267899F});
        pt.put("SKIN_BODY", new float[]{0.9855581F, -0.10397133F, 0.13053563F, 0.028736172F});
        animations.add(pt);

        HashMap<String, float[]> gr = new HashMap<>();
        gr.put("SKIN_LEG_R", new float[]{0.97877663F, 0.194712F, -0.06340923F, 0.007932508F});
        gr.put("SKIN_LEG_L", new float[]{0.9899411F, -0.13598476F, -0.0386494F, 0.005571018F});
        gr.put("SKIN_ARM_R", new float[]{0.7524441F, 0.65814686F, -0.013395989F, 0.02216013F});
        gr.put("SKIN_ARM_L", new float[]{0.80548674F, 0.5923842F, 0.0043073148F, -0.015921872F});
        gr.put("SKIN_HEAD", new float[]{0.9740007F, -0.22080979F, -0.048766166F, -0.013698816F});
        gr.put("SKIN_BODY", new float[]{0.9873634F, -0.06602695F, -0.14402421F, -0.003329952F});
        animations.add(gr);
    }
}
