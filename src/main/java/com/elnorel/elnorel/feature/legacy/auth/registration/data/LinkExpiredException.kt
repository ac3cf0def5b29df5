package com.elnorel.elnorel.feature.legacy.auth.registration.data

/**
 * Indicates that the link expired and can't be used anymore
 */
class LinkExpiredException : Exception()
