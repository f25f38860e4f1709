package solletec.viewer;

import com.google.android.gms.ads.AdListener;

/** Notifies the ad manager and finishes the activity when the ad closes. */
class AdCloseListener extends AdListener {
    final View3DActivity activity;

    AdCloseListener(View3DActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // showAd gets the activity before finish() closes it.
        AdManager.getInstance().showAd(activity);
        activity.finish();
    }
}
