package com.tallevo.ble.supporting

import com.google.gson.annotations.SerializedName as c_2

/**
 * Offline keys grouped by state, each list under its own serialized name.
 */
data class OfflineKeys(
        @c_2("created") val created: List<OfflineKey>,
        @c_2("loaded") val loaded: List<OfflineKey>,
        @c_2("deleted") val deleted: List<OfflineKey>,
        @c_2("createdhk") val createdhk: List<OfflineKey>)
