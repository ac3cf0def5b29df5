/*
 * Groups the per-device access entries of one user, built from a ManagedUserData by wrapping every
 * item with the same user or invited-user id.
 */
package com.tallevo.model.manageduser

import com.tallevo.model.data.manageduser.ManagedUserData

data class ManagedUserDevices(
    val locks: List<UserAccessibleLock>,
    val doorbells: List<UserAccessibleDoorbell>,
    val waSystems: List<UserAccessibleWASystem>,
    val alarm: UserAccessibleAlarm,
) {
    /**
     * Each list keeps the order and size of its source list. The alarm entry is always created,
     * because UserAccessibleAlarm accepts missing data and fills in defaults.
     */
    constructor(
        managedUserData: ManagedUserData,
        userIdOrInvitedUserId: String,
    ) : this(
        locks = managedUserData.locks.map { UserAccessibleLock(it, userIdOrInvitedUserId) },
        doorbells = managedUserData.doorbells.map { UserAccessibleDoorbell(it, userIdOrInvitedUserId) },
        waSystems = managedUserData.waSystems.map { UserAccessibleWASystem(it, userIdOrInvitedUserId) },
        alarm = UserAccessibleAlarm(managedUserData.alarm, userIdOrInvitedUserId)
    )
}
