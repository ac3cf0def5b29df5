/*
 * A Parcelable sealed hierarchy of access-request states: idle, requesting, unlocked, and two
 * error states that carry a description. Each subtype forwards its private elementId to
 * stateElementId, so callers read the id through the base type.
 */
package com.elnorel.elnorel.ui.hometab

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
sealed class AccessState(val stateElementId: Int?) : Parcelable {
    /**
     * Idle, Requesting and Unlocked default the id to -1. Error and NetworkError must be given
     * one, though it may be null.
     */
    @Parcelize
    data class Idle(private val elementId: Int? = -1) :
        AccessState(elementId)

    @Parcelize
    data class Requesting(private val elementId: Int? = -1) :
        AccessState(elementId)

    @Parcelize
    data class Unlocked(private val elementId: Int? = -1) :
        AccessState(elementId)

    @Parcelize
    data class Error(
        private val elementId: Int?,
        val errorDescription: String,
    ) : AccessState(elementId)

    @Parcelize
    data class NetworkError(
        private val elementId: Int?,
        val errorDescription: String,
    ) : AccessState(elementId)
}
