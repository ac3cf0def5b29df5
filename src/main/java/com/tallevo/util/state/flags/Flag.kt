/*
 * Defines an immutable, parcelable 64-bit flag backed by a ULong, with factories for single-bit
 * and raw-value flags and default bitwise operators that return new FlagImpl instances instead of
 * modifying the receiver.
 */
package com.tallevo.util.state.flags

import android.os.Parcelable

interface Flag : Parcelable {

    companion object {

        val ZERO: Flag = FlagImpl(0L)

        val ONE: Flag = FlagImpl(1L)

        val TWO: Flag = FlagImpl(2L)

        val FOUR: Flag = FlagImpl(4L)

        val EIGHT: Flag = FlagImpl(8L)

        const val ZERO_BIT = 0

        const val FIRST_BIT = 1

        const val LAST_BIT = 64

        private val ULONG1 = 1uL

        /**
         * Creates a [Flag], specified by the [bit] parameter.
         *
         * @param bit The bit you wish to specify. 1 = first bit, 2 = second bit, etc.
         * @param isMutable If `true`, will return a [MutableFlag], which can be modified at
         * runtime.
         */
        fun create(bit: Int, isMutable: Boolean = false): Flag {
            // Bit 0 stands for the empty flag; bits 1 through 64 map to positions 0 through 63, so
            // create(1) is 1 and create(64) is the top bit of the ULong.
            if (bit !in ZERO_BIT..LAST_BIT) {
                throw IllegalArgumentException("the 'bit' argument must be between 0 and 64. Received '$bit'.")
            }
            if (bit == ZERO_BIT) {
                return if (isMutable) MutableFlagImpl(ZERO) else ZERO
            }
            return new(value = ULONG1 shl (bit - FIRST_BIT), isMutable = isMutable)
        }

        fun new(
            value: Long,
            isMutable: Boolean = false
        ) = new(value = value.toULong(), isMutable = isMutable)

        fun new(value: ULong, isMutable: Boolean = false): Flag =
            if (isMutable) MutableFlagImpl(value) else FlagImpl(value)
    }

    fun asImmutableFlag(): Flag = FlagImpl(this)

    fun asMutableFlag(): MutableFlag = MutableFlagImpl(this)

    /**
     * True when every bit of other is also set here; e.g. 0b110 contains 0b010 but not 0b011, and
     * any flag contains ZERO.
     */
    fun contains(other: Flag): Boolean = (value and other.value) == other.value

    override fun equals(other: Any?): Boolean

    override fun hashCode(): Int

    fun inv(): Flag = FlagImpl(value.inv())
    operator fun minus(otherFlag: Flag): Flag = and(otherFlag.inv())

    infix fun or(otherFlag: Flag): Flag = FlagImpl(value or otherFlag.value)
    operator fun plus(otherFlag: Flag): Flag = or(otherFlag)

    fun shl(bitCount: Int): Flag = FlagImpl(value shl bitCount)
    fun shr(bitCount: Int): Flag = FlagImpl(value shr bitCount)

    fun and(otherFlag: Flag): Flag = FlagImpl(value and otherFlag.value)

    /**
     * This flag encoded as an [ULong].
     */
    val value: ULong
}
