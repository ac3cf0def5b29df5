/*
 * Wraps an optional voice message URL, null when none was given.
 */
package com.elnorel.elnorel.api

data class VoiceMessageUrl(
    val url: String? = null
)
