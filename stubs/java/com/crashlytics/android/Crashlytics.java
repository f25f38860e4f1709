// Stand-in for the crash-report service (not to be had here): writes what it is given to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String message) {
        // Unlike Crashlytics, nothing is kept for a crash report.
        Log.println(priority, tag, message);
    }
}
