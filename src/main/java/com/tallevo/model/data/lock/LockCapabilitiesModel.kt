/*
 * Pairs a non-null Lock with its capabilities response, which may be null.
 */
package com.tallevo.model.data.lock

import com.tallevo.model.Lock
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse

data class LockCapabilitiesModel(
    val lock: Lock,
    val lockCapabilitiesResponse: LockCapabilitiesResponse?
)
