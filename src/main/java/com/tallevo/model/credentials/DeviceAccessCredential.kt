/*
 * Holds a credential as plain constructor values. Only slot is required; every other field
 * defaults to an empty string, null, an always-on schedule, unverified=true or no RFID 2FA code,
 * so callers can build a partial credential from a slot alone.
 */
package com.tallevo.model.credentials

import com.tallevo.model.supporting.credentials.schedule.AccessSchedule
import org.joda.time.DateTime

data class DeviceAccessCredential(
    override val slot: Int,
    override var pin: String? = null,
    override val id: String = "",
    override val type: Credential.Type? = null,
    override val lockId: String = "",
    override val userId: String = "",
    override val firstName: String = "",
    override val lastName: String = "",
    override val state: Credential.State? = null,
    override val accessSchedule: AccessSchedule = AccessSchedule.ALWAYS,
    override val createdAt: DateTime? = null,
    override val updatedAt: DateTime? = null,
    override val loadedDate: DateTime? = null,
    override val unverified: Boolean = true,
    override val hasRFID2FACode: Boolean = false,
) : Credential
