/*
 * Stores, for each error type, a count and the start time of its window in default shared
 * preferences, with separate keys for call and HTTP. countError picks the keys, limit and period
 * for the type, then either starts a new window at 1 or increments the stored count. When the
 * remote switch is on and the count reaches the limit, it clears both keys through resetCounter.
 */
package com.elnorel.elnorel.feature.legacy.feedback

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.support.Logger2
import com.elnorel.elnorel.constant.RemoteConfigParams
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/*
* This class is a counter to catch serious errors (calls and HTTP) while an APP is being used.
* Each error type is counted within a period of hours; when the period is over the counter starts again,
* and when the limit for an error type is reached the counter is reset.
* Limits and periods come from firebase remote config parameters, and the behaviour can be disabled there.
* */
object BugCounter {
    /**
     * Cached on the first call to getPreferences, so the first context passed is the one used for
     * the rest of the process.
     */
    private var prefs: SharedPreferences? = null
    /**
     * The four limits and periods are read once, when the object is initialised, so values fetched
     * from remote config later are not seen here.
     */
    private val callLimit = FirebaseRemoteConfig.getInstance().getLong(RemoteConfigParams.BUG_COUNTER_CALL.paramName)

    private val httpLimit = FirebaseRemoteConfig.getInstance().getLong(RemoteConfigParams.BUG_COUNTER_HTTP.paramName)

    private val callPeriodHours = FirebaseRemoteConfig.getInstance().getLong(RemoteConfigParams.BUG_COUNTER_PERIOD_CALL.paramName)

    private val httpPeriodHours = FirebaseRemoteConfig.getInstance().getLong(RemoteConfigParams.BUG_COUNTER_PERIOD_HTTP.paramName)


    enum class CounterType {
        HTTP,
        CALL
    }

	private fun getPreferences(context: Context): SharedPreferences {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
		}
		return prefs!!
    }

    /**
     * Removing both keys makes the next countError treat now as the window start, so the next
     * error counts as 1.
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
        getPreferences(context).edit().remove(counterKey).remove(firstDateKey).apply()
        Logger2.info("BugCounter", "Reset $type counter")
    }

    @Suppress("NestedBlockDepth")
    fun countError(context: Context, logs: String, type: CounterType) {

        val firstDateKey = when (type) {
            CounterType.CALL -> "bug_counter_first_date_call"
            CounterType.HTTP -> "bug_counter_first_date_http"
        }
        val counterKey = when (type) {
            CounterType.CALL -> "bug_counter_call"
            CounterType.HTTP -> "bug_counter_http"
        }
        val typeName = when (type) {
            CounterType.CALL -> "call"
            CounterType.HTTP -> "HTTP"
        }

        val maxPeriod: Long = when (type) {
            CounterType.CALL -> callPeriodHours
            CounterType.HTTP -> httpPeriodHours
        }

        val maxSize: Long = when (type) {
            CounterType.CALL -> callLimit
            CounterType.HTTP -> httpLimit
        }

        getPreferences(context).let {
            var count: Int
            // A missing start time defaults to now, which gives 0 hours, so the first error of a
            // fresh window ends up as 1 in either branch.
            val firstDate: Long = it.getLong(firstDateKey, System.currentTimeMillis())

            val millisDiff = System.currentTimeMillis() - firstDate
            // Integer division truncates. For example, 7,199,999 ms gives 1 hour, so with a 2-hour
            // period the window stays open until 7,200,000 ms have passed.
            val hours = millisDiff / (60 * 60 * 1000)

            if (hours >= maxPeriod) {
                count = 1
                it.edit().putLong(firstDateKey, System.currentTimeMillis()).putInt(counterKey, count).apply()
                Logger2.info("BugCounter", "Reset the $typeName counter, hours diff: $hours")
            } else {
                count = it.getInt(counterKey, 0)
                // Writing the start time back saves it for the first time when it was only the
                // default.
                it.edit().putInt(counterKey, ++count).putLong(firstDateKey, firstDate).apply()
            }

            Logger2.error("BugCounter", "Notify $typeName error $count, $logs")

            // The count is stored and logged before this check, so turning the switch off only
            // stops the reset at the limit.
            if (!FirebaseRemoteConfig.getInstance().getBoolean(RemoteConfigParams.BUG_COUNTER_ENABLED.paramName)) {
                Logger2.info("BugCounter", "Config disabled")
                return
            }

            // With a limit of 3, errors 1 and 2 return here, and the third clears the keys, so the
            // next error starts again at 1.
            if (count < maxSize) {
                return
            }
            resetCounter(context, type)
        }
    }
}
