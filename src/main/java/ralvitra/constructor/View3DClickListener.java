/*
 * Passes the whole skin entry it was built with to the pager's click listener as a 3D view request
 * when clicked.
 */
package ralvitra.constructor;

import android.view.View;

class View3DClickListener implements View.OnClickListener {
    final SkinPagerAdapter pager;
    final SkinEntry skin;

    View3DClickListener(SkinPagerAdapter skinPagerAdapter, SkinEntry skinEntry) {
        this.pager = skinPagerAdapter;
        this.skin = skinEntry;
    }

    @Override
    public void onClick(View view) {
        this.pager.clickListener.on3dClick(this.skin);
    }
}
