/*
 * Wraps one mutable bit mask in set-style operations, choosing through create between a bitwise
 * variant, where flags accumulate and clear independently, and an enumerated variant, where the
 * mask holds one value at a time and membership means equality. All mutators write into the shared
 * mFlags, and stateFlags returns an immutable copy of it.
 */
package com.tallevo.util.state

import androidx.annotation.VisibleForTesting
import com.tallevo.util.state.flags.Flag
import com.tallevo.util.state.flags.MutableFlagImpl

internal abstract class FlagSet private constructor(initialFlags: Flag) {

    protected val mFlags = MutableFlagImpl(initialFlags)

    val stateFlags: Flag
        get() = mFlags.asImmutableFlag()

    abstract operator fun contains(flag: Flag): Boolean

    abstract operator fun minus(flag: Flag): FlagSet

    abstract operator fun plus(flag: Flag): FlagSet

    abstract fun put(vararg flag: Flag)

    abstract fun remove(vararg flag: Flag)

    abstract fun set(vararg flag: Flag)

    private open class BitwiseFlagSet constructor(initialState: Flag) :
        FlagSet(initialState) {

        private fun combine(flags: Array<out Flag>): Flag {
            // Folds the varargs into one mask by OR, starting from ZERO, so an empty call yields
            // ZERO; e.g. ONE and FOUR give 0b101.
            return flags.fold(Flag.ZERO) { current, next -> current or next }
        }

        @VisibleForTesting
        val flags: Flag
            get() = mFlags

        override fun contains(flag: Flag) = mFlags.contains(flag)

        override operator fun minus(flag: Flag): FlagSet {
            // Mutates this set in place and returns it, so a + b changes a itself; the enumerated
            // subclass routes this to its own remove.
            remove(flag)
            return this
        }

        override operator fun plus(flag: Flag): FlagSet {
            put(flag)
            return this
        }

        override fun put(vararg flag: Flag) {
            mFlags.plusAssign(combine(flag))
        }

        override fun remove(vararg flag: Flag) {
            mFlags.minusAssign(combine(flag))
        }

        override fun set(vararg flag: Flag) {
            mFlags.set(combine(flag))
        }

    }


    companion object {
        fun create(initialState: Flag = Flag.ZERO, enumerated: Boolean = false): FlagSet {
            // enumerated picks the one-value-at-a-time variant; the default is the accumulating
            // bitwise one.
            return if (enumerated) {
                EnumeratedFlagSet(initialState)
            } else {
                BitwiseFlagSet(initialState)
            }
        }
    }

    private class EnumeratedFlagSet constructor(initialState: Flag) :
        BitwiseFlagSet(initialState) {

        override fun contains(flag: Flag): Boolean {
            return mFlags == flag
        }

        override fun put(vararg flag: Flag) {
            set(*flag)
        }

        override fun remove(vararg flag: Flag) {
            // An empty call clears the value; otherwise it clears only if the current value
            // exactly equals one of the given flags.
            if (flag.isEmpty()) {
                mFlags.set(Flag.ZERO)
                return
            }
            for (current in flag) {
                if (mFlags == current) {
                    mFlags.set(Flag.ZERO)
                    break
                }
            }
        }

        /**
         * Since this is an enumerated flag set, only the last flag in the varargs will be respected.
         */
        override fun set(vararg flag: Flag) {
            if (flag.isEmpty()) return
            val last = flag.lastIndex
            mFlags.set(flag[last])
        }

    }

}
