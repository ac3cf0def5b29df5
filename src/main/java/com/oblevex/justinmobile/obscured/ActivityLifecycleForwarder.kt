package com.oblevex.justinmobile.obscured

import android.app.Application.ActivityLifecycleCallbacks

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Forwards activity lifecycle methods to [ActivityLifecycleCallbacks].
 */
class ActivityLifecycleForwarder(private val mCallback: ActivityLifecycleCallbacks) :
    Application.ActivityLifecycleCallbacks {
    /**
     * Each callback passes its arguments unchanged to mCallback. Registering this on an
     * Application therefore delivers every activity's lifecycle to one ActivityLifecycleCallbacks.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        this.mCallback.onActivityCreated(activity, bundle)
    }

    override fun onActivityDestroyed(activity: Activity) {
        this.mCallback.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        this.mCallback.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        this.mCallback.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        this.mCallback.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        this.mCallback.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        this.mCallback.onActivityStopped(activity)
    }
}
