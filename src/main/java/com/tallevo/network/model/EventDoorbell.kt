/*
 * Doorbell details attached to an event, each field null when absent.
 */
package com.tallevo.network.model

data class EventDoorbell(
    val dvrID: String?,
    val videoUploadProgress: String?,
    val videoAvailable: Boolean?
)
