/*
 * Computes a 16-bit CRC over a whole byte array with a lookup table. The register starts at
 * 0xFFFF, derived from the zero seed, and is inverted at the end. The two result bytes are
 * returned low byte first. The table is rebuilt on every call and nothing is shared between calls.
 */
package com.oblevex.justinmobile.obscured

import java.nio.ByteBuffer

// Table-driven CRC-16 with the reflected polynomial 0x8408; result is little-endian.
object Crc16 {
    private const val polynomial = 33800
    private const val seed = 0

    @JvmStatic
    fun crc16(buffer: ByteArray): ByteArray {
        // An empty buffer leaves the register at 0xFFFF, so the inverted result is [0, 0].
        val table = buildTable(polynomial)
        return computeChecksum(table, seed, buffer, 0, buffer.size)
    }

    private fun computeChecksum(table: IntArray, seed: Int, buffer: ByteArray, start: Int, end: Int): ByteArray {
        val crcInit = 65535 and seed.inv()
        var crc = crcInit
        for (byte in buffer) {
            // The sign-extended byte is masked back to 0..255 before indexing the table.
            val tableIndex = (byte.toInt() xor (crc and 255)) and 255
            crc = (table[tableIndex] and 65535) xor (((crc and 65535) ushr 8) and 65535)
        }
        val byteBuffer = ByteBuffer.allocate(2)
        val finalCrc = 65535 and (crc xor 65535)
        // The low byte is written first, so a CRC of 0x1234 comes out as [0x34, 0x12].
        byteBuffer.put((finalCrc and 255).toByte())
        byteBuffer.put(((finalCrc ushr 8) and 255).toByte())
        return byteBuffer.array()
    }

    private fun buildTable(polynomial: Int): IntArray {
        val table = IntArray(256)
        for (index in 0 until 256) {
            var crc = index
            for (i in 0 until 8) {
                // Each of the eight rounds shifts right and XORs in the polynomial whenever the
                // bit shifted out was 1.
                crc = if ((crc and 1) == 1) {
                    (crc and 65535).ushr(1) xor (polynomial and 65535)
                } else {
                    (crc and 65535).ushr(1)
                }
                crc = crc and 65535
            }
            table[index] = crc
        }
        return table
    }
}
