package com.elnorel.elnorel.integration.salto.data

import androidx.annotation.Keep
import java.util.UUID

/**
 * Each instance built without device_uid gets a new random UUID, so every such body carries a
 * different uid.
 */
@Keep
data class ElsaNixRegisterDeviceBody(
    val device_name: String = "bmx_android_device",
    val public_key: String,
    val device_uid: String = UUID.randomUUID().toString(),
) {

    // The public key is left out of the string form
    override fun toString(): String {
        return "ElsaNixRegisterDeviceBody(device_name='$device_name', device_uid='$device_uid')"
    }

}
