package com.elnorel.elnorel.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

object ScreenTracker {
    @JvmStatic
    fun trackScreen(fragment: Fragment, screenName: String) = fragment.logFragmentScreen(screenName)

    /** The activity's screen, named by its class. */
    @JvmStatic
    fun trackScreen(activity: Activity) = activity.logActivityScreen(activity.javaClass.simpleName)

    /** The diagonal of the screen in inches. */
    @JvmStatic
    fun screenSize(context: Context): Double = DeviceUtils2.getScreenSize(context)
}
