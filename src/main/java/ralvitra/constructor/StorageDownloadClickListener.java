/*
 * Click handler that saves the video path, fixed when the handler is built, to the gallery when
 * write-storage permission is already granted. Otherwise it asks for that permission.
 */
package ralvitra.constructor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class StorageDownloadClickListener implements View.OnClickListener {

    final VideoPreviewView preview;
    final Activity context;
    final String videoPath;

    StorageDownloadClickListener(VideoPreviewView preview, Activity activity, String videoPath) {
        this.preview = preview;
        context = activity;
        this.videoPath = videoPath;
    }

    @Override
    public void onClick(View v) {
        // Without permission, the request is sent with MainActivity.PERMISSION_VIDEO as its
        // request code, and this click saves nothing.
        if(ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
            SkinUtils.saveVideoToGallery(context, videoPath);
        else
            ActivityCompat.requestPermissions(context, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, MainActivity.PERMISSION_VIDEO);
    }
}
