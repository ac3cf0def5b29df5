/*
 * Works out which slots of a device's circular event log still need reading, using a per-device
 * global index kept in GlobalIndexStore. saveGlobalIndex stores the index taken from an event log,
 * and saveGeneralCounter stores the general counter from advertising data. readEventRange compares
 * an incoming general counter with the saved global index and returns zero, one or two
 * IndexRanges. commandLockCounterSynced checks advertising data against the same saved index. Both
 * read paths therefore depend on saveGlobalIndex having run earlier for that device.
 */
package unite.sync

import analytics.pairs.GlobalIndex
import analytics.pairs.IndexMath
import analytics.pairs.format
import analytics.pairs.wrap
import analytics.pairs.UnitHolder
import app.notification.AdvertisingData
import app.notification.BleAdvertisingData
import app.notification.LockIdentity as BleDevice
import app.jalnoto.UniteCounterAccessible
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import crypto.keys.ReadinessCheck
import eventlog.UniteEventLog
import syncing.GlobalIndexStore
import logging.Logger2
import u3.GeneralError
import ranges.IndexRange

class UniteIndexSync(
    private val store: GlobalIndexStore
) : IndexSource {

    /**
     * Log length; slot positions and the upper bound of each range are taken modulo or capped at
     * this value.
     */
    private val maxEventCount = LockModels.UNITE.maxEventCount

    override fun saveGlobalIndex(
        deviceId: String,
        events: List<Any>,
    ): Result<UnitHolder> {
        // Only the first element is inspected; an empty list or any other type fails without
        // touching the store.
        val uniteEvent: UniteEventLog = events.firstOrNull() as? UniteEventLog
            ?: return Result.failure(GeneralError.FACTORY.create("UniteEventLog not found"))


        Logger2.forest.verbose("$deviceId Save global index from event log, globalIndex: ${GlobalIndex.format(uniteEvent.index)}")
        store.setGlobalIndex(deviceId = deviceId, globalIndex = uniteEvent.index)

        return Result.success(UnitHolder.INSTANCE)
    }

    override fun readEventRange(
        deviceId: String,
        generalCounter: Int,
    ): Result<List<IndexRange>> {

        val savedIndex = store.getGlobalIndex(deviceId = deviceId)

        // A zero counter returns nothing even though the saved index was already fetched.
        if (generalCounter == 0) {
            Logger2.forest.verbose("Empty global index — skip")
            return Result.success(emptyList())
        }

        // Slot of the incoming counter, treated as unsigned. For example, with a length of 500,
        // counter 1203 gives 203.
        val gip = java.lang.Integer.remainderUnsigned(generalCounter, maxEventCount)


        // With no baseline the whole log is read from oldest to newest. For gip 203 and length 500
        // that is 204..500 and then 1..203.
        if (savedIndex == null) {
            Logger2.forest.verbose("No saved global index — full read: (${GlobalIndex.format(GlobalIndex.wrap(generalCounter + 1))}...${GlobalIndex.format(maxEventCount)}, 1...${GlobalIndex.format(generalCounter)})")
            return Result.success(
                listOf(
                    IndexRange(
                        fromIndex = GlobalIndex.wrap(gip + 1),
                        toIndex = maxEventCount
                    ),
                    IndexRange(
                        fromIndex = 1u,
                        toIndex = gip
                    )
                )
            )
        }

        val sip = IndexMath.slotIndex(savedIndex.toInt(), maxEventCount)
        // Plain signed subtraction of the raw counters, not of slots.
        val difference = generalCounter - savedIndex.toInt()

        Logger2.forest.verbose("GlobalIndex update received — SIP: ${GlobalIndex.format(sip)}, GIP: ${GlobalIndex.format(gip)}, Diff: $difference, Saved: $savedIndex, Incoming: ${GlobalIndex.format(generalCounter)}")

        if (difference == 0) {
            Logger2.forest.verbose("No new events to read")
            return Result.success(emptyList())
        }

        // A negative result is taken to mean the incoming counter is behind the saved one.
        val compareToSaveIndex = IndexMath.compareCircular(
            incomingIndex = generalCounter,
            savedIndex = savedIndex.toInt()
        )

        // The counter went backwards or moved by at least a whole log length: read the full log.
        val largeGap = difference >= maxEventCount
        val fullRequired = compareToSaveIndex < 0 || largeGap

        if (fullRequired) {
            Logger2.forest.verbose("Large gap or wrap-around — full read needed")
            return Result.success(
                listOf(
                    IndexRange(
                        fromIndex = GlobalIndex.wrap(gip + 1),
                        toIndex = maxEventCount
                    ),
                    IndexRange(
                        fromIndex = 1u,
                        toIndex = gip
                    )
                )
            )
        }

        // The unsigned comparison keeps the new events in one contiguous block. For sip 150 and
        // gip 203, this reads 151..203.
        if (java.lang.Integer.compareUnsigned(sip, gip) < 0) {
            val simpleRange = (sip + 1)
            Logger2.forest.verbose("Simple read range: ${GlobalIndex.format(GlobalIndex.wrap(simpleRange))}...${GlobalIndex.format(gip)}")

            return Result.success(
                listOf(
                    IndexRange(
                        fromIndex = GlobalIndex.wrap(simpleRange), toIndex = gip
                    )
                )
            )
        }

        // Otherwise the new events wrapped past the end of the log. For sip 450, gip 20 and length
        // 500, this reads 451..500 and then 1..20.
        val firstPart = (sip + 1)

        Logger2.forest.verbose("Wrapped range: (${GlobalIndex.format(GlobalIndex.wrap(firstPart))}...${GlobalIndex.format(maxEventCount)}, 1...${GlobalIndex.format(gip)})")
        return Result.success(
            listOf(
                IndexRange(
                    fromIndex = GlobalIndex.wrap(firstPart), toIndex = maxEventCount
                ), IndexRange(
                    fromIndex = 1u, toIndex = gip
                )
            )
        )
    }

    /**
     * The cast fails for advertising data that does not expose counters; in that case nothing is
     * stored.
     */
    override fun saveGeneralCounter(
        deviceId: String,
        advertiseData: AdvertisingData
    ): Result<UnitHolder> {

        val counterAdvertising = advertiseData as? UniteCounterAccessible
            ?: return Result.failure(GeneralError.FACTORY.create("CounterAccessible not found"))

        val counter = counterAdvertising.counters

        Logger2.forest.verbose("$deviceId Save general counter, generalCounter: ${GlobalIndex.format(counter.general)}")
        store.setGeneralCounter(deviceId = deviceId, counter = counter.general)

        return Result.success(UnitHolder.INSTANCE)
    }

    /**
     * Returns false when the advertised error code is non-zero, the device reports ready, or no
     * counters are available. Otherwise it returns true unless the saved global index equals the
     * advertised general counter.
     */
    override fun commandLockCounterSynced(
        device: BleDevice,
        advertiseData: AdvertisingData
    ): Result<Boolean> {

        // Data that is not BleAdvertisingData yields a null code and passes this check.
        val errorCode = (advertiseData as? BleAdvertisingData)?.errorCode
        if (errorCode != null && errorCode != 0) {
            return Result.success(false)
        }

        if (device is ReadinessCheck && device.isReady()) {
            return Result.success(false)
        }

        val counterAdvertising = advertiseData as? UniteCounterAccessible

        if (counterAdvertising == null) {
            return Result.success(false)
        }

        val counter = counterAdvertising.counters

        // True when no index is stored yet or the stored one differs from the advertised counter.
        val isSynced =
            store.getGlobalIndex(deviceId = device.id)?.equals(counter.general) ?: false


        return Result.success(!isSynced)
    }
}
