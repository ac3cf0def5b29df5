/*
 * Models the parcelable access states of an element (requesting, unlocked, idle or failed), each
 * passing its optional element id up as the base id.
 */
package com.elnorel.elnorel.feature.hometab

import android.os.Parcelable
import android.os.SystemClock

import kotlinx.parcelize.Parcelize

@Parcelize
sealed class AccessState(val id: Int?) : Parcelable {
    @Parcelize
    data class Requesting(val elementId: Int? = -1, val loadingTextRes: Int? = null) :
        AccessState(elementId)

    @Parcelize
    data class Unlocked(
        val elementId: Int? = -1,
        val unlockTime: Long = SystemClock.elapsedRealtime()
    ) : AccessState(elementId)

    @Parcelize
    data class Idle(val elementId: Int? = -1) : AccessState(elementId)

    @Parcelize
    data class Error(
        val elementId: Int?,
        val errorDescription: String
    ) : AccessState(elementId)
}
