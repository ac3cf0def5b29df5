/*
 * Holds an optional serial number and lock id together.
 */
package com.tallevo.util

data class CapabilitiesInput(
    val serialNumber: String?,
    val lockId: String?,
)
