/*
 * Mutable holder for firmware update entries, each giving chip, version and githash, any of which
 * may stay null.
 */
package com.tallevo.ble.connection.synchronizers

import com.google.gson.annotations.SerializedName

class FirmwareUpdateInfoResponse {
    var updateInfo: MutableList<FirmwareUpdateInfo>? = null

    class FirmwareUpdateInfo {
        var chip: String? = null
        @SerializedName("version")
        var updateFwVersion: String? = null
        var githash: String? = null
    }
}
