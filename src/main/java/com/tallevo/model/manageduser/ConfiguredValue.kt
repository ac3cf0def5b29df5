/*
 * Turns a setting string into ON, OFF or NONE by exact, case-sensitive match. Any other string
 * becomes UNKNOWN rather than throwing.
 */
package com.tallevo.model.manageduser

enum class ConfiguredValue {
    ON,
    OFF,
    NONE,
    UNKNOWN;

    companion object {
        private const val ON_STR = "on"
        private const val OFF_STR = "off"
        private const val NONE_STR = "none"

        internal fun translate(value: String): ConfiguredValue {
            return when (value) {
                ON_STR -> ON
                OFF_STR -> OFF
                NONE_STR -> NONE
                else -> UNKNOWN
            }
        }
    }
}
