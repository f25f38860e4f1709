/*
 * Click handler that sends the activity back to its list by calling MainActivity.returnToList.
 */
package ralvitra.constructor;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final MainActivity activity;

    RefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.returnToList();
    }
}
