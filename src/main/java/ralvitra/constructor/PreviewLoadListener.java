package ralvitra.constructor;

import android.graphics.Bitmap;

import ralvitra.constructor.loader.IconLoaderThread;

/**
 * Fills the holder's icon image. IconLoadListener fills the skin image instead.
 */
class PreviewLoadListener implements IconLoaderThread.IconThreadListener<SkinGridAdapter.GridViewHolder> {
    final MainActivity activity;

    PreviewLoadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onIconLoaded(SkinGridAdapter.GridViewHolder gridViewHolder, Bitmap bitmap) {
        gridViewHolder.setIconBitmap(bitmap);
    }
}
