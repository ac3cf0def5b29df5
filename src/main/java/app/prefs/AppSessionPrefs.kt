/*
 * Stores per-user counters, flags and a timestamp in the PrefUtilUserRegardless store. Each key is
 * prefixed with the digits of a user id that is read once from default shared preferences when the
 * companion first loads, so a user change later in the process still uses the first id. Getters
 * return defaults when a key is missing, except lastShowDate, which writes the current time on its
 * first read.
 */
package app.prefs

import android.content.SharedPreferences
import analytics.events.StringUtils
import app.auth.config.SharedPreferencesUtil2
import com.elnorel.elnorel.ElnoRelApplication
import java.util.Calendar
import prefs.PrefUtilUserRegardless

class AppSessionPrefs {

    private val store = PrefUtilUserRegardless.getInstance()

    companion object {
        private val prefs: SharedPreferences =
            SharedPreferencesUtil2.getDefaultPreferences(ElnoRelApplication.getInstance().getApplicationContext())

        // Read once when the class is loaded; every key below is scoped to this user
        private val currentUserId: String = prefs.getString("current_user_id", "") ?: ""

        private fun rateDoorCountKeyName() = "${StringUtils.digitsOnly(currentUserId)}_SP_KEY_RATE_DOOR_COUNT"

        private fun reviewCompletedKeyName() = "${StringUtils.digitsOnly(currentUserId)}_SP_KEY_RATE_REVIEW_COMPLETED"

        private fun lastShowDateKeyName() = "${StringUtils.digitsOnly(currentUserId)}_SP_KEY_LAST_SHOW_DATE"

        private fun rateShownCountKeyName() = "${StringUtils.digitsOnly(currentUserId)}_SP_KEY_RATE_SHOWN_COUNT"

        private fun doNotShowAgainKeyName() = "${StringUtils.digitsOnly(currentUserId)}_SP_KEY_DO_NOT_SHOW_AGAIN"
    }

    val rateDoorCount: Int
        get() {
            return store.getInt(rateDoorCountKeyName(), 0)
        }

    val isReviewCompleted: Boolean
        get() {
            return store.getBoolean(reviewCompletedKeyName(), false)
        }

    val lastShowDate: Long
        get() {
            // A stored -1 means no value yet; the first read saves the current time, so later
            // reads return that same moment rather than a fresh time.
            var lastShowDate = store.getLong(lastShowDateKeyName(), -1L)
            if (lastShowDate == -1L) {
                val currentDate = Calendar.getInstance()
                lastShowDate = currentDate.timeInMillis
                setLastShowDate(lastShowDate)
            }
            return lastShowDate
        }

    val rateShownCount: Int
        get() {
            return store.getInt(rateShownCountKeyName(), 0)
        }

   val isDoNotShowAgain: Boolean
        get() {
            return store.getBoolean(doNotShowAgainKeyName(), false)
        }

    /**
     * No method here ever writes false back to this flag or to the review-completed flag.
     */
    fun setDoNotShowAgain() {
        store.putBoolean(doNotShowAgainKeyName(), true)
    }

    fun markReviewCompleted(){
        store.putBoolean(reviewCompletedKeyName(), true)
    }

    /**
     * This stores the value exactly as passed, with no bounds check here; the other setters do the
     * same.
     */
    fun setRateDoorCount(doorCount: Int) {
        store.putInt(rateDoorCountKeyName(), doorCount)
    }

    fun setLastShowDate(lastShowDate: Long) {
        store.putLong(lastShowDateKeyName(), lastShowDate)
    }

    fun setRateShownCount(rateShownCount: Int) {
        store.putInt(rateShownCountKeyName(), rateShownCount)
    }
}
