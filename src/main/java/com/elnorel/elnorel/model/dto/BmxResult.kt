/*
 * Carries an optional data value and an optional error, either possibly null.
 */
package com.elnorel.elnorel.model.dto

data class BmxResult<out T, out E>(
    val data: T? = null,
    val error: E? = null
)
