package com.elnorel.elnorel.feature.auth.core.data

/**
 * Exception thrown when an ID token is invalid.
 */
class InvalidIdTokenException protected constructor() : ApplicationException(null!!, null)
