/*
 * Maps the battery type strings "AA" and "CR123" to constants through Gson; UNKNOWN has no
 * annotation, so it matches only its literal name.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

enum class BatteryResponse {
    @SerializedName("AA")
    AA,

    @SerializedName("CR123")
    CR123,

    UNKNOWN;
}
