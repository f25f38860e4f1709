/*
 * Dismisses the activity's dialog first, then calls its onComplete, so the dialog is gone before
 * whatever onComplete brings up.
 */
package ralvitra.constructor;

import android.view.View;

/**
 * The rewarded dialog's Continue: closes it, then shows the rewarded ad.
 */
class DismissDialogClickListener implements View.OnClickListener {
    final MainActivity activity;

    DismissDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dialog.dismiss();
        this.activity.onComplete();
    }
}
