/*
 * Wraps a scanned Halo V2 advertisement. The ManufacturerAdvertisement base receives the
 * manufacturer data, and this class supplies the byte layout through the accessor overrides.
 * productId splits the notification counter in two, and hasFlag reads the flag byte. Equality and
 * hashing combine the layout constants with the payload, name, tx power, discovery time, and the
 * decoded id, product id and lock model.
 */
package ble.auth

import android.util.SparseArray
import ble.advertisement.ManufacturerAdvertisement
import ble.notification.NotificationSource
import ble.scan.AdvertisementData
import codec.ByteUtils
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import notification.CounterSource
import app.notification.WithAccessCodeNotificationCounters
import java.util.Date

/**
 * Halo V2 advertisement decoded from the BLE manufacturer specific data.
 */
internal class HaloV2BleAdvertisement(
    private val advertisedName:   String,
    private val txPower:          Int,
    private val discoveryTimestamp: Date,
    manufacturerSpecificData:     SparseArray<ByteArray>,
) : ManufacturerAdvertisement(manufacturerSpecificData), AdvertisementData, NotificationSource,
    CounterSource {

    override val protocolVersion     = 0x0F.toByte()
    override val inValidLockModels   =
        listOf(LockModels.UNITE, LockModels.UNSUPPORTED, LockModels.PREMIS)
    /**
     * Layout indices; hasFlag indexes payload directly with flagIndex, and the same index values
     * are handed out through the accessor overrides below.
     */
    override val uniqueIdentifierRange = 0..8
    override val typeIndex           = 11
    val flagIndex                    = 14
    override val generalNotificationIndexRange = 15..16
    val notificationIndex            = 16
    override val companyIdRange      = 9..10

    // ManufacturerAdvertisement's names for the layout above: 15 data bytes follow the company id.
    override val unsupportedTypes get() = inValidLockModels
    override fun typeIndex() = typeIndex
    override fun idRange() = uniqueIdentifierRange
    override fun productIdRange() = companyIdRange
    override fun payloadLength(): Byte = 15

    /**
     * Lower 12 bits of the notification counter, and its upper 4 bits.
     */
    override val productId: WithAccessCodeNotificationCounters
        get() {
            // Example: counter 0xA123 gives 0xA123 and 0x0FFF = 0x123 = 291, and 0xA123 shr 12 =
            // 0xA = 10. A new object is built on every read.
            return WithAccessCodeNotificationCounters(
                (notificationCounter and 0x0FFF.toUShort()).toUInt(),
                (notificationCounter.toUInt() shr 12).toUByte().toUInt(),
            )
        }

    /**
     * Any nonzero byte counts as set; a payload shorter than 15 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun hasFlag(): Boolean =
        payload[flagIndex] != 0.toByte()

    override fun getTxPower(): Int {
        return txPower
    }

    /**
     * Shows only the payload bytes as hex, leaving out name, tx power and timestamp.
     */
    override fun toString(): String {
        return ByteUtils.toHexCsv(payload)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as HaloV2BleAdvertisement
        // The layout constants are the same in every instance, so these checks pass once classes
        // match; the deciding comparisons are payload content, name, tx power, timestamp, id,
        // productId and lockModel.
        if (protocolVersion != other.protocolVersion) return false
        if (inValidLockModels != other.inValidLockModels) return false
        if (uniqueIdentifierRange != other.uniqueIdentifierRange) return false
        if (typeIndex != other.typeIndex) return false
        if (flagIndex != other.flagIndex) return false
        if (generalNotificationIndexRange != other.generalNotificationIndexRange) return false
        if (notificationIndex != other.notificationIndex) return false
        if (companyIdRange != other.companyIdRange) return false
        if (!(payload contentEquals other.payload)) return false
        if (advertisedName != other.advertisedName) return false
        if (txPower != other.txPower) return false
        if (discoveryTimestamp != other.discoveryTimestamp) return false
        if (id != other.id) return false
        if (productId != other.productId) return false
        if (lockModel != other.lockModel) return false
        return true
    }

    // Every step is truncated to a byte
    override fun hashCode(): Int {
        // Starts from the Byte protocol version; each 31 * result promotes to Int before
        // truncation, e.g. 31 * 15 = 465 plus a zero hash becomes 465.toByte() = -47. Inputs are
        // exactly the fields equals compares.
        var result = protocolVersion
        result = (31 * result + inValidLockModels.hashCode()).toByte()
        result = (31 * result + uniqueIdentifierRange.hashCode()).toByte()
        result = (31 * result + typeIndex).toByte()
        result = (31 * result + flagIndex).toByte()
        result = (31 * result + generalNotificationIndexRange.hashCode()).toByte()
        result = (31 * result + notificationIndex).toByte()
        result = (31 * result + companyIdRange.hashCode()).toByte()
        result = (31 * result + payload.contentHashCode()).toByte()
        result = (31 * result + advertisedName.hashCode()).toByte()
        result = (31 * result + txPower).toByte()
        result = (31 * result + discoveryTimestamp.hashCode()).toByte()
        result = (31 * result + id.hashCode()).toByte()
        result = (31 * result + productId.hashCode()).toByte()
        result = (31 * result + lockModel.hashCode()).toByte()
        // toInt sign-extends, so every hash lies in -128..127, only 256 distinct values.
        return result.toInt()
    }
}
