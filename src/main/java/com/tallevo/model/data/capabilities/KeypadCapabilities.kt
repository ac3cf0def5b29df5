/*
 * Holds keypad capability flags and limits as non-null values, and derives pin length bounds that
 * never go below zero.
 */
package com.tallevo.model.data.capabilities

data class KeypadCapabilities(
    val supportsPinCodes: Boolean,
    val supportsKeyTags: Boolean,
    val supportsFingerprintCredential: Boolean,
    val rawPinLengthMin: Int,
    val rawPinLengthMax: Int,
    val usesSlots: Boolean,
    val isStandAlone: Boolean,
    val settingsVersion: String,
    val alexaModelName: String?,
    val supportsDoorbellButtonPush: Boolean,
    val otaVersion: Int,
    val supportsFirmwareDowngrade: Boolean,
    val attemptsAllowedUntilDisabled: Int,
) : Capabilities() {
    /**
     * A negative raw minimum such as -2 becomes 0.
     */
    val pinLengthMin: Int
        get() = maxOf(rawPinLengthMin, 0)

    /**
     * Never below the raw minimum or zero: min 4 and max 2 give 4, while min -1 and max -3 give 0.
     */
    val pinLengthMax: Int
        get() = maxOf(rawPinLengthMin, rawPinLengthMax, 0)
}
