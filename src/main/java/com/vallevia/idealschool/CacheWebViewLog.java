package com.vallevia.idealschool;

import android.util.Log;

/**
 * Log of the web cache: where each web resource was answered from.
 */
public class CacheWebViewLog {

    private static final String TAG = "CacheWebView";

    public static void d(String log, boolean show) {
        if (show) {
            Log.d(TAG, log);
        }
    }
}
