package com.tallevo.model.credentials

import com.tallevo.model.supporting.credentials.schedule.AccessSchedule

/**
 * A credential whose identity, PIN, slot, type, names, state, schedule and hasRFID2FACode can be
 * reassigned (see [mutate]).
 */
interface MutableCredential : Credential {
    override var id: String
    override var lockId: String
    override var userId: String
    override var slot: Int
    override var type: Credential.Type?
    override var firstName: String
    override var lastName: String
    override var state: Credential.State?
    override var accessSchedule: AccessSchedule
    override var hasRFID2FACode: Boolean
}
