/*
 * Enum of lock activation states, each with a fixed integer code.
 */
package com.assaabloy.partner_sdk.internal.model

internal enum class LockActivationState(val value: Int) {
    PENDING_ACTIVATION(0),
    ACTIVATED(1),
    PENDING_DEACTIVATION(2);

    companion object
}
