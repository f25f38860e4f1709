/*
 * Forwards a click on its view to the activity's closeSearch, holding the activity from
 * construction onward.
 */
package ralvitra.constructor;

import android.view.View;

class CloseSearchClickListener implements View.OnClickListener {
    final MainActivity activity;

    CloseSearchClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.closeSearch();
    }
}
