/*
 * Request body for registering a device's public key. When no uid is passed, each instance gets a
 * new random UUID, and toString omits the public key.
 */
package com.elnorel.elnorel.legacy.integration.salto.data

import androidx.annotation.Keep
import java.util.UUID

@Keep
data class ElsaNixRegisterDeviceBody(
    val device_name: String = "bmx_android_device",
    val public_key: String,
    val device_uid: String = UUID.randomUUID().toString()
) {
    override fun toString(): String {
        return "ElsaNixRegisterDeviceBody(device_name='$device_name', device_uid='$device_uid')"
    }
}
