/*
 * Groups the Android and iOS app version lists nested inside CloudVersion.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Both the lists and their items may be null, so callers must check at each level.
 */
@Serializable
data class CompatibleVersions(
    @SerializedName("AndroidAppVersion")
    val androidAppVersion: List<AndroidAppVersionItem?>? = null,
    @SerializedName("IOSAppVersion")
    val iOSAppVersion: List<IOSAppVersionItem?>? = null
)
