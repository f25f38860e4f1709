/*
 * Shows the activity's detail view only when the AdManager singleton does not report premium; for
 * premium users the click does nothing.
 */
package ralvitra.constructor;

import android.view.View;

import solletec.viewer.AdManager;

class PremiumCheckClickListener implements View.OnClickListener {
    final MainActivity activity;

    PremiumCheckClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!AdManager.getInstance().isPremium()) {
            this.activity.showDetail();
        }
    }
}
