/*
 * Maps hardware profile strings to device kinds for Gson.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

enum class HardwareProfileResponse {
    @SerializedName("lock")
    LOCK,

    @SerializedName("keypad")
    KEYPAD,

    /**
     * Both "connect" and "bridge" deserialize to BRIDGE, but serializing always writes "connect".
     */
    @SerializedName(value = "connect", alternate = ["bridge"])
    BRIDGE,

    @SerializedName("doorbell")
    DOORBELL,

    @SerializedName("camera")
    CAMERA,
}
