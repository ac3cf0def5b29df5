/*
 * Holds a ULong that can be rewritten in place and parcels it through its primary property. The
 * non-assigning operators build a fresh MutableFlagImpl and leave the receiver as it was, while
 * set, plusAssign and minusAssign change the stored value itself.
 */
package com.tallevo.util.state.flags

import com.tallevo.util.toULongValue
import kotlinx.parcelize.Parcelize

@Parcelize
data class MutableFlagImpl internal constructor(
    private var mFlag: ULong
) : AbsFlag(), MutableFlag {

    constructor(
        baseFlag: Flag
    ) : this(mFlag = baseFlag.value)

    // The extra parameter keeps this constructor's JVM signature apart from the primary one.
    constructor(
        flags: Long,
        unused: Unit = Unit
    ) : this(
        mFlag = flags.toULong(),
    )

    constructor(flags: Int) : this(
        mFlag = flags.toULong()
    )

    override val value: ULong
        get() = mFlag

    override fun set(otherFlag: Flag) {
        this.mFlag = otherFlag.value
    }

    override fun set(otherFlag: Number) {
        mFlag = otherFlag.toULongValue()
    }

    override fun set(otherFlag: ULong) {
        mFlag = otherFlag
    }


    /**
     * Returns a new instance; e.g. 0b110 and 0b011 yields 0b010 without touching this flag.
     */
    override fun and(otherFlag: Flag): MutableFlag {
        return MutableFlagImpl(value and otherFlag.value)
    }

    override fun inv(): MutableFlag {
        return MutableFlagImpl(value.inv())
    }

    override fun minus(otherFlag: Flag): MutableFlag {
        return and(otherFlag.inv())
    }

    override fun or(otherFlag: Flag): MutableFlag {
        return MutableFlagImpl(value or otherFlag.value)
    }

    override fun plus(otherFlag: Flag): MutableFlag {
        return or(otherFlag)
    }

    override fun shl(bitCount: Int): MutableFlag {
        return MutableFlagImpl(value shl bitCount)
    }

    override fun shr(bitCount: Int): MutableFlag {
        return MutableFlagImpl(value shr bitCount)
    }

    override fun minusAssign(otherFlag: Flag) {
        // Clears every bit that is set in otherFlag: 0b111 minus 0b010 leaves 0b101.
        mFlag = mFlag and otherFlag.value.inv()
    }

    override fun plusAssign(otherFlag: Flag) {
        // Sets otherFlag's bits and keeps the rest: 0b001 plus 0b100 becomes 0b101.
        mFlag = mFlag or otherFlag.value
    }

    override fun contains(other: Flag): Boolean = (value and other.value) == other.value

    /**
     * Copies the current value, so later writes here do not show through the returned flag.
     */
    override fun asImmutableFlag(): Flag = FlagImpl(this)

    override fun equals(other: Any?): Boolean = super.equals(other)

    override fun hashCode(): Int = super.hashCode()

}
