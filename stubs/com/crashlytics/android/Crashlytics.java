/*
 * Stand-in for the Crashlytics crash-report service, which no registry here serves. It only
 * writes the exception to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
