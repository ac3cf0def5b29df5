package com.tallevo.ble.connection.decorators.models

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Serialized under the field name voltageMv rather than the property name.
 */
data class BatteryInfoRequest(
    @field:NameAlias("voltageMv") val voltage: Int
)
