/*
 * Shows the activity's currentItems again with showList, then calls showHome; the list is set
 * before the home view appears.
 */
package ralvitra.constructor;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final MainActivity activity;

    ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showList(this.activity.currentItems);
        this.activity.showHome();
    }
}
