package ralvitra.constructor;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class StorageDownloadClickListener implements View.OnClickListener {

    final VideoPreviewView preview;
    final Activity context;
    final String packName;

    StorageDownloadClickListener(VideoPreviewView yotubeViewPreview, Activity activity, String packName) {
        preview = yotubeViewPreview;
        context = activity;
        this.packName = packName;
    }

    @Override
    public void onClick(View v) {
        if(ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0)
            SkinUtils.saveVideoToGallery(context, packName);
        else
            ActivityCompat.requestPermissions(context, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 102);
    }
}
