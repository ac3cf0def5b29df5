// Stand-in for the justinmobile SDK's BLE entry point (not in the first commit): the claysdk gets
// it with `getInstance` and starts an opening with the caller's key retriever and callbacks. The
// SDK's BLE engine is not here, so no lock is ever found: the opening ends as the SDK's scan does
// when none answers, with error 410 on the main thread.
package com.oblevex.justinmobile.sdk.ble

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oblevex.justinmobile.sdk.common.UnlockingParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException

class JustinBle private constructor(private val context: Context) {

    fun startUnlocking(
        digitalKeyRetriever: IJustinBleDigitalKeyRetriever,
        callbacks: IJustinBleResultBaseCallbacks,
        unlockingParams: UnlockingParams = UnlockingParams.Builder().build(),
    ) {
        Handler(Looper.getMainLooper()).post { callbacks.onFailure(JustinException(410)) }
    }

    companion object {
        @Volatile private var instance: JustinBle? = null

        @JvmStatic
        @Throws(JustinException::class)
        fun getInstance(context: Context): JustinBle =
            instance ?: synchronized(this) { instance ?: JustinBle(context.applicationContext ?: context).also { instance = it } }
    }
}
