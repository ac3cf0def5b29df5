/*
 * Holds one user's alarm access, built from alarm data that may be null, using empty or NONE
 * defaults so that callers always get an object.
 */
package com.tallevo.model.manageduser

import com.tallevo.model.data.manageduser.UserAccessibleAlarmCredentials
import com.tallevo.model.data.manageduser.UserAccessibleAlarmData
import com.tallevo.network.model.HouseUserRules

data class UserAccessibleAlarm(
    val alarmId: String,
    val rules: HouseUserRules?,
    val accessLevel: AccessLevel,
    val userIdOrInvitedUserId: String,
    val areaDisarm: List<String>,
    val areaArm: List<String>,
    val credentials: List<UserAccessibleAlarmCredentials>
) {
    /**
     * With null data, alarmId is blank, rules is null, accessLevel is NONE and all lists are
     * empty. The area lists use the top-level field first, then the one inside rules.
     */
    constructor(alarmData: UserAccessibleAlarmData?, userIdOrInvitedUserId: String) : this(
        alarmId = alarmData?.alarmId ?: "",
        rules = alarmData?.let { HouseUserRules(it.rules) },
        accessLevel = AccessLevel.translate(alarmData?.accessLevel ?: AccessLevel.NONE_STR),
        userIdOrInvitedUserId = userIdOrInvitedUserId,
        areaDisarm = alarmData?.areaDisarm ?: alarmData?.rules?.areaDisarm ?: emptyList(),
        areaArm = alarmData?.areaArm ?: alarmData?.rules?.areaArm ?: emptyList(),
        credentials = alarmData?.credentials ?: emptyList()
    )
}
