/*
 * Pairs a status code with a parsed cause; its message reads like "BACKEND_DOWN (500)".
 */
package com.elnorel.elnorel.model.dto

data class APUException(
    val statusCode: Int,
    val errorCause: APUErrorCause,
) : Exception("$errorCause ($statusCode)")
