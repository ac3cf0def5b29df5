// Stand-in for the justinmobile SDK's BLE entry point: the claysdk gets
// it with `getInstance` and starts an opening with the caller's key retriever and callbacks, which
// BleUnlockProcess runs (scan, nearest lock, protocol, key exchange).
package com.oblevex.justinmobile.sdk.ble

import android.content.Context
import com.oblevex.justinmobile.obscured.BleUnlockProcess
import com.oblevex.justinmobile.sdk.common.UnlockingParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException

class JustinBle private constructor(context: Context) : BleUnlockProcess(context) {

    fun startUnlocking(
        digitalKeyRetriever: IJustinBleDigitalKeyRetriever,
        callbacks: IJustinBleResultBaseCallbacks,
        unlockingParams: UnlockingParams = defaultUnlockingParams,
    ) = handleStartUnlocking(digitalKeyRetriever, callbacks, unlockingParams)

    companion object {
        @Volatile private var instance: JustinBle? = null

        @JvmStatic
        @Throws(JustinException::class)
        fun getInstance(context: Context): JustinBle =
            instance ?: synchronized(this) { instance ?: JustinBle(context.applicationContext ?: context).also { instance = it } }
    }
}
