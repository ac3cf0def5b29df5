/*
 * Holds two optional strings, primary and magnet; either may be null.
 */
package com.tallevo.model.data.capabilities

data class InstallInstructionsResponse(
    val primary: String?,
    val magnet: String?,
)
