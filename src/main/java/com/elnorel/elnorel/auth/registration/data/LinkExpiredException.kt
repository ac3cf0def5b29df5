/*
 * Exception type for an expired link; it carries only a message.
 */
package com.elnorel.elnorel.auth.registration.data

class LinkExpiredException(message: String) : Exception(message)
