/*
 * Sends screen views, events and errors to logScreenView, logFragmentScreen, logActivityScreen,
 * logEvent and logException; the many members are other names for these few calls. Events built
 * here go through trackEvent, which adds the screen class to their Bundle.
 */
package com.elnorel.elnorel.utils

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The screens' analytics under the names that they call: screen views (a name and the class that
 * shows it), events (with the class that sends them and an optional value) and non-fatal errors.
 */
object AnalyticsTracker2 {
    /**
     * The key under which trackEvent puts the screen class into an event's parameters.
     */
    private const val PARAM_SCREEN_CLASS = "screen_class"
    private const val PARAM_VALUE = "value"

    @JvmStatic
    fun trackScreen(screenName: String, screenClass: String) = logScreenView(screenName, screenClass)

    @JvmStatic
    fun trackScreen(fragment: Fragment, screenName: String) = fragment.logFragmentScreen(screenName)

    /**
     * Every Activity overload here, whatever its name, ends in logActivityScreen, and every
     * Fragment overload ends in logFragmentScreen.
     */
    @JvmStatic
    fun trackScreen(activity: Activity, screenName: String) = activity.logActivityScreen(screenName)

    @JvmStatic
    fun trackFragmentScreen(fragment: Fragment, screenName: String) = fragment.logFragmentScreen(screenName)

    @JvmStatic
    fun trackActivityScreen(activity: Activity, screenName: String) = activity.logActivityScreen(screenName)

    @JvmStatic
    fun trackActivity(activity: Activity, screenName: String) = activity.logActivityScreen(screenName)

    @JvmStatic
    fun trackScreenView(fragment: Fragment, screenName: String) = fragment.logFragmentScreen(screenName)

    @JvmStatic
    fun track(screenName: String, screenClass: String) = logScreenView(screenName, screenClass)

    @JvmStatic
    fun track(fragment: Fragment, screenName: String) = fragment.logFragmentScreen(screenName)

    @JvmStatic
    fun logScreen(screenName: String, screenClass: String) = logScreenView(screenName, screenClass)

    @JvmStatic
    fun logScreen(fragment: Fragment, screenName: String) = fragment.logFragmentScreen(screenName)

    /** An event sent from [screenClass], with the caller's extras if any. */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(event: String, screenClass: String, extras: Bundle? = null) {
        // The caller's Bundle is written into, not copied, so it also ends up holding
        // screen_class, replacing any screen_class it already had.
        val params = extras ?: Bundle()
        params.putString(PARAM_SCREEN_CLASS, screenClass)
        logEvent(event, params)
    }

    /**
     * No member takes (String, Bundle?), so this calls the logEvent outside the object with a null
     * Bundle, and no screen_class is added.
     */
    @JvmStatic
    fun logEvent(event: String) = logEvent(event, null as Bundle?)

    /**
     * For example, logEvent("tap", "Home", "3") sends "tap" with value "3" and screen_class
     * "Home".
     */
    @JvmStatic
    fun logEvent(event: String, screenClass: String, value: String?) =
        trackEvent(event, screenClass, Bundle().apply { putString(PARAM_VALUE, value) })

    @JvmStatic
    fun logEvent(event: String, screenClass: String, extras: Bundle) = trackEvent(event, screenClass, extras)

    @JvmStatic
    fun logAction(action: String, screenClass: String) = trackEvent(action, screenClass)

    /**
     * The value goes out as its toString text, so 42 becomes "42"; a null value is put as a null
     * string.
     */
    @JvmStatic
    fun logActionWithValue(action: String, screenClass: String, value: Any?) =
        logEvent(action, screenClass, value?.toString())

    /** A non-fatal error, reported with its tag. */
    @JvmStatic
    fun recordError(tag: String, error: Throwable) = logException(tag, error)

    @JvmStatic
    fun logError(tag: String, error: Throwable) = logException(tag, error)
}
