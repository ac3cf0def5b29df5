/*
 * Builds the public SDK entry point by wrapping the given application context in SollaviaSDKImpl.
 */
package com.sollavia.sdk

import android.content.Context
import androidx.annotation.Keep

@Keep
class SollaviaSdkFactory {
    companion object {
        @Keep
        @JvmStatic
        fun create(applicationContext: Context): SollaviaSDK {
            return SollaviaSDKImpl(applicationContext)
        }
    }
}
