package solletec.viewer;

import com.google.android.gms.ads.AdListener;

import ralvitra.constructor.MainActivity;

/** Notifies the ad manager and finishes the activity when the ad closes. */
class AdCloseListener extends AdListener {
    final MainActivity activity;

    AdCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // showAd gets the activity before finish() closes it.
        AdManager.getInstance().showAd(activity);
        activity.finish();
    }
}
