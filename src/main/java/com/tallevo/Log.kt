package com.tallevo

import android.util.Log as AndroidLog
import com.fullstory.FS

@Suppress("NotIsSavedPropertyFoundInParcelable", "WeakerAccess")
object Log {
    /**
     * This is a plain var, with no volatile or lock around its reads and writes.
     */
    private var mEnableLogs = false
    private val TAG = Log::class.java.simpleName

    private fun setEnabled(enabled: Boolean) {
        if (enabled) {
            when {
                // debugMode is checked first, so the message names it even when mEnableLogs is
                // already true.
                August.debugMode -> FS.log_i(TAG, "Logs already enabled: August.debugMode is on")
                mEnableLogs -> FS.log_i(TAG, "Logs already enabled")
                else -> FS.log_i(TAG, "Logs enabled")
            }
        } else {
            when {
                // disable cannot override debugMode. mEnableLogs is still set to false below.
                August.debugMode -> FS.log_w(
                    TAG,
                    "Could not disable logs: August.debugMode is on. Update the flag to " +
                        "turn off logs.",
                )
                !mEnableLogs -> FS.log_i(TAG, "Logs already disabled")
                else -> FS.log_i(TAG, "Logs disabled")
            }
        }
        // This is stored on every branch, whatever message was logged.
        mEnableLogs = enabled
    }

    /**
     * Turns on logging
     */
    fun enable() {
        setEnabled(true)
    }

    /**
     * Turns off logging, but does not work if debugging mode is on through [August.debugMode]
     */
    fun disable() {
        setEnabled(false)
    }

    /**
     * Returns true if logs are enabled. It does consider if [August.debugMode] is set to `true`.
     */
    val enabled: Boolean
        get() {
            // debugMode takes priority over mEnableLogs. Every read of this property also writes a
            // line through FS.
            when {
                August.debugMode -> {
                    FS.log_i(TAG, "Logs enabled: August.debugMode is on")
                    return true
                }
                mEnableLogs -> {
                    FS.log_i(TAG, "Logs enabled")
                    return true
                }
                else -> {
                    FS.log_i(TAG, "Logs disabled")
                    return false
                }
            }
        }

    /**
     * Sends a Debug Log message to FullStory
     * *
     *
     * Be aware FullStory only receive log if [August.debugMode]
     * is set to true or [enable] was called, otherwise the log message will be ignored
     *
     * @param tag   Used to identify the source of a Log message.  It usually identifies the class or activity.
     * *
     * @param string   The message you would like logged.
     * *
     * @param error   to associate with the message for tracking(optional)
     * *
     */
    internal fun d(tag: String, string: String, error: Throwable? = null) {
        // Output here depends on LOG, which reads August.debugMode, or on mEnableLogs set through
        // enable().
        if (LOG || mEnableLogs) FS.log_d(tag, string, error)
    }

    /**
     * Sends a Error Log message to FullStory
     * *
     *
     * Be aware FullStory only receive log if [August.debugMode]
     * is set to true or [enable] was called, otherwise the log message will be ignored
     *
     * @param tag   Used to identify the source of a Log message.  It usually identifies the class or activity.
     * *
     * @param string   The message you would like logged.
     * *
     * @param error   to associate with the message for tracking(optional)
     * *
     */
    @PublishedApi internal fun e(tag: String, string: String, error: Throwable? = null) {
        if (LOG || mEnableLogs) FS.log_e(tag, string, error)
    }

    /**
     * Sends an Information Log message to FullStory
     * *
     *
     * Be aware FullStory only receive log if [August.debugMode]
     * is set to true or [enable] was called, otherwise the log message will be ignored
     *
     * @param tag   Used to identify the source of a Log message.  It usually identifies the class or activity.
     * *
     * @param string   The message you would like logged.
     * *
     * @param error   to associate with the message for tracking(optional)
     * *
     */
    internal fun i(tag: String, string: String, error: Throwable? = null) {
        if (LOG || mEnableLogs) FS.log_i(tag, string, error)
    }

    /**
     * Sends a Verbose Log message to FullStory
     * *
     *
     * Be aware FullStory only receive log if [August.debugMode]
     * is set to true or [enable] was called, otherwise the log message will be ignored
     *
     * @param tag   Used to identify the source of a Log message.  It usually identifies the class or activity.
     * *
     * @param string   The message you would like logged.
     * *
     * @param error   to associate with the message for tracking(optional)
     * *
     */
    internal fun v(tag: String, string: String, error: Throwable? = null) {
        if (LOG || mEnableLogs) FS.log_v(tag, string, error)
    }

    /**
     * Sends a Log Warn message to FullStory
     * *
     *
     * Be aware FullStory only receive log if [August.debugMode]
     * is set to true or [enable] was called, otherwise the log message will be ignored
     *
     * @param tag   Used to identify the source of a Log message.  It usually identifies the class or activity.
     * *
     * @param string   The message you would like logged.
     * *
     * @param error   to associate with the message for tracking(optional)
     * *
     */
    internal fun w(tag: String, string: String, error: Throwable? = null) {
        if (LOG || mEnableLogs) FS.log_w(tag, string, error)
    }

    /**
     * Sends a Logcat wtf at tag level
     */
    internal fun wtf(tag: String, string: String, error: Throwable? = null) {
        // Unlike the other levels, this goes to Android logcat, not FS. It is gated by the same
        // flags.
        if (LOG || mEnableLogs) AndroidLog.wtf(tag, string, error)
    }
}
