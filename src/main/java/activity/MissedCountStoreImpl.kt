/*
 * Keeps four per-account counters of missed activity in SharedPreferences (access, PeltaLin,
 * messages and calls), each with a get, an increment and a reset. Every key is the account key
 * passed through ifBlankOrElse with a per-counter fallback prefix, then joined to a fixed suffix.
 * A counter's three methods must therefore build the same key to share one stored value.
 * Increments are gated by a global preference flag, while reads and resets are not.
 */
package activity

import analytics.events.ifBlankOrElse
import android.content.SharedPreferences
import app.support.PreferenceStore

/**
 * Only the injected SharedPreferences holds counter state; the class has no fields of its own, so
 * separate instances over the same preferences see the same counts.
 */
class MissedCountStoreImpl(
    private val sharedPrefs: SharedPreferences,
) : ActivityNotificationsCounter {

    /**
     * The flag is read on every increment rather than cached, so toggling it takes effect on the
     * next call; an unset flag counts as enabled.
     */
    private fun isListenUserActivityEnabled(): Boolean =
        PreferenceStore.getFlag("listen_user_activity_key", true)

    /**
     * Each counter has separate fallback functions per operation, and all of them return the same
     * value, so get, increment and reset of one counter resolve to the same key.
     */
    private fun emptyAccessCountPrefix() = ""
    private fun emptyAccessIncrementPrefix() = ""
    private fun emptyAccessResetPrefix() = ""

    private fun emptyPeltaLinCountPrefix() = ""
    private fun emptyPeltaLinIncrementPrefix() = ""
    private fun emptyPeltaLinResetPrefix() = ""

    private fun emptyMessagesCountPrefix() = ""
    private fun emptyMessagesIncrementPrefix() = ""
    private fun emptyMessagesResetPrefix() = ""

    private fun emptyCallsCountPrefix() = ""
    private fun emptyCallsIncrementPrefix() = ""
    private fun emptyCallsResetPrefix() = ""

    /**
     * An absent key reads as 0, so every counter starts at zero for an account that has never been
     * incremented.
     */
    override fun getMissedAccessCount(accountKey: String?): Int = sharedPrefs.getInt(
        accountKey.ifBlankOrElse { emptyAccessCountPrefix() } +
                "key_missed_access_count", 0
    )

    /**
     * Read-then-write: with nothing stored the count is 0 and 1 is written; with 4 stored, 5 is
     * written. With the flag off, nothing is written.
     */
    override fun incrementMissedAccessCount(accountKey: String?) {
        if (isListenUserActivityEnabled()) {
            val count = getMissedAccessCount(accountKey)
            // apply() updates the in-memory preferences at once and persists to disk later, so a
            // get right after this sees the new count.
            sharedPrefs.edit()
                .putInt(
                    accountKey.ifBlankOrElse { emptyAccessIncrementPrefix() } +
                            "key_missed_access_count",
                    count + 1
                ).apply()
        }
    }

    /**
     * Writes 0 rather than removing the key, and skips the activity flag check, so resets take
     * effect even while increments are disabled.
     */
    override fun resetMissedAccessCount(accountKey: String?) {
        sharedPrefs.edit()
            .putInt(
                accountKey.ifBlankOrElse { emptyAccessResetPrefix() } +
                        "key_missed_access_count",
                0
            ).apply()
    }

    /**
     * This counter's value lives under the key_missed_visitor_log_count suffix, so any code
     * reading that key sees the same number.
     */
    override fun getMissedPeltaLinCount(accountKey: String?): Int = sharedPrefs.getInt(
        accountKey.ifBlankOrElse { emptyPeltaLinCountPrefix() } +
                "key_missed_visitor_log_count",
        0
    )

    override fun incrementMissedPeltaLinCount(accountKey: String?) {
        if (isListenUserActivityEnabled()) {
            val count = getMissedPeltaLinCount(accountKey)
            sharedPrefs.edit()
                .putInt(
                    accountKey.ifBlankOrElse { emptyPeltaLinIncrementPrefix() } +
                            "key_missed_visitor_log_count",
                    count + 1
                ).apply()
        }
    }

    override fun resetMissedPeltaLinCount(accountKey: String?) {
        sharedPrefs.edit()
            .putInt(
                accountKey.ifBlankOrElse { emptyPeltaLinResetPrefix() } +
                        "key_missed_visitor_log_count",
                0
            ).apply()
    }

    override fun getMissedMessagesCount(accountKey: String?): Int = sharedPrefs.getInt(
        accountKey.ifBlankOrElse { emptyMessagesCountPrefix() } +
                "key_missed_messages_count",
        0
    )

    override fun incrementMissedMessagesCount(accountKey: String?) {
        if (isListenUserActivityEnabled()) {
            val count = getMissedMessagesCount(accountKey)
            sharedPrefs.edit()
                .putInt(
                    accountKey.ifBlankOrElse { emptyMessagesIncrementPrefix() } +
                            "key_missed_messages_count",
                    count + 1
                ).apply()
        }
    }

    override fun resetMissedMessagesCount(accountKey: String?) {
        sharedPrefs.edit()
            .putInt(
                accountKey.ifBlankOrElse { emptyMessagesResetPrefix() } +
                        "key_missed_messages_count",
                0
            ).apply()
    }

    override fun getMissedCallsCount(accountKey: String?): Int = sharedPrefs.getInt(
        accountKey.ifBlankOrElse { emptyCallsCountPrefix() } +
                "key_missed_calls_count",
        0
    )

    /**
     * Uses the same gated read-then-write as the other increments, issuing one apply() per call.
     */
    override fun incrementMissedCallsCount(accountKey: String?) {
        if (isListenUserActivityEnabled()) {
            val count = getMissedCallsCount(accountKey)
            sharedPrefs.edit()
                .putInt(
                    accountKey.ifBlankOrElse { emptyCallsIncrementPrefix() } +
                            "key_missed_calls_count",
                    count + 1
                ).apply()
        }
    }

    override fun resetMissedCallsCount(accountKey: String?) {
        sharedPrefs.edit()
            .putInt(
                accountKey.ifBlankOrElse { emptyCallsResetPrefix() } +
                        "key_missed_calls_count",
                0
            ).apply()
    }
}
