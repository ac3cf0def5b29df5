package com.elnorel.elnorel.core.ble.intercom

/** Firmware denied unlock; holds the raw status JSON when available. */
class IntercomBleUnlockDeniedException(
    message: String = "unlockDenied",
    val rawStatusJson: String?,
) : Exception(message)
