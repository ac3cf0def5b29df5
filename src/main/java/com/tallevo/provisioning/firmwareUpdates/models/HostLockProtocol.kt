package com.tallevo.provisioning.firmwareUpdates.models

import app.serialization.NameAlias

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
