/*
 * Battery levels with their Gson JSON strings. @Keep preserves the constant names, which
 * BatteryInfoResponse parcels by name.
 */
package com.tallevo.ble.connection.decorators.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class BatteryState {
    @SerializedName("sufficient") SUFFICIENT,
    @SerializedName("low") LOW,
    @SerializedName("criticallyLow") CRITICALLY_LOW,
    @SerializedName("checkBattery") CHECK_BATTERY,
    @SerializedName("unknown") UNKNOWN
}
