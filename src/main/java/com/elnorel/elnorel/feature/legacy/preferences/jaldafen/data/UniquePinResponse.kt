/*
 * Uniqueness reply. The data source treats only valid == true as unique.
 */
package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data

data class UniquePinResponse(
    val valid: Boolean? = null
)
