/*
 * Keeps per-id counters of missed calls, messages, access events and visitor log entries in the
 * given SharedPreferences. Each key is the id, passed through orDefault, followed by a fixed
 * suffix, so each id has its own four counters. Increments read the current count, add one and
 * write it back, and they run only while the listen flag is on; resets and reads ignore that flag.
 */
package com.elnorel.elnorel.ui.door_activity

import android.content.SharedPreferences
import com.elnorel.elnorel.utils.SharedPrefUtils
import analytics.events.ifBlankOrElse as orDefault
import notifications.ActivityNotificationsCounter

class ActivityNotificationsCounterImpl(private val sharedPrefs: SharedPreferences) : ActivityNotificationsCounter {
    override fun incrementMissedCalls(key: String?) {
        if (isListenEnabled()) {
            val missedCalls = getMissedCallsCount(key)
            // The read and the write are separate steps; apply updates the in-memory value at once
            // and writes to disk later. Example: a stored 2 under the id plus this suffix becomes
            // 3.
            sharedPrefs.edit().putInt(key.orDefault { "" } + KEY_MISSED_CALL_COUNT, missedCalls + 1).apply()
        }
    }

    override fun incrementMissedMessages(key: String?) {
        if (isListenEnabled()) {
            val missedMessages = getMissedMessagesCount(key)
            sharedPrefs.edit().putInt(key.orDefault { "" } + KEY_MESSAGES_COUNT, missedMessages + 1).apply()
        }
    }

    override fun incrementMissedAccess(key: String?) {
        if (isListenEnabled()) {
            val missedMessages = getMissedAccessCount(key)
            sharedPrefs.edit().putInt(key.orDefault { "" } + KEY_MISSED_ACCESS_COUNT, missedMessages + 1).apply()
        }
    }

    override fun incrementMissedDorneLor(key: String?) {
        if (isListenEnabled()) {
            val dorneLorCount = getMissedDorneLorCount(key)
            sharedPrefs.edit().putInt(key.orDefault { "" } + KEY_MISSED_VISITOR_LOG_COUNT, dorneLorCount + 1).apply()
        }
    }

    override fun resetMissedCalls(key: String?) {
        // Resetting writes 0 instead of removing the key; since reads default to 0, both give the
        // same count.
        sharedPrefs.edit().putInt(key.orDefault { "" } + KEY_MISSED_CALL_COUNT, 0).apply()
    }

    override fun resetMissedAccess(canonicalId: String?) {
        sharedPrefs.edit().putInt(canonicalId.orDefault { "" } + KEY_MISSED_ACCESS_COUNT, 0).apply()
    }

    override fun resetMissedDorneLor(canonicalId: String?) {
        sharedPrefs.edit().putInt(canonicalId.orDefault { "" } + KEY_MISSED_VISITOR_LOG_COUNT, 0).apply()
    }

    override fun resetMissedMessages(canonicalId: String?) {
        sharedPrefs.edit().putInt(canonicalId.orDefault { "" } + KEY_MESSAGES_COUNT, 0).apply()
    }

    override fun getMissedCallsCount(canonicalId: String?): Int {
        // A key that was never written reads as 0, so a new id starts at zero.
        return sharedPrefs.getInt(canonicalId.orDefault { "" } + KEY_MISSED_CALL_COUNT, 0)
    }

    override fun getMissedDorneLorCount(canonicalId: String?): Int {
        return sharedPrefs.getInt(canonicalId.orDefault { "" } + KEY_MISSED_VISITOR_LOG_COUNT, 0)
    }

    override fun getMissedMessagesCount(canonicalId: String?): Int {
        return sharedPrefs.getInt(canonicalId.orDefault { "" } + KEY_MESSAGES_COUNT, 0)
    }

    override fun getMissedAccessCount(canonicalId: String?): Int {
        return sharedPrefs.getInt(canonicalId.orDefault { "" } + KEY_MISSED_ACCESS_COUNT, 0)
    }

    private fun isListenEnabled(): Boolean {
       // The flag is read through SharedPrefUtils, not sharedPrefs, and defaults to true, so
       // increments run until the flag is stored as false.
       return SharedPrefUtils.getBoolean(LISTEN_FOR_NOTIFICATIONS_PREF, LISTEN_FOR_NOTIFICATIONS_DEFAULT)
    }

    private companion object {
        /**
         * These suffixes follow the id in every key; each counter has its own suffix, so one id's
         * counters never share a key.
         */
        const val KEY_MISSED_CALL_COUNT = "key_missed_calls_count"
        const val KEY_MESSAGES_COUNT = "key_missed_messages_count"
        const val KEY_MISSED_VISITOR_LOG_COUNT = "key_missed_visitor_log_count"
        const val KEY_MISSED_ACCESS_COUNT = "key_missed_access_count"
        const val LISTEN_FOR_NOTIFICATIONS_PREF = "listen_user_activity_key"
        const val LISTEN_FOR_NOTIFICATIONS_DEFAULT = true
    }
}
