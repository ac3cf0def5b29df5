package com.elririx.claysdk.api

/**
 * Enum that represents the result of the performed operation.
 */
enum class ClayResult {

    // The operation was successfully executed.
    SUCCESS,

    // The operation could not be completed.
    FAILURE,

    // The operation has been cancelled.
    CANCELLED
}
