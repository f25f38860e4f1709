package ralvitra.constructor;

import android.view.View;

/**
 * Sends only the entry's file name and name to the pager's click listener, not the entry itself.
 */
class DownloadClickListener implements View.OnClickListener {
    final SkinPagerAdapter pager;
    final SkinEntry skin;

    DownloadClickListener(SkinPagerAdapter skinPagerAdapter, SkinEntry skinEntry) {
        this.pager = skinPagerAdapter;
        this.skin = skinEntry;
    }

    @Override
    public void onClick(View view) {
        this.pager.clickListener.onDownloadClick(this.skin.fileName, this.skin.name);
    }
}
