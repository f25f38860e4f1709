/*
 * Receives results from the drive icon thread and puts each loaded bitmap into its grid holder's
 * icon image, not the skin image that IconLoadListener sets.
 */
package ralvitra.constructor;

import android.graphics.Bitmap;

import ralvitra.constructor.icons.DriveIconThread;

class PreviewLoadListener implements DriveIconThread.IconThreadListener<SkinAdapter.GridViewHolder> {
    final MainActivity activity;

    PreviewLoadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onIconLoaded(SkinAdapter.GridViewHolder gridViewHolder, Bitmap bitmap) {
        gridViewHolder.setIconBitmap(bitmap);
    }
}
