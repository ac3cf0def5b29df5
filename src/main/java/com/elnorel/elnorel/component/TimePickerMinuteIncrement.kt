package com.elnorel.elnorel.component

/**
 * Minute block increments for the time picker.
 */
enum class TimePickerMinuteIncrement(
    /**
     * Amount of minutes per increment. Zero means unrestricted.
     */
    val increment: Int
) {
    /**
     * No block increment.
     */
    UNRESTRICTED(increment = 0),

    /**
     * Fifteen-minute block increment.
     */
    FIFTEEN(increment = 15)
}
