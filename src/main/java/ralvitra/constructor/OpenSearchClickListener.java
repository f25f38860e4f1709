/*
 * Forwards a click on its view to the activity's openSearch, holding the activity from
 * construction onward.
 */
package ralvitra.constructor;

import android.view.View;

class OpenSearchClickListener implements View.OnClickListener {
    final MainActivity activity;

    OpenSearchClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openSearch();
    }
}
