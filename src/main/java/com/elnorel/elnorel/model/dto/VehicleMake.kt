/*
 * Pairs a vehicle make with its model names, and @Keep protects it from shrinking.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep

@Keep
data class VehicleMake(
    val make: String,
    val models: List<String>
)
