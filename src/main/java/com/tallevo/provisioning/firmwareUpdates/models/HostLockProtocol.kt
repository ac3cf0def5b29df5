/*
 * Lists host lock protocols. Gson maps the JSON strings GNP, N and S to these constants.
 */
package com.tallevo.provisioning.firmwareUpdates.models

import com.google.gson.annotations.SerializedName

/**
 * UNKNOWN alone carries no SerializedName.
 */
enum class HostLockProtocol {
    UNKNOWN,

    @SerializedName("GNP")
    GNP,

    @SerializedName("N")
    N,

    @SerializedName("S")
    S
}
