/*
 * Stand-in for the Flurry analytics service, which no registry here serves. Sessions and events
 * go to the log; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.d(TAG, "captureUncaughtExceptions=" + capture);
    }

    public static void setReportLocation(boolean report) {
        Log.d(TAG, "reportLocation=" + report);
    }

    public static void setContinueSessionMillis(long millis) {
        Log.d(TAG, "continueSessionMillis=" + millis);
    }

    /**
     * apiKey is ignored here. The Flurry SDK uses it to tie the session to an app account.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.d(TAG, "page view");
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void logEvent(String event, boolean timed) {
        Log.i(TAG, event + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String event) {
        Log.i(TAG, event + " (end)");
    }
}
