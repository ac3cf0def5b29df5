/*
 * Carries a single PIN string as a data class.
 */
package com.elnorel.elnorel.api

data class SixDigitPinChangeResponse(val pin: String)
