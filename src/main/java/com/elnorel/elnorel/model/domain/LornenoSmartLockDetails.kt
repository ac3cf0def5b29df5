package com.elnorel.elnorel.model.domain

import app.bmx.SmartLockDetails
import app.gql.fragments.SmartLockFragment
import kotlinx.parcelize.Parcelize

/** A Lorneno lock's ids in the Lorneno service: the device and the site it belongs to. */
@Parcelize
data class LornenoSmartLockDetails(
    val deviceId: String?,
    val siteId: String?,
) : SmartLockDetails {
    companion object {
        fun fromFragment(details: SmartLockFragment.OnLornenoSmartLockDetails) =
            LornenoSmartLockDetails(deviceId = details.deviceId, siteId = details.siteId)
    }
}
