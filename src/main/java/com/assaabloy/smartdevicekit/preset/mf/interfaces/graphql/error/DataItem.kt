/*
 * Model holding one optional cloudversion value, read under the same key by Gson and
 * kotlinx.serialization, and null when the key is absent.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class DataItem(
    @SerializedName("cloudversion")
    val cloudversion: CloudVersion? = null,
)
