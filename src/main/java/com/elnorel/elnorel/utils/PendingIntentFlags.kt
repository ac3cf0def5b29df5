package com.elnorel.elnorel.utils

import android.app.PendingIntent
import android.os.Build

/**
 * The flags of the app's PendingIntents: they update the extras of a matching intent, and from
 * Android 6 on they are immutable, as Android 12 requires a mutability flag.
 */
class PendingIntentFlags : PermissionChecker() {
    companion object {
        @JvmStatic
        fun flags(): Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

        @JvmStatic
        fun defaultFlags(): Int = flags()
    }
}
