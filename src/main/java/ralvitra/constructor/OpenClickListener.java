/*
 * Click handler that shares the app together with the activity's currentPack, read at click time
 * rather than when the listener is made.
 */
package ralvitra.constructor;

import android.view.View;

class OpenClickListener implements View.OnClickListener {
    final MainActivity activity;

    OpenClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SkinUtils.shareApp(this.activity, this.activity.currentPack);
    }
}
