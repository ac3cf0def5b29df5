/*
 * Carries the nullable validity flag from a PIN uniqueness check response.
 */
package com.elnorel.elnorel.legacy.preferences.jaldafen.data

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class UniquePinResponse(
    val valid: Boolean? = null
)
