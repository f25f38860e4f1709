/*
 * Click handler that shares an image from the activity's renderer through ImageShare, passing a
 * fixed identifier string and the activity.
 */
package ralvitra.constructor;

import android.view.View;

import ralvitra.constructor.share.ImageShare;

class ShareClickListener implements View.OnClickListener {

    final MainActivity activity;

    ShareClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        ImageShare.shareImage("ralvitra.herobrineskins", activity, activity.renderer);
    }
}
