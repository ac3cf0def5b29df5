package com.oblevex.justinmobile.sdk.common

/**
 * Represents the unlocking mode required for a particular Digital Key.
 *
 * @property type The byte representing this unlocking mode.
 */
enum class UnlockingMode(
    val type: Byte
) {
    /**
     * Represents the standard mode.
     */
    STANDARD_MODE(0x00),

    /**
     * Represents the office mode.
     */
    OFFICE_MODE(0x01);

    companion object {
        /**
         * first throws NoSuchElementException when no mode has this byte, for example 0x02.
         */
        fun fromInt(value: Byte) =
            UnlockingMode.values().first { it.type == value }
    }
}
