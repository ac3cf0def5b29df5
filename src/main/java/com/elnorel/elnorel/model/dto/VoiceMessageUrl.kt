/*
 * Holds a voice message URL, which is null when none is given.
 */
package com.elnorel.elnorel.model.dto

data class VoiceMessageUrl(val url: String? = null)
