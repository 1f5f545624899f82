package utils

import android.util.Log

/** The SDK's events and diagnostics, written to the Android log. */
object AnalyticsTracker {
    private const val TAG = "LordeNixAnalytics"

    /** Records a named event with its value. */
    fun trackEvent(name: String, value: String) {
        Log.i(TAG, "$name: $value")
    }

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
