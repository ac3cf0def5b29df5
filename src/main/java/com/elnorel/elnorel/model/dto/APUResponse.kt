/*
 * Holds a request ID and an optional error cause, which is null when none is given.
 */
package com.elnorel.elnorel.model.dto

data class APUResponse(
    val requestId: String,
    val errorCause: APUErrorCause?,
)
