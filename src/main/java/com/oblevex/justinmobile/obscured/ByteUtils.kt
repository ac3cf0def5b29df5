/*
 * Stateless byte-array helpers: hex rendering, big-endian packing of Int and Long into bytes and
 * back, bit shifts across byte boundaries, one-step rotation, element-wise AND and OR,
 * concatenation and stripping of leading zeros. Array results are new arrays, except that rotate
 * hands a one-byte input back as it is. Several methods return null instead of throwing when the
 * sizes or inputs do not fit.
 */
package com.oblevex.justinmobile.obscured

import java.nio.ByteBuffer

object ByteUtils {

    /**
     * Gives the fallback for any out-of-range index, which lets the shift loops read past both
     * ends as zero.
     */
    private fun byteAt(array: ByteArray, i: Int, fallback: Byte): Byte {
        return if (i < 0 || i >= array.size) fallback else array[i]
    }

    /**
     * Example: [1, 2, 3] becomes [2, 3, 1]; the array must not be empty, which rotate checks.
     */
    private fun rotateLeft(array: ByteArray): ByteArray {
        val size = array.size
        val result = ByteArray(size)
        val first = array[0]
        System.arraycopy(array, 1, result, 0, size - 1)
        result[size - 1] = first
        return result
    }

    /**
     * Example: [1, 2, 3] becomes [3, 1, 2].
     */
    private fun rotateRight(array: ByteArray): ByteArray {
        val size = array.size
        val result = ByteArray(size)
        val last = array[array.size - 1]
        System.arraycopy(array, 0, result, 1, size - 1)
        result[0] = last
        return result
    }

    fun toHex(b: Byte): String {
        // Masking with 0xff keeps negative bytes to two digits, so -1 gives "FF".
        return String.format("%02X", b.toInt() and 0xff)
    }

    fun toHexString(data: ByteArray): String {
        val sb = StringBuilder()
        for (b in data) {
            sb.append(toHex(b))
        }
        return sb.toString()
    }

    fun prependByte(value: Byte, second: ByteArray): ByteArray {
        val result = ByteArray(second.size + 1)
        System.arraycopy(second, 0, result, 1, second.size)
        result[0] = value
        return result
    }

    /**
     * ByteBuffer writes big-endian, so 1 gives [0, 0, 0, 1]; longToBytes does the same with eight
     * bytes.
     */
    fun intToBytes(num: Int): ByteArray {
        return ByteBuffer.allocate(4).putInt(num).array()
    }

    fun longToBytes(value: Long): ByteArray {
        val buffer = ByteBuffer.allocate(8)
        buffer.putLong(value)
        return buffer.array()
    }

    // Moves the bits towards the start of the array by shiftLen bits, zero-filling the end.
    fun shiftBitsRight(array: ByteArray?, shiftLen: Int): ByteArray {
        val size = array!!.size
        val result = ByteArray(size)
        // A non-zero multiple of 8 is handled as an 8-bit shift from one byte less: for shiftLen
        // 8, shiftBit is 8 and shiftByte 1, and the offset below becomes 0.
        val shiftBit = if (shiftLen % 8 == 0 && shiftLen != 0) 8 else shiftLen % 8
        val shiftByte = shiftLen / 8
        // mask keeps the low shiftBit bits taken from the next byte, and maskInv the high bits
        // from the current one; for shiftLen 4 these are 0x0F and 0xF0. For shiftLen 0, mask is 0
        // and each byte is copied.
        val mask = ((1 shl shiftBit) - 1).toByte()
        val maskInv = mask.toUByte().inv()
        for (i in 0 until shiftByte) {
            result[size - i - 1] = 0
        }
        val offset = if (shiftByte == 0 || shiftBit != 8) shiftByte else shiftByte - 1
        // Each result byte combines its source byte shifted up with the top bits of the following
        // byte, and byteAt supplies 0 past the end. Example: [0x12, 0x34] shifted by 4 gives
        // [0x23, 0x40], and shifted by 8 gives [0x34, 0x00].
        for (i in size - shiftByte - 1 downTo 0) {
            val index = i + offset
            val current = byteAt(array, index, 0)
            val next = byteAt(array, index + 1, 0)
            val high = (current.toUInt() shl shiftBit) and maskInv.toUInt()
            result[i] = (((next.toUInt() shr (8 - shiftBit)) and mask.toUInt()) or high).toByte()
        }
        return result
    }

    fun rotate(arr: ByteArray, direction: Side): ByteArray? {
        // An empty input gives null, not an empty array.
        if (arr.isEmpty()) {
            return null
        }
        if (arr.size == 1) {
            return arr
        }
        return if (direction == Side.LEFT) rotateLeft(arr) else rotateRight(arr)
    }

    fun bitwiseAnd(data: ByteArray, that: ByteArray): ByteArray? {
        // Arrays of different lengths give null; bitwiseOr follows the same rule.
        if (data.size != that.size) {
            return null
        }
        val size = data.size
        val result = ByteArray(size)
        for (i in 0 until size) {
            result[i] = (data[i].toInt() and that[i].toInt()).toByte()
        }
        return result
    }

    fun copyBytes(orig: ByteArray?): ByteArray? {
        return orig?.clone()
    }

    // Moves the bits towards the end of the array by shiftLen bits, zero-filling the start.
    fun shiftBits(data: ByteArray, shiftLen: Int): ByteArray {
        val size = data.size
        val result = ByteArray(size)
        // Splits shiftLen the same way as shiftBitsRight, with a non-zero multiple of 8 counted as
        // shiftBit 8 and one byte fewer.
        val shiftBit = if (shiftLen % 8 == 0 && shiftLen != 0) 8 else shiftLen % 8
        var shiftByte = shiftLen / 8
        val mask = ((1 shl (8 - shiftBit)) - 1).toByte()
        val maskInv = mask.toInt().inv().toByte()
        for (i in 0 until shiftByte) {
            result[i] = 0
        }
        val offset = if (shiftByte == 0 || shiftBit != 8) shiftByte else shiftByte - 1
        // shiftByte doubles as the write position, so the first shiftByte bytes stay zero. Each
        // byte takes its source byte shifted down plus the low bits of the byte before it.
        // Example: [0x12, 0x34] shifted by 4 gives [0x01, 0x23], and shifted by 8 gives [0x00,
        // 0x12].
        while (shiftByte < size) {
            val index = shiftByte - offset
            val previous = byteAt(data, index - 1, 0)
            result[shiftByte] = (((byteAt(data, index, 0).toInt() shr shiftBit) and mask.toInt()) or
                    ((previous.toInt() shl (8 - shiftBit)) and maskInv.toInt())).toByte()
            shiftByte++
        }
        return result
    }

    fun concat(array1: ByteArray?, array2: ByteArray?): ByteArray? {
        // A null side yields a copy of the other side, and two nulls give null.
        if (array1 == null) {
            return copyBytes(array2)
        }
        if (array2 == null) {
            return copyBytes(array1)
        }
        val result = array1.copyOf(array1.size + array2.size)
        System.arraycopy(array2, 0, result, array1.size, array2.size)
        return result
    }

    fun bytesToLong(byteArray: ByteArray): Long {
        var result = 0L
        for (b in byteArray) {
            // Bytes are read big-endian and unsigned, so [0x01, 0xFF] gives 511. An empty array
            // gives 0, and with more than eight bytes only the last eight remain.
            result = (result shl 8) + b.toUByte().toLong()
        }
        return result
    }

    fun bitwiseOr(data: ByteArray, that: ByteArray): ByteArray? {
        if (data.size != that.size) {
            return null
        }
        val size = data.size
        val result = ByteArray(size)
        for (i in 0 until size) {
            result[i] = (data[i].toInt() or that[i].toInt()).toByte()
        }
        return result
    }

    fun stripLeadingZeros(input: ByteArray): ByteArray {
        val size = input.size
        var index = -1
        for (i in 0 until size) {
            if (input[i].toInt() != 0) {
                index = i
                break
            }
        }
        // An input that is empty or all zero gives the single byte [0]; otherwise [0, 0, 5, 0]
        // becomes [5, 0].
        if (index == -1) {
            return byteArrayOf(0)
        }
        val length = input.size - index
        val result = ByteArray(length)
        System.arraycopy(input, index, result, 0, length)
        return result
    }
}
