/*
 * Forwards every click to the activity's returnHome, whatever view was tapped.
 */
package ralvitra.constructor;

import android.view.View;

/**
 * The pack switcher's back button: returns home with the current pack.
 */
class MainButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.returnHome();
    }
}
