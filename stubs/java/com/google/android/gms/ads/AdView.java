// Stand-in for the ad service's SDK: a banner view. With an ad to give it shows a plain "Ad"
// placeholder; otherwise it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is ignored, and loadAd never checks it, whereas the SDK throws
     * IllegalStateException if the size or unit ID is unset.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(() -> {
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            removeAllViews();
            addView(ad);
            listener.onAdLoaded();
        }, () -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
