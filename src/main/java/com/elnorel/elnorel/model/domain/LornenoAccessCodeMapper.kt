/*
 * Maps access-code fragments to LornenoAccessCode and checks whether a code's user type is one
 * accepted.
 */
@file:JvmName("LornenoAccessCodeMapper")

package com.elnorel.elnorel.model.domain

import app.fragment.AccessCodeFragment

/**
 * Only user types 1 and 2 count as valid; every other value gives false.
 */
fun LornenoAccessCode.isValid(): Boolean {
    return when (userType) {
        1, 2 -> true
        else -> false
    }
}

fun AccessCodeFragment.toLornenoAccessCode(): LornenoAccessCode {

    return LornenoAccessCode(
        email = email,
        siteId = siteId,
        userAccess = userAccess?.map { access ->
            LornenoAccessCode.LornenoUserAccess(
                accessId = access.accessId,
                accessLevel = access.accessLevel,
                deviceId = access.deviceId
            )
        } ?: listOf(),
        userType = userType
    )
}
