package tlv8

import logging.Logger2

/**
 * Utility class to convert from array of byte to List<Tlv8Record>
 * A quite simple parser.
 */
object Tlv8Parser {

    /**
     * Returns null when the bytes are not a whole sequence of records. Example: 01 02 AA BB 03 00
     * reads as (01, AA BB) and (03, empty), and only the first is returned.
     */
    fun parse(bytes: ByteArray): List<Tlv8Record>? {
        Logger2.verbose("blocklist parse byte ${bytes.toList()}")

        val blockList = recordsFromBytes(bytes)
        Logger2.verbose("blocklist parse records ${blockList?.toList()}")

        if (null == blockList) {
            Logger2.debug("Could not create TLV8 record")
            return null
        }

        // The last record is left out of the result
        return blockList.dropLast(1)
    }

    /**
     * Reads records back to back: a type byte, a length byte, then that many value bytes.
     */
    fun recordsFromBytes(bytes: ByteArray?): ArrayList<Tlv8Record>? {
        val records = ArrayList<Tlv8Record>()

        var i = 0
        while (i + 1 < bytes!!.size) {

            if (i < 0) {
                Logger2.debug("recordsFromBytesArray error index = $i")
                return null
            }

            val type = bytes[i++]
            // The length byte is unsigned (0..255)
            val length = bytes[i++].toInt() and 0xFF

            // A length that runs past the end of the input rejects the whole input.
            if (bytes.size < i + length) {
                Logger2.debug("${bytes.size} < ${i + length}")
                return null
            }

            val value = bytes.sliceArray(i until i + length)

            records.add(Tlv8Record(type, value))
            i += length
        }

        // A single leftover byte, too short for a header, also rejects the input.
        if (i < bytes.size) {
            Logger2.debug("$i < ${bytes.size}")
            return null
        }

        return records
    }
}
