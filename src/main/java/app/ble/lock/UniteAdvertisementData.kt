package app.ble.lock

import android.util.SparseArray
import ble.advertisement.ManufacturerAdvertisement
import ble.scan.AdvertisementData
import app.jalnoto.UniteCounterAccessible
import app.notification.WithAccessCodeNotificationCounters
import notification.CounterSource
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import java.util.Date

/**
 * The Unite lock's advertisement, decoded from the BLE manufacturer specific data. Its layout is
 * this project's own, as no file gives one: the Halo V2 layout (identifier bytes 0..8, company id
 * 9..10, model type at 11, flag at 14, notification counter 15..16), supported only when the advertised
 * model is the Unite. Its counter is the lock's general counter, which the Unite sync compares with the
 * saved event log index (all 16 bits: the Unite index outgrows the Halo's 12).
 */
class UniteAdvertisementData(
    private val deviceName: String,
    private val rssi: Int,
    private val timestamp: Date,
    manufacturerData: SparseArray<ByteArray>,
) : ManufacturerAdvertisement(manufacturerData), AdvertisementData, CounterSource, UniteCounterAccessible {

    override val protocolVersion = 0x0F.toByte()
    override val inValidLockModels = LockModels.values().filter { it != LockModels.UNITE }
    override val uniqueIdentifierRange = 0..8
    override val typeIndex = 11
    override val companyIdRange = 9..10
    private val flagIndex = 14
    override val generalNotificationIndexRange = 15..16

    override val productId get() = WithAccessCodeNotificationCounters(notificationCounter.toUInt(), 0u)
    override val counters get() = productId

    override val unsupportedTypes get() = inValidLockModels
    override fun typeIndex() = typeIndex
    override fun idRange() = uniqueIdentifierRange
    override fun productIdRange() = companyIdRange
    override fun payloadLength(): Byte = 15

    override fun hasFlag(): Boolean = payload[flagIndex] != 0.toByte()

    override fun getTxPower(): Int = rssi

    override fun toString(): String = "$deviceName $id seen $timestamp"
}
