/*
 * Holds the same settings as Configuration plus an Android Context, kept intact by @Keep under
 * shrinking.
 */
package com.sollavia.sdk.domain

import android.content.Context
import androidx.annotation.Keep

@Keep
data class SdkConfiguration(
    val applicationContext: Context,
    val mobileAppId: Long,
    val userName: String,
    val password: String,
    val serverUrl: String,
    val evoloSmartProjectId: Long?
)
