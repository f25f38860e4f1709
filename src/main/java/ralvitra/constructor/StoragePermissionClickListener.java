/*
 * Click handler that saves the viewer image when the viewer is ready and write-storage permission
 * is held. Otherwise it requests that permission.
 */
package ralvitra.constructor;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class StoragePermissionClickListener implements View.OnClickListener {

    final MainActivity activity;

    StoragePermissionClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        // Ready means viewState is 4 with renderer and glView both set; any other state ignores
        // the tap. A permission request uses PERMISSION_SWAP as its code and does not save in this
        // call.
        if(activity.viewState == 4 && activity.renderer != null && activity.glView != null)
            if(ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
                activity.saveViewerImage();
            else
                ActivityCompat.requestPermissions(activity, new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, MainActivity.PERMISSION_SWAP);
    }
}
