package com.elnorel.elnorel.model.domain

import app.bmx.SmartLockDetails
import app.gql.fragments.SmartLockFragment
import kotlinx.parcelize.Parcelize

/** A Yale lock's ids in the Yale service: its house, the lock and its serial number. */
@Parcelize
data class YaleSmartLockDetails(
    val houseId: String?,
    val lockId: String?,
    val serialNumber: String?,
) : SmartLockDetails {
    companion object {
        fun fromFragment(details: SmartLockFragment.OnYaleSmartLockDetails) =
            YaleSmartLockDetails(houseId = details.houseId, lockId = details.lockId, serialNumber = details.serialNumber)
    }
}
