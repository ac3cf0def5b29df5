/*
 * Holds the PIN string returned after a PIN change, with value equality.
 */
package com.elnorel.elnorel.model.dto

data class SixDigitPinChangeResponse(val pin: String)
