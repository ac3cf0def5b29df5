/*
 * Immutable record identifying a lock by product ids, manufacturer and serial number.
 */
package com.tallevo.model.data.lock

data class HostLockInfo(
    val productId: Int,
    val productTypeId: Int,
    val manufacturer: String?,
    val serialNumber: String?
)
