/*
 * Forwards a click to the activity's showOverflowMenu, passing the clicked view itself along.
 */
package ralvitra.constructor;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final MainActivity activity;

    ToggleClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showOverflowMenu(view);
    }
}
