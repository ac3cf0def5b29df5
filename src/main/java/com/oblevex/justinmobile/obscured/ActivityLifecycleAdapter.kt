/*
 * Gives empty bodies to five lifecycle callbacks so subclasses override only what they need;
 * onActivityResumed and onActivityPaused stay abstract and must still be implemented.
 */
package com.oblevex.justinmobile.obscured

import android.app.Application.ActivityLifecycleCallbacks

import android.app.Activity
import android.os.Bundle

abstract class ActivityLifecycleAdapter : ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
