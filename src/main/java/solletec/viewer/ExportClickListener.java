package solletec.viewer;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ralvitra.constructor.MainActivity;

/** Handles the save button click, requesting storage permission when needed. */
class ExportClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExportClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without the permission no save runs here, and 104 identifies this request in the
        // activity's permission result callback.
        if (ContextCompat.checkSelfPermission(
            activity,
            "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            activity.saveViewerImage();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE"},
                    104);
        }
    }
}
