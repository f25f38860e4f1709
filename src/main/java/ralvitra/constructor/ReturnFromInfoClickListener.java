/*
 * Forwards a click on its view to the activity's returnFromInfo, holding the activity from
 * construction onward.
 */
package ralvitra.constructor;

import android.view.View;

class ReturnFromInfoClickListener implements View.OnClickListener {
    final MainActivity activity;

    ReturnFromInfoClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.returnFromInfo();
    }
}
