/*
 * Wraps each activity lifecycle callback in an ActivityLifecycleForwarder before registering it,
 * and keeps the wrapper keyed by the original callback so that unregistering can find and remove
 * the same object.
 */
package com.oblevex.justinmobile.obscured

import android.app.Application.ActivityLifecycleCallbacks

import android.app.Application

object ActivityLifecycleRegistrar {

    private val forwarders = mutableMapOf<ActivityLifecycleCallbacks, ActivityLifecycleForwarder>()

    fun registerCallbacks(application: Application, callback: ActivityLifecycleCallbacks) {
        val forwarder = ActivityLifecycleForwarder(callback)
        // Registering the same callback twice replaces its map entry, so only the latest forwarder
        // can later be unregistered here.
        forwarders[callback] = forwarder
        application.registerActivityLifecycleCallbacks(forwarder)
    }

    fun unregisterCallbacks(application: Application, callback: ActivityLifecycleCallbacks) {
        forwarders.remove(callback)?.let { application.unregisterActivityLifecycleCallbacks(it) }
    }
}
