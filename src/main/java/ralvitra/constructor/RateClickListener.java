/*
 * The dialog is dismissed before the store page opens; the package name is read from the activity
 * at click time.
 */
package ralvitra.constructor;

import android.view.View;

/**
 * The rating dialog's rate button: closes it and opens this app's store page.
 */
class RateClickListener implements View.OnClickListener {
    final MainActivity activity;

    RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dialog.dismiss();
        SkinUtils.openMarketDetails(this.activity, this.activity.getPackageName());
    }
}
