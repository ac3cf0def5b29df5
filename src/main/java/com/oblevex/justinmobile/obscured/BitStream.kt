/*
 * Holds a byte array as a bit sequence with a movable bit cursor, and copies runs of bits into a
 * buffer of 8-bit unsigned elements, most significant bit first. seek sets the cursor and
 * applyBits reads from it and then advances it, so successive calls share that one position.
 */
package com.oblevex.justinmobile.obscured

import analytics.pairs.GlobalIndex

class BitStream(sourceArray: ByteArray) {
    /**
     * Each byte is stored sign-extended, but applyBits only ever tests its low 8 bits.
     */
    private val data: IntArray = IntArray(sourceArray.size)
    private var position: Int = 0

    init {
        for (i in sourceArray.indices) {
            data[i] = sourceArray[i].toInt()
        }
    }

    val bitLength: Int
        get() = this.data.size * 8

    enum class SeekOrigin {
        SET,
        CUR,
        END
    }

    fun seek(offset: Int, origin: SeekOrigin): Int {
        when (origin) {
            SeekOrigin.SET -> this.position = offset
            SeekOrigin.CUR -> this.position += offset
            // END counts from the total bit count; e.g. 4 bytes with offset -8 gives position 24.
            SeekOrigin.END -> this.position = this.bitLength + offset
        }

        return this.position
    }

    /**
     * Example: position 0, bitOffset 10, bitCount 4 reads bits 2–5 of byte 1 into the top 4 bits
     * of buffer[0]. It returns 4 and leaves position at 14, and the other bits of buffer[0] keep
     * their values.
     */
    fun applyBits(buffer : Array<GlobalIndex>, bitOffset: Int, bitCount: Int) : Int {
        var ptr1 = this.position + bitOffset

        // Byte index: the bit position shifted 3 positions (equivalent to dividing by 8).
        var gi : GlobalIndex = (ptr1 shr 3).toUInt()

        // GlobalIndex holding remainder
        var ri : GlobalIndex = ptr1.toUInt() - gi.shl(3)

        var bi : GlobalIndex = 0u
        var bi_ptr : GlobalIndex = 0u

        // The loop stops early at the end of data, so the result can be less than bitCount.
        while (ptr1 < (this.position + bitOffset + bitCount) && ptr1 < this.bitLength) {
            val gi_index = gi.toInt()
            val ri_index = ri.toInt()
            val bi_index = bi_ptr.toInt()

            // Copy the current source bit into the current bit of the output element
            if (this.data[gi_index].and(1.shl(7-ri_index)) != 0) {
                buffer[bi_index] = (buffer[bi_index] or 1.shl(7 - bi.toInt()).toUInt()) and 0xFFu
            } else {
                buffer[bi_index] = buffer[bi_index] and 1.shl(7 - bi.toInt()).inv().toUInt() and 0xFFu
            }

            ptr1 += 1
            if (ri_index == 7) {
                ri = 0u
                gi += 1u
            } else {
                ri += 1u
            }

            if (bi.toInt() == 7) {
                bi = 0u
                bi_ptr += 1u
            } else {
                bi += 1u
            }
        }
        val bitsRead = ptr1 - this.position - bitOffset
        // The cursor also moves past the bitOffset bits, even when no bit is read.
        this.position = ptr1

        return bitsRead
    }
}
