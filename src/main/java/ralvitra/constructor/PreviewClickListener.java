/*
 * Sends a tap on a skin preview to onFavoriteClick with the skin and image fixed at construction.
 * The listener is read from the presenter on each click, so replacing it takes effect at once.
 */
package ralvitra.constructor;

import android.view.View;
import android.widget.ImageView;

class PreviewClickListener implements View.OnClickListener {
    final SkinPagerAdapter presenter;
    final SkinEntry skin;
    final ImageView previewView;

    PreviewClickListener(SkinPagerAdapter presenter, SkinEntry skin, ImageView previewView) {
        this.presenter = presenter;
        this.skin = skin;
        this.previewView = previewView;
    }

    @Override
    public void onClick(View view) {
        this.presenter.clickListener.onFavoriteClick(this.skin, this.previewView);
    }
}
