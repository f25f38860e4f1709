/*
 * Receives icon thread results for the main grid: each loaded bitmap goes to its holder's skin
 * image, and an emptied queue ends a pending action.
 */
package ralvitra.constructor;

import android.graphics.Bitmap;
import android.os.Build;

import ralvitra.constructor.icons.IconThread;

class IconLoadListener implements IconThread.IconThreadListener<SkinAdapter.GridViewHolder> {
    final MainActivity activity;

    IconLoadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onQueueEmpty() {
        // The flag is cleared even below Lollipop, where the animation is skipped, so the next
        // empty queue does nothing.
        if (this.activity.hasPendingAction) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.activity.animateToMain();
            }
            this.activity.hasPendingAction = false;
        }
    }

    @Override
    public void onIconLoaded(SkinAdapter.GridViewHolder gridViewHolder, Bitmap bitmap) {
        gridViewHolder.setSkinBitmap(bitmap);
    }
}
