package com.elririx.claysdk.internal

import android.util.Log

/** The Clay SDK's log: its errors go to logcat under the caller's tag. */
internal object ClaySDKLog {
    fun logError(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }
}
