/*
 * Maps a tenant fragment of this kind into BmxPeltaLin, parsing its log time and resolving the
 * approval method.
 */
@file:JvmName("PeltaLinMapper")

package com.elnorel.elnorel.model.domain

import analytics.events.withTenantTimeZone
import app.gql.fragments.TenantPeltaLinFragment
import app.support.DateTimeUtils

fun TenantPeltaLinFragment.toPeltaLin(): BmxPeltaLin {

    // If parsing gives null, loggedAt ends up null instead of being shifted into the tenant's time
    // zone.
    val loggedAt = DateTimeUtils.instance.parseDateTimeOrNull(this.loggedAt.toString())

    return BmxPeltaLin(
        id = id,
        name = name,
        mediumImageUrl = mediumImageUrl,
        thumbImageUrl = thumbImageUrl,
        approvalMethod = VisitorApprovalMethod[approvalMethod.rawValue],
        loggedAt = loggedAt?.withTenantTimeZone()?.time,
        frontDeskStationName = frontDeskStation.name
    )
}
