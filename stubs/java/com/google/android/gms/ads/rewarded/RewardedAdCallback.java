// Stand-in for the ad service's SDK: the events of a rewarded ad being shown.
package com.google.android.gms.ads.rewarded;

/**
 * It lacks the SDK's onRewardedAdOpened and onRewardedAdFailedToShow.
 */
public abstract class RewardedAdCallback {
    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
