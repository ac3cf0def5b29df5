/*
 * Wraps one URL string in a data class with value equality.
 */
package com.elnorel.elnorel.model.dto

data class SingleUrlResponse(
    val url: String
)
