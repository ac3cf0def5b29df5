/*
 * Models a system that a user or invited user can access, converting raw
 * UserAccessibleWASystemData the same way UserAccessibleLock converts lock data.
 */
package com.tallevo.model.manageduser

import com.tallevo.model.data.manageduser.UserAccessibleWASystemData
import com.tallevo.network.model.HouseUserRules

data class UserAccessibleWASystem(
    val systemID: String,
    val hubName: String,
    val rules: HouseUserRules,
    val accessLevel: AccessLevel,
    val userIdOrInvitedUserId: String,
) {
    /**
     * The data's systemId fills the systemID property, and the user id comes from the caller.
     */
    constructor(waSystemData: UserAccessibleWASystemData, userIdOrInvitedUserId: String) : this(
        systemID = waSystemData.systemId,
        hubName = waSystemData.hubName,
        rules = HouseUserRules(waSystemData.rules),
        accessLevel = AccessLevel.translate(waSystemData.accessLevel),
        userIdOrInvitedUserId = userIdOrInvitedUserId
    )
}
