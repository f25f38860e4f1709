/*
 * Only dismisses the activity's dialog field; unlike the exit and cancel handlers it leaves the
 * activity running.
 */
package ralvitra.constructor;

import android.view.View;

/**
 * The exit dialog's other button: closes it and stays.
 */
class CloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    CloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dialog.dismiss();
    }
}
