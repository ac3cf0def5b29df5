package com.elnorel.elnorel.utils

import android.app.Activity

object ScreenAnalytics {
    @JvmStatic
    fun trackScreen(activity: Activity, screenName: String) = activity.logActivityScreen(screenName)
}
