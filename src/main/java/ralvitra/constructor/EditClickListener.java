/*
 * Passes the whole skin entry it was built with to the pager's click listener as an edit request
 * when clicked.
 */
package ralvitra.constructor;

import android.view.View;

class EditClickListener implements View.OnClickListener {
    final SkinPagerAdapter pager;
    final SkinEntry skin;

    EditClickListener(SkinPagerAdapter skinPagerAdapter, SkinEntry skinEntry) {
        this.pager = skinPagerAdapter;
        this.skin = skinEntry;
    }

    @Override
    public void onClick(View view) {
        this.pager.clickListener.onEditClick(this.skin);
    }
}
