/*
 * Groups three nullable instruction strings for the host, the module and the magnet.
 */
package com.tallevo.model.data.capabilities

data class InstallInstructions(
    val host: String?,
    val module: String?,
    val magnet: String?
)
