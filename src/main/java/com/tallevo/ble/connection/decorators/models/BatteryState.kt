package com.tallevo.ble.connection.decorators.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as NameAlias

/**
 * Constant names are written to parcels and read back by valueOf, so they must survive shrinking.
 */
@Keep
enum class BatteryState {
    @NameAlias("sufficient") SUFFICIENT,
    @NameAlias("low") LOW,
    @NameAlias("criticallyLow") CRITICALLY_LOW,
    @NameAlias("checkBattery") CHECK_BATTERY,
    @NameAlias("unknown") UNKNOWN
}
