/*
 * Models one lock that a user or invited user can access in a house, built from raw
 * UserAccessibleLockData. The secondary constructor turns the raw access level and each credential
 * setting into typed values and wraps the rules in HouseUserRules.
 */
package com.tallevo.model.manageduser

import com.tallevo.model.data.manageduser.UserAccessibleLockData
import com.tallevo.network.model.HouseUserRules

/**
 * For a particular ManagedUser in a house, what locks can they access?
 */
data class UserAccessibleLock(
    val lockId: String,
    val lockName: String,
    val rules: HouseUserRules,
    val accessLevel: AccessLevel,
    val entryCode: ConfiguredValue,
    val rfidAccess: ConfiguredValue,
    val fingerprintAccess: ConfiguredValue,
    val face: ConfiguredValue,
    val associatedPinToFinger: ConfiguredValue,
    val uiWarning: String?,

    val userIdOrInvitedUserId: String,
) {
    /**
     * The five credential fields (entry code, RFID, fingerprint, face, PIN-to-finger) each go
     * through ConfiguredValue.translate, while lockId, lockName and the nullable uiWarning are
     * copied unchanged and the user id comes from the caller rather than from lockData.
     */
    constructor(lockData: UserAccessibleLockData, userIdOrInvitedUserId: String):
        this(
            lockId = lockData.lockId,
            lockName = lockData.lockName,
            rules = HouseUserRules(lockData.rules),
            accessLevel = AccessLevel.translate(lockData.accessLevel),
            entryCode = ConfiguredValue.translate(lockData.entryCode),
            rfidAccess = ConfiguredValue.translate(lockData.rfidAccess),
            fingerprintAccess = ConfiguredValue.translate(lockData.fingerprintAccess),
            face = ConfiguredValue.translate(lockData.face),
            associatedPinToFinger = ConfiguredValue.translate(lockData.associatedPinToFinger),
            userIdOrInvitedUserId = userIdOrInvitedUserId,
            uiWarning = lockData.uiWarning
        )
}
