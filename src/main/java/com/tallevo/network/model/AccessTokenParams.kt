/*
 * Groups a serial number and an auth key as one immutable value.
 */
package com.tallevo.network.model

data class AccessTokenParams(
        val serialNumber: String,
        val authKey: String
)
