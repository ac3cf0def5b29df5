/*
 * Extends Flag with in-place updates through set, plusAssign and minusAssign, and narrows the
 * operator return types to MutableFlag so chained results stay mutable.
 */
package com.tallevo.util.state.flags

interface MutableFlag : Flag {

    override operator fun minus(otherFlag: Flag): MutableFlag

    fun set(otherFlag: Flag)

    fun set(otherFlag: Number)

    fun set(otherFlag: ULong)

    override fun and(otherFlag: Flag): MutableFlag

    override fun or(otherFlag: Flag): MutableFlag

    override fun plus(otherFlag: Flag): MutableFlag

    override fun shl(bitCount: Int): MutableFlag
    override fun shr(bitCount: Int): MutableFlag
    override fun inv(): MutableFlag

    operator fun minusAssign(otherFlag: Flag)

    operator fun plusAssign(otherFlag: Flag)

}
