/*
 * Share callback that hides the activity's video preview and clears its stored video path once a
 * share option is chosen.
 */
package ralvitra.constructor;

import android.view.View;

class DismissShareListener implements VideoPreviewView.ShareListener {

    final MainActivity activity;

    DismissShareListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onShare() {
        activity.videoPreview.setVisibility(View.GONE);
        activity.videoPath = null;
    }
}
