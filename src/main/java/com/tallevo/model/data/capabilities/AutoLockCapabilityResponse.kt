/*
 * Maps the JSON strings "timed" and "instant" to auto-lock modes through Gson's SerializedName.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

enum class AutoLockCapabilityResponse {
    @SerializedName("timed")
    TIMED,

    @SerializedName("instant")
    INSTANT
}
