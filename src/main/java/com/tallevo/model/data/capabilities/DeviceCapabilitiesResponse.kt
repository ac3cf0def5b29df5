/*
 * Wraps optional lock and keypad capability blocks; a missing key leaves that field null.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

data class DeviceCapabilitiesResponse(
    @SerializedName("lock")
    val lock: LockCapabilitiesResponse? = null,
    @SerializedName("keypad")
    val keypad: KeypadCapabilitiesResponse? = null,
)
