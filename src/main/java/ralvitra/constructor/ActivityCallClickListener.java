/*
 * Click handler that asks the main activity to load its packs each time the attached view is
 * tapped.
 */
package ralvitra.constructor;

import android.view.View;

class ActivityCallClickListener implements View.OnClickListener {

    final MainActivity activity;

    ActivityCallClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.loadPacks();
    }
}
