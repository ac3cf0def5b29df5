/*
 * Immutable invitation record in which every field is nullable; dateCreated is a raw Long, while
 * createdAt and updatedAt are Joda DateTime values.
 */
package com.tallevo.model.data.lock

import org.joda.time.DateTime

data class Invitation(
    val invitationId: String?,
    val identifier: String?,
    val deviceId: String?,
    val deviceType: String?,
    val rule: String?,
    val type: String?,
    val dateCreated: Long?,
    val callingUserId: String?,
    val name: String?,
    val createdAt: DateTime?,
    val updatedAt: DateTime?
)
