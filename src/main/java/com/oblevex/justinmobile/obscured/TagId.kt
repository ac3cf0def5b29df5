/*
 * Identifies a tag by its raw bytes: equality and hash follow the byte content, while ordering
 * follows the numeric value from ByteUtils.bytesToLong.
 */
package com.oblevex.justinmobile.obscured

class TagId(value: ByteArray) : Comparable<TagId> {
    val bytes: ByteArray

    init {
        // Keeps the given array itself, so changing that array later changes this id's equality
        // and hash.
        this.bytes = value
    }

    fun compare(other: TagId) : Int {
        val id : Long = ByteUtils.bytesToLong(bytes)
        val otherId : Long = ByteUtils.bytesToLong(other.bytes)
        return when {
            id < otherId -> -1
            id > otherId -> 1
            else -> 0
        }
    }

    override fun compareTo(other: TagId): Int {
        return compare(other)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other == null -> false
            other !is TagId -> false
            else -> this.bytes.contentEquals(other.bytes)
        }
    }

    /**
     * E.g. [0x01] hashes to 1*17+1 = 18; bytes count as signed, so [0xFF] gives 16.
     */
    override fun hashCode(): Int = this.bytes.fold(1) { a, b -> a*17 + b }

    override fun toString(): String = if (bytes == null) "" else ByteUtils.toHexString(bytes)
}
