package solletec.viewer;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Loads the banner ad into the activity's ad view.
 */
class AdLoader implements Runnable {
    final View3DActivity activity;

    AdLoader(View3DActivity activity_) {
        activity = activity_;
    }

    @Override
    public void run() {
        // The view under Ids.ad_view must be a LinearLayout, otherwise the cast throws
        // ClassCastException.
        AdManager.getInstance().loadBanner(activity,
                (LinearLayout) activity.findViewById(Ids.ad_view),
                activity.adUnitId);
    }
}
