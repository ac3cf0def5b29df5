package com.elnorel.elnorel.ui.auth.core.data

/**
 * Base application exception.
 */
open class ApplicationException(
    errorTitle: String,
    description: String?
) : RuntimeException(if (description != null) "$errorTitle: $description" else errorTitle)
