/*
 * On click, dismisses the activity's shared dialog field first and then finishes the activity.
 */
package ralvitra.constructor;

import android.view.View;

/**
 * The rating dialog's other button: closes it and leaves the app.
 */
class CancelClickListener implements View.OnClickListener {
    final MainActivity activity;

    CancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dialog.dismiss();
        this.activity.finish();
    }
}
