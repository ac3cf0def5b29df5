/*
 * Serializable request body in which only email, cardName and siteId have no defaults, so they
 * must always be supplied.
 */
package restful.modules.rfid.request

import kotlinx.serialization.Serializable

/**
 * Omitted fields take their defaults: locks becomes an empty list and the rest become null, though
 * an explicit null is still accepted for locks.
 */
@Serializable
data class EncodeRFIDCardRequest(
    val email : String,
    val accessIds: List<String> ?= null,
    val cardName : String,
    val badgeId : String ?= null,
    val locks : List<String>? = emptyList(),
    val siteId : String,
    val startTime : String ?= null,
    val repeatEndTime : String ?= null,
    val expireTime : String ?= null,
    val repeatDays : List<String>? = null,
    val repeatStartTime : String ?= null
)
