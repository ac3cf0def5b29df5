package com.tallevo.provisioning.firmwareUpdates.models

import com.google.gson.annotations.SerializedName as NameAlias

/**
 * UNKNOWN alone carries no NameAlias.
 */
enum class HostLockProtocol {
    UNKNOWN,

    @NameAlias("GNP")
    GNP,

    @NameAlias("N")
    N,

    @NameAlias("S")
    S
}
