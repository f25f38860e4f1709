/*
 * Click handler that opens the store search through SkinUtils.openMarketSearch, using the activity
 * as context.
 */
package ralvitra.constructor;

import android.view.View;

class MainButtonClickListener2 implements View.OnClickListener {
    final MainActivity activity;

    MainButtonClickListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SkinUtils.openMarketSearch(this.activity);
    }
}
