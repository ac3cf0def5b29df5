/*
 * Turns a four-byte hardware revision payload into a QuadVersionB, reading each byte as unsigned;
 * other lengths throw DataError.
 */
package ble.version

import u3.DataError

object HardwareRevisionParser {
    @JvmStatic
    fun parseHardwareRevision(data: ByteArray): QuadVersionB {
        if(data.size!=4){
            throw DataError.create(QuadVersionB::class.java.name, data)
        }
        return QuadVersionB(
            data[0].toUByte(),
            data[1].toUByte(),
            data[2].toUByte(),
            data[3].toUByte()
        )

    }
}
