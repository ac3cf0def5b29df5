package com.tallevo.util.state.flags

import kotlinx.parcelize.Parcelize

@Parcelize
data class FlagImpl internal constructor(
    private val mFlag: ULong
) : AbsFlag() {

    constructor(baseFlag: Flag) : this(mFlag = baseFlag.value)

    // The extra parameter keeps this constructor's JVM signature apart from the primary one.
    constructor(
        flags: Long,
        unused: Unit = Unit
    ) : this(mFlag = flags.toULong())

    /**
     * Negative values sign-extend, so -1 sets all 64 bits.
     */
    constructor(flags: Int) : this(mFlag = flags.toULong())

    override val value: ULong
        get() = mFlag

    /**
     * Explicit overrides stop the data class from generating equals and hashCode that would match
     * only FlagImpl instances.
     */
    override fun equals(other: Any?): Boolean = super.equals(other)

    override fun hashCode(): Int = super.hashCode()
}
