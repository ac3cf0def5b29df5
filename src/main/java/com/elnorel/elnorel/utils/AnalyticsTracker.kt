package com.elnorel.elnorel.utils

import android.app.Activity
import androidx.fragment.app.Fragment

/** Screen views, sessions and errors under the names that the older screens call. */
object AnalyticsTracker {
    private const val EVENT_SESSION = "session_start"

    @JvmStatic
    fun trackScreen(screenName: String) = logScreenView(screenName, screenName)

    @JvmStatic
    fun trackScreen(screenName: String, screenClass: String) = logScreenView(screenName, screenClass)

    @JvmStatic
    fun trackScreen(fragment: Fragment, screenName: String) = fragment.logFragmentScreen(screenName)

    /** The start of a session in the app's main screen. */
    @JvmStatic
    fun trackSession(activity: Activity) = AnalyticsTracker2.trackEvent(EVENT_SESSION, activity.javaClass.simpleName)

    @JvmStatic
    fun logUserName(activity: Activity, screenName: String) = activity.logActivityScreen(screenName)

    @JvmStatic
    fun trackError(tag: String, error: Throwable) = logException(tag, error)
}
