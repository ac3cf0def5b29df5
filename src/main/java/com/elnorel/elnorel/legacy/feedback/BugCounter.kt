/*
 * Counts call and HTTP errors separately in shared preferences, and opens the feedback guide
 * screen once a type reaches its threshold within its time window. Thresholds and window lengths
 * are read from Firebase Remote Config once, when the object is initialised, but the enabled flag
 * is read on every report. reportError keeps a start timestamp and a count for each type. When the
 * window has elapsed, it starts a new window at count 1; otherwise it increments the count.
 * Reaching the threshold launches the guide only if the app is in the foreground, then removes
 * both keys so counting restarts.
 */
package com.elnorel.elnorel.legacy.feedback

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.format.DateUtils

import com.elnorel.elnorel.firebase.RemoteConfigParams
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.legacy.feedback.ui.FeedbackGuideActivity
import com.elnorel.elnorel.utils.AppLifecycleListener
import com.elnorel.elnorel.utils.Logger2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object BugCounter {
    enum class CounterType {
        HTTP, CALL
    }

    /**
     * Cached by the first getPreferences call, so contexts passed in later calls are ignored.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Read once at object initialisation, so Remote Config values activated later do not change
     * this value or the other thresholds and periods below.
     */
    private val callCountThreshold = FirebaseRemoteConfig.getInstance().getLong(RemoteConfigParams.BUG_COUNTER_CALL.paramName)

    private val httpCountThreshold = FirebaseRemoteConfig.getInstance().getLong(RemoteConfigParams.BUG_COUNTER_HTTP.paramName)

    private val callPeriodHours = FirebaseRemoteConfig.getInstance().getLong(RemoteConfigParams.BUG_COUNTER_PERIOD_CALL.paramName)

    private val httpPeriodHours = FirebaseRemoteConfig.getInstance().getLong(RemoteConfigParams.BUG_COUNTER_PERIOD_HTTP.paramName)

    private fun getPreferences(context: Context): SharedPreferences {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context)
        }

        return preferences!!
    }

    /**
     * Removing both keys means the next reportError finds no start timestamp, defaults it to now,
     * and counts 1.
     */
    private fun resetCounter(context: Context, type: CounterType) {
        val firstDateKey = when (type) {
            CounterType.CALL -> "bug_counter_first_date_call"
            CounterType.HTTP -> "bug_counter_first_date_http"
        }
        val counterKey = when (type) {
            CounterType.CALL -> "bug_counter_call"
            CounterType.HTTP -> "bug_counter_http"
        }

        getPreferences(context)
            .edit()
            .remove(counterKey)
            .remove(firstDateKey)
            .apply()
        Logger2.i("BugCounter", "Reset $type counter")
    }

    private fun startFeedbackGuide(context: Context) {
        // Outside the foreground nothing is shown, yet reportError still resets the counter
        // afterwards.
        if (AppLifecycleListener.isForeground()) {
            // Prefers the TabActivity instance as the launching context and falls back to the
            // given context.
            val context = TabActivity.getInstance() ?: context
            val intent = Intent(context, FeedbackGuideActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Logger2.d("BugCounter", "Cannot start an activity. ", e)
            }
        }
    }

    fun reportError(context: Context, logs: String, type: CounterType) {
        val countKey = when (type) {
            CounterType.CALL -> "bug_counter_call"
            CounterType.HTTP -> "bug_counter_http"
        }
        val firstErrorDateKey = when (type) {
            CounterType.CALL -> "bug_counter_first_date_call"
            CounterType.HTTP -> "bug_counter_first_date_http"
        }
        val userType = when (type) {
            CounterType.CALL -> "call"
            CounterType.HTTP -> "HTTP"
        }
        val periodHours = when (type) {
            CounterType.CALL -> callPeriodHours
            CounterType.HTTP -> httpPeriodHours
        }
        val countThreshold = when (type) {
            CounterType.CALL -> callCountThreshold
            CounterType.HTTP -> httpCountThreshold
        }

        val preferences = getPreferences(context)
        // With no stored timestamp this defaults to now, so the first error gives hoursDiff 0.
        val firstErrorDateTimestamp = preferences.getLong(firstErrorDateKey, System.currentTimeMillis())
        // Integer division truncates. For example, 5 h 59 min gives 5, so with a 6-hour window the
        // count keeps growing until a full 6 hours have passed.
        val hoursDiff = (System.currentTimeMillis() - firstErrorDateTimestamp) / DateUtils.HOUR_IN_MILLIS

        // A new counting period starts once the configured number of hours has passed
        val errorsCount: Int
        if (hoursDiff >= periodHours) {
            preferences
                .edit()
                .putLong(firstErrorDateKey, System.currentTimeMillis())
                .putInt(countKey, 1)
                .apply()

            Logger2.i(
                "BugCounter",
                "Reset the $userType counter, hours diff: $hoursDiff"
            )
            errorsCount = 1
        } else {
            errorsCount = preferences.getInt(countKey, 0) + 1
            // Writing the timestamp back persists it on the first error, when it was only the
            // default value.
            preferences.edit().putLong(firstErrorDateKey, firstErrorDateTimestamp).putInt(countKey, errorsCount).apply()
        }
        Logger2.d("BugCounter", "Notify $userType error $errorsCount, $logs")

        // Counting still happens while disabled, so a count can already be at or above the
        // threshold when the flag is turned on.
        val enabled = FirebaseRemoteConfig.getInstance().getBoolean(RemoteConfigParams.BUG_COUNTER_ENABLED.paramName)
        if (!enabled) {
            Logger2.i("BugCounter", "Config disabled")
            return
        }

        // With threshold 3, the third error in a window opens the guide and clears the counter. A
        // threshold of 0 or 1 triggers on every error, because the count is always at least 1.
        if (errorsCount >= countThreshold) {
            startFeedbackGuide(context)
            resetCounter(context, type)
        }
    }
}
