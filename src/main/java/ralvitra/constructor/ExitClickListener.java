/*
 * Dismisses the activity's dialog before finishing the activity, the same two steps as
 * CancelClickListener.
 */
package ralvitra.constructor;

import android.view.View;

/**
 * The exit dialog's button that says yes to leaving: closes it and leaves the app.
 */
class ExitClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dialog.dismiss();
        this.activity.finish();
    }
}
