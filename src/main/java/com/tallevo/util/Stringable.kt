package com.tallevo.util

/**
 * Signals that a type's string representation could be meaningfully different
 * from the one provided by [Object.toString].
 */
interface Stringable {

    /**
     * A string representation of the contents of this object, suitable for
     * printing.
     */
    override fun toString(): String
}
