/*
 * Runnable that, when run, asks the shared AdManager instance to load a banner with
 * AdUnitIds.bannerAdUnitId into the view that the activity finds under Ids.ad_view.
 */
package solletec.viewer;

import android.app.Activity;
import android.widget.LinearLayout;

import ralvitra.constructor.AdUnitIds;
import ralvitra.constructor.MainActivity;

/**
 * Loads the banner ad into the activity's ad view.
 */
public class AdLoader implements Runnable {
    final MainActivity activity;

    public AdLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The cast throws ClassCastException if that view is not a LinearLayout.
        AdManager.getInstance().loadBanner(activity,
                (LinearLayout) activity.findViewById(Ids.ad_view),
                AdUnitIds.bannerAdUnitId);
    }
}
