// Stand-in for the justinmobile SDK's advertisement parser (part of its obscured core):
// a BLE scan record's data structures (length, type, data) by type, and the readings that
// the scanner takes from them: the TX power level, the 128-bit service UUID (sent least
// significant byte first, given back in UUID order) and the lock's manufacturer frame.
package com.oblevex.justinmobile.obscured

class AdvertisementRecord(val type: Int, val data: ByteArray) {

    override fun toString(): String = "$type:" + ByteUtils.toHexString(data)

    class Parser internal constructor() {
        fun parse(scanRecord: ByteArray): Map<Int, AdvertisementRecord> {
            val records = LinkedHashMap<Int, AdvertisementRecord>()
            var index = 0
            while (index < scanRecord.size) {
                val length = scanRecord[index].toInt() and 0xFF
                if (length == 0 || index + 1 + length > scanRecord.size) break
                val type = scanRecord[index + 1].toInt() and 0xFF
                records.putIfAbsent(type, AdvertisementRecord(type, scanRecord.copyOfRange(index + 2, index + 1 + length)))
                index += length + 1
            }
            return records
        }

        fun getTxPower(record: AdvertisementRecord): Int = record.data.firstOrNull()?.toInt() ?: 0

        fun getServiceUuidBytes(record: AdvertisementRecord): ByteArray = record.data.copyOfRange(0, minOf(16, record.data.size)).reversedArray()

        fun toResponseFrame(record: AdvertisementRecord): ResponseFrame? =
            if (record.data.size < 5) null else ResponseFrame(record.data)
    }

    companion object {
        @JvmStatic val parser: Parser = Parser()
    }
}
