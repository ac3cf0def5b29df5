package com.elnorel.elnorel.utils

import app.support.PinValidator

/**
 * The rules of a six-digit door PIN, each true when the PIN passes it: six characters, more than
 * half of them distinct, and not a run such as "123456" or "654321" ([PinValidator]'s rules).
 */
class SixDigitPinValidator {
    private val rules = PinValidator()

    fun isSixDigits(pin: String?): Boolean = rules.isSixDigits(pin)

    fun isWellFormed(pin: String?): Boolean = isSixDigits(pin)

    fun isValidFormat(pin: String?): Boolean = isSixDigits(pin)

    fun isDiverse(pin: String?): Boolean = rules.hasEnoughUniqueChars(pin)

    fun hasNoRepeats(pin: String?): Boolean = isDiverse(pin)

    fun isAllowed(pin: String?): Boolean = isDiverse(pin)

    fun isSequential(pin: String?): Boolean = rules.isNotSequential(pin)

    fun isStrongEnough(pin: String?): Boolean = isSequential(pin)
}
