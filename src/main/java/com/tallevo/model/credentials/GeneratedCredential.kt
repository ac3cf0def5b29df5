/*
 * Represents a credential built locally from a pin, slot, type, user and lock. Every other
 * Credential member is fixed by a getter: empty id and names, no state or dates, an always-on
 * schedule, unverified, and no RFID 2FA code.
 */
package com.tallevo.model.credentials

import com.tallevo.model.supporting.credentials.schedule.AccessSchedule
import org.joda.time.DateTime

@SuppressWarnings("detekt:EmptyFunctionBlock")
data class GeneratedCredential(
    override var pin: String?,
    override val slot: Int,
    override val type: Credential.Type?,
    override val userId: String,
    override val lockId: String,
) : Credential {
    /**
     * These getters sit outside the constructor, so equals, hashCode and copy consider only the
     * five constructor values.
     */
    override val id: String
        get() = ""
    override val firstName: String
        get() = ""
    override val lastName: String
        get() = ""
    override val state: Credential.State?
        get() = null
    override val accessSchedule: AccessSchedule
        get() = AccessSchedule.ALWAYS
    override val createdAt: DateTime?
        get() = null
    override val updatedAt: DateTime?
        get() = null
    override val loadedDate: DateTime?
        get() = null
    override val unverified: Boolean
        get() = true
    override val hasRFID2FACode: Boolean
        get() = false
}
