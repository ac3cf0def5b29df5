package com.oblevex.justinmobile.obscured

import android.app.Application.ActivityLifecycleCallbacks as ActivityCallback

import android.app.Application

object ActivityLifecycleRegistrar {

    fun registerCallbacks(application: Application, callback: ActivityCallback) {
        // Wraps callback in an ActivityLifecycleForwarder so it receives the application's
        // activity lifecycle events.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleForwarder(callback))
    }

    fun unregisterCallbacks(application: Application, callback: ActivityCallback) {
        application.unregisterActivityLifecycleCallbacks(ActivityLifecycleForwarder(callback))
    }
}
