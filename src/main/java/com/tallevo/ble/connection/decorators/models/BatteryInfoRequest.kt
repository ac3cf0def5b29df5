/*
 * Carries one battery voltage, serialized by Gson under the JSON name voltageMv.
 */
package com.tallevo.ble.connection.decorators.models

import com.google.gson.annotations.SerializedName

data class BatteryInfoRequest(
    @field:SerializedName("voltageMv") val voltage: Int
)
