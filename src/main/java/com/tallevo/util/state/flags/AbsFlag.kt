/*
 * Gives flags value-based equality: a flag equals another Flag, a ULong or any Number whose
 * converted value matches its own, and it hashes by that value.
 */
package com.tallevo.util.state.flags

import com.tallevo.util.toULongValue

abstract class AbsFlag : Flag {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        return when {
            other is Flag -> {
                value == other.value
            }

            other is ULong -> {
                value == other
            }

            other is Number -> {
                value == other.toULongValue()
            }

            else -> false
        }
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
