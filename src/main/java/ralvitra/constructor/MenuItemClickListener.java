/*
 * Maps the popup menu's three item ids onto activity calls: favourites refresh, the how-to info
 * and the settings screen.
 */
package ralvitra.constructor;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import ralvitra.herobrineskins.R;

/**
 * The overflow menu: favourites, how to use, settings.
 */
class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final MainActivity activity;

    MenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_favorites) {
            this.activity.refreshFavorites();
        } else if (id == R.id.menu_how_to) {
            this.activity.showInfo();
        } else if (id == R.id.menu_settings) {
            this.activity.showSettings();
        } else {
            // False tells the PopupMenu the item was not handled here; the true below marks the
            // three known items as consumed.
            return false;
        }
        return true;
    }
}
