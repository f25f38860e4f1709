/*
 * Holds the activity given at construction and hands every click to its returnToPackHome, whatever
 * view was tapped.
 */
package ralvitra.constructor;

import android.view.View;

/**
 * Settings' back button: returns to the grid settings came from.
 */
class ActionClickListener implements View.OnClickListener {
    final MainActivity activity;

    ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.returnToPackHome();
    }
}
