package unite

import analytics.pairs.GlobalIndex
import app.ble.decode3.DecodedBleInfo
import app.ble.decode3.bleNfcManualDeadboltState
import app.error3.ErrorFactory
import app.error3.OutOfBoundsErrorType
import app.jalnoto.UniteState
import codec.bytesToIntLE
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.BatteryAlarm
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.NFCManualDeadboltState
import systemstate.PercentageValue

/**
 * The status frame of a Unite lock, which is the lock's system state that the synchronizer reads.
 * Byte 0 is the deadbolt state and how it was last moved; the rest is this project's own layout,
 * which the lock stand-in follows: byte 1 the battery percentage, byte 2 the battery alarm
 * (`states.BatteryAlarm`'s codes), bytes 3..6 the event log's global index (little-endian).
 */
class UniteBleLockStatus(override val raw: ByteArray) : DecodedBleInfo, UniteState {
    override val nfcManualDeadboltState: NFCManualDeadboltState get() = bleNfcManualDeadboltState().value

    override val batteryPercentage: PercentageValue get() = field(1..1)[0].toUByte()

    override val batteryAlarm: BatteryAlarm
        get() = field(2..2)[0].let { code -> states.BatteryAlarm.entries.find { it.code == code }?.value ?: BatteryAlarm.UNKNOWN }

    override val eventLogGlobalIndex: GlobalIndex get() = bytesToIntLE(field(3..6)).toUInt()

    private fun field(range: IntRange): ByteArray =
        if (range.last < raw.size) raw.sliceArray(range)
        else throw ErrorFactory.createError(OutOfBoundsErrorType, "UniteBleLockStatus: Index out of bounds for the data array", range.last, dataSize = raw.size)
}
