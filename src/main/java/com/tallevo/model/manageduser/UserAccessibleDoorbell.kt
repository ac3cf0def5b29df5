/*
 * Flattens one doorbell's data into an id, a name and a translated access level, tagged with the
 * given user or invited-user id.
 */
package com.tallevo.model.manageduser

import com.tallevo.model.data.manageduser.UserAccessibleDoorbellData

data class UserAccessibleDoorbell(
    val doorbellId: String,
    val doorbellName: String,
    val accessLevel: AccessLevel,
    val userIdOrInvitedUserId: String
) {
    constructor(
        doorbellData: UserAccessibleDoorbellData,
        userIdOrInvitedUserId: String
    ) : this(
        doorbellId = doorbellData.doorbellId,
        doorbellName = doorbellData.doorbellName,
        accessLevel = AccessLevel.translate(doorbellData.accessLevel),
        userIdOrInvitedUserId = userIdOrInvitedUserId
    )
}
