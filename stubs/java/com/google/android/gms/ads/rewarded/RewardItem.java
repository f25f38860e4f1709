// Stand-in for the ad service's SDK: the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

/**
 * It has no getAmount or getType, unlike the SDK's RewardItem.
 */
public interface RewardItem {
}
