/*
 * Passes the whole skin entry it was built with to the pager's click listener as a paper request
 * when clicked.
 */
package ralvitra.constructor;

import android.view.View;

class PaperClickListener implements View.OnClickListener {
    final SkinPagerAdapter pager;
    final SkinEntry skin;

    PaperClickListener(SkinPagerAdapter skinPagerAdapter, SkinEntry skinEntry) {
        this.pager = skinPagerAdapter;
        this.skin = skinEntry;
    }

    @Override
    public void onClick(View view) {
        this.pager.clickListener.onPaperClick(this.skin);
    }
}
