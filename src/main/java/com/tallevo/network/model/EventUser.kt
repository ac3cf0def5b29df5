/*
 * Identifies the user tied to an event; every field is nullable.
 */
package com.tallevo.network.model

data class EventUser(
    val UserID: String?,
    val FirstName: String?,
    val LastName: String?,
    val thumbnail: String?
)
