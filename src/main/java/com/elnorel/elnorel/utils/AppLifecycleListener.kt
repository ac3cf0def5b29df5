package com.elnorel.elnorel.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Observes the process lifecycle (the application adds it to ProcessLifecycleOwner) and tells
 * whether the app is in the foreground: from its first started activity until its last one stops.
 */
class AppLifecycleListener : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        foreground = true
    }

    override fun onStop(owner: LifecycleOwner) {
        foreground = false
    }

    companion object {
        @Volatile
        private var foreground = false

        @JvmStatic
        fun isInForeground(): Boolean = foreground

        @JvmStatic
        fun isForeground(): Boolean = foreground

        @JvmStatic
        fun isAppInForeground(): Boolean = foreground
    }
}
