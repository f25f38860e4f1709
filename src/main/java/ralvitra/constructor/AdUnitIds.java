/*
 * Static AdMob app ID and banner, rewarded and interstitial ad unit ID strings, plus "?" for an
 * unknown unit.
 */
package ralvitra.constructor;

public class AdUnitIds {
    static String unknownAdUnitId = "?";
    static String appId = "YOUR_ADMOB_APP_ID";
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
}
