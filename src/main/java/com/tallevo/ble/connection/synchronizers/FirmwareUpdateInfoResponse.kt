package com.tallevo.ble.connection.synchronizers

import com.google.gson.annotations.SerializedName as c_2

class FirmwareUpdateInfoResponse {
    var updateInfo: MutableList<FirmwareUpdateInfo>? = null

    class FirmwareUpdateInfo {
        var chip: String? = null
        /**
         * The serialized key is "version", not the property name.
         */
        @c_2("version")
        var updateFwVersion: String? = null
        var githash: String? = null
    }
}
