package com.oblevex.justinmobile.obscured

/** Bit tests on the flag bytes of the lock's advertisements. */
object BitUtils {
    /** Whether bit [bit] (0 is the lowest) of [value] is set. */
    fun isBitSet(value: Byte, bit: Int): Boolean = (value.toInt() shr bit) and 1 == 1
}
