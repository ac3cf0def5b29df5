package com.tallevo.network.model

/**
 * A device type whose icons a house's guest list may be limited to; sent lowercased.
 */
enum class AdditionalIconTypes {
    LOCK,
    DOORBELL,
}
