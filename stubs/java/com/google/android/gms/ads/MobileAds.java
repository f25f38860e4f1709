// Stand-in for the ad service's SDK (not rebuilt here): the service has no ad to give, unless a
// test's own call to fillForTests makes ads available.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    private static boolean fill;

    /** Stand-in only: for tests, makes the service answer with ads (true) or with none. */
    public static void fillForTests(boolean available) {
        fill = available;
    }

    /** Stand-in only: answers a load on the main thread, loaded when the service has an ad. */
    public static void answer(Runnable loaded, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(fill ? loaded : failed);
    }
}
