package com.tallevo.ble2.proto

import com.google.gson.JsonObject
import com.tallevo.provisioning.firmwareUpdates.models.FirmwareVersion

/**
 * What a Unity module reports about the host lock it is fitted to: the "unityHostInfo" object of
 * the lock's answer to the host-lock-info command. A missing id reads as 0.
 */
class UnityHostLockInfo(hostLockInfo: JsonObject) {
    val productID: Int = hostLockInfo.get("productID")?.asInt ?: 0
    val productTypeID: Int = hostLockInfo.get("productTypeID")?.asInt ?: 0

    override fun toString(): String = "UnityHostLockInfo(productID=$productID, productTypeID=$productTypeID)"

    companion object {
        /**
         * The host firmware version as a semver, read like the host CPU versions: the last digit
         * is the minor, e.g. 23 gives "2.3.0"; 0 gives "undefined".
         */
        @JvmStatic
        fun getYaleFirmwareSemver(hostFirmwareVersion: Long): String =
            if (hostFirmwareVersion == 0L) {
                FirmwareVersion.VALUE_UNDEFINED
            } else {
                "${hostFirmwareVersion / 10}.${hostFirmwareVersion % 10}.0"
            }
    }
}
