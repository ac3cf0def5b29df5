package com.elnorel.elnorel.feature.auth.core.data

/**
 * Base exception class for application-specific errors.
 *
 * @param errorTitle A brief summary of the error.
 * @param errorDescription A detailed message describing the error.
 *                         Nullable to allow cases where further details are unnecessary.
 */
open class ApplicationException(
    private val errorTitle: String,
    private val errorDescription: String?
) : RuntimeException(if (errorDescription != null) "$errorTitle: $errorDescription" else errorTitle)
