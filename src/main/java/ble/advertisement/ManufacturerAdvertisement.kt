/*
 * Builds a fixed-length byte payload from a single manufacturer-specific advertising entry, then
 * reads a lock type, a hex id and a product id out of it at offsets that subclasses supply. The
 * payload is computed lazily on first access, so each derived value calls the subclass offsets
 * against the same array. A payload that fails any check becomes an empty array, which isSupported
 * rejects by its length test.
 */
package ble.advertisement

import android.util.SparseArray
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import app.notification.AdvertisingData
import device.LockShareAdvertisement
import codec.ByteUtils

abstract class ManufacturerAdvertisement(manufacturerSpecificData: SparseArray<ByteArray>) : AdvertisingData,
    LockShareAdvertisement {

    val payload: ByteArray by lazy { buildPayload(manufacturerSpecificData) }

    override fun lockSpec(): LockSpec = LockSpec.FINDER.fromCode(payload[typeIndex()])

    final override val id: String
        get() = ByteUtils.toHexString(payload.sliceArray(idRange()))

    abstract val unsupportedTypes: List<LockSpec>

    abstract fun typeIndex(): Int

    fun bytes() = payload

    abstract fun idRange(): IntRange

    abstract fun payloadLength(): Byte

    private fun buildPayload(input: SparseArray<ByteArray>): ByteArray {
        var returnBytes: ByteArray? = null
        if (input.size() == 1) {
            val value = input.valueAt(0)
            // The entry must be exactly payloadLength bytes long, and the sparse array must hold
            // exactly one entry.
            if (value.size.toByte() == payloadLength()) {
                val manufacturerId = input.keyAt(0)
                // Two extra bytes hold the manufacturer id in little-endian order, so subclass
                // index ranges count from the start of this prefixed array; for id 0x1234 the
                // array starts 0x34, 0x12.
                returnBytes = ByteArray(payloadLength() + 2)
                returnBytes[0] = (manufacturerId and 0xFF).toByte()
                returnBytes[1] = (manufacturerId and 0xFF00 shr 8).toByte()
                for (byteIndex in value.indices) {
                    returnBytes[2 + byteIndex] = value[byteIndex]
                }
                // Keep the payload only when it carries the expected product id
                if (ByteUtils.unsignedShortLE(returnBytes[productIdRange().first], returnBytes[productIdRange().last]).toUShort() != 854.toUShort()) {
                    returnBytes = null
                }
            }
        }
        // An empty array stands for any rejected input: a wrong entry count, a wrong length or a
        // wrong product id.
        return returnBytes ?: ByteArray(0)
    }

    abstract fun productIdRange(): IntRange

    /**
     * Return true when the payload is complete, carries the expected product id
     * and its lock type is not among the unsupported types.
     */
    fun isSupported() =
        payload.size >= payloadLength() &&
            (ByteUtils.bytesToShort(payload.sliceArray(productIdRange())).toInt() and 0xFFFF) == 854 &&
            !unsupportedTypes.contains(lockSpec())
}
