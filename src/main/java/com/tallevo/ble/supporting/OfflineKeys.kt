/*
 * Groups offline keys into four lists, which Gson fills from the JSON fields named in each
 * SerializedName annotation.
 */
package com.tallevo.ble.supporting

import com.google.gson.annotations.SerializedName

data class OfflineKeys(
        @SerializedName("created") val created: List<OfflineKey>,
        @SerializedName("loaded") val loaded: List<OfflineKey>,
        @SerializedName("deleted") val deleted: List<OfflineKey>,
        @SerializedName("createdhk") val createdhk: List<OfflineKey>)
