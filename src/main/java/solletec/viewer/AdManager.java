/*
 * A lazily created singleton holding the banner, the full-screen ad and the rewarded ad as fields
 * shared by every caller. loadAd must run before showAd or showRewarded can show anything, since
 * both act only on an ad that reports itself loaded. The showing flag is raised while either
 * full-screen ad is on screen and cleared when it closes; after a rewarded ad closes it is dropped
 * and a fresh one requested. destroy drops all three ads, so the next loadAd starts from scratch.
 */
package solletec.viewer;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import ralvitra.constructor.AdUnitIds;

/**
 * The app's ads over the ad service's SDK: the banner, a full-screen ad and a rewarded ad. There
 * is no purchase, so no user is premium.
 */
public class AdManager {
    private static AdManager instance;
    private AdView banner;
    private InterstitialAd interstitial;
    private RewardedAd rewarded;
    private AdListener closedCallback;
    private boolean showing;

    public static AdManager getInstance() {
        // Created on first use and then kept for the life of the process.
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public boolean isPremium() {
        return false;
    }

    public boolean isAdShowing() {
        return showing;
    }

    /** Whether a rewarded ad is ready to be shown. */
    public boolean isAdLoaded() {
        // A rewarded ad is set to null once it closes, so this stays false until the next load
        // completes.
        return rewarded != null && rewarded.isLoaded();
    }

    public void loadBanner(Activity activity, LinearLayout container, String adUnitId) {
        // A new AdView is made on each call; the container's views are removed first so only the
        // newest banner is in it.
        banner = new AdView(activity);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(adUnitId);
        container.removeAllViews();
        container.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    /** Loads the full-screen and the rewarded ad, each unless one is loaded already. */
    public void loadAd(Activity activity) {
        // The full-screen ad object is made once and reused; only its load is repeated.
        if (interstitial == null) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(AdUnitIds.interstitialAdUnitId);
            interstitial.setAdListener(new ShowingListener());
        }
        // Skipped while an ad is loaded, so a ready ad is never replaced.
        if (!interstitial.isLoaded()) interstitial.loadAd(new AdRequest.Builder().build());
        if (!isAdLoaded()) {
            // A RewardedAd object is made afresh whenever none is loaded.
            rewarded = new RewardedAd(activity, AdUnitIds.rewardedAdUnitId);
            // The load callback overrides nothing, so load success or failure is not tracked here;
            // isAdLoaded asks the ad itself.
            rewarded.loadAd(new AdRequest.Builder().build(), new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback());
        }
    }

    /** The callback hears when the full-screen ad closes; the ads are loaded for this activity. */
    public void setAdClosedCallback(Activity activity, AdListener callback) {
        // One callback is kept at a time; a later call replaces the earlier one.
        closedCallback = callback;
        loadAd(activity);
    }

    public void showAd(Activity activity) {
        // Does nothing when no full-screen ad is loaded, and the closed callback then never fires.
        if (interstitial != null && interstitial.isLoaded()) interstitial.show();
    }

    /** Shows the rewarded ad; its reward reaches the callback's onRewarded. */
    public void showRewarded(Activity activity, String adUnitId, ModelCallback callback) {
        // Returns without calling back when no rewarded ad is ready.
        if (!isAdLoaded()) return;
        // Set before show so isAdShowing is already true while the ad opens.
        showing = true;
        rewarded.show(activity, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // The reward's type and amount are not passed on; the callback only learns that a
                // reward was earned.
                callback.onRewarded();
            }

            @Override
            public void onRewardedAdClosed() {
                // The used ad is dropped and loadAd requests a new one for the activity it was
                // shown in.
                showing = false;
                rewarded = null;
                loadAd(activity);
            }
        });
    }

    /**
     * Only the banner is paused and resumed here.
     */
    public void pause() {
        if (banner != null) banner.pause();
    }

    public void resume() {
        if (banner != null) banner.resume();
    }

    public void destroy() {
        if (banner != null) banner.destroy();
        // The fields are cleared even when no banner was made, so the next loadAd builds new ads.
        banner = null;
        interstitial = null;
        rewarded = null;
    }

    /** Tracks whether the full-screen ad is on screen and passes its closing on. */
    private class ShowingListener extends AdListener {
        @Override
        public void onAdOpened() {
            // The full-screen ad's opening and closing drive the shared showing flag; the closing
            // is then passed to the stored callback when one is set.
            showing = true;
        }

        @Override
        public void onAdClosed() {
            showing = false;
            if (closedCallback != null) closedCallback.onAdClosed();
        }
    }
}
