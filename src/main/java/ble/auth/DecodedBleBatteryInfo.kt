/*
 * Turns a raw lock-state payload into a SystemState. The class wraps the bytes and is itself the
 * source handed to the shared state decoders. getToBatteryState maps each decoder's model value
 * onto the shared SystemState enums, and reads the battery percentage straight from the array.
 * Values with no mapping raise UnexpectedValueException rather than falling back to a default.
 */
package ble.auth

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.AutoDeadboltState
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.BatteryAlarm
import errors.IndexOutOfBounds
import errors.createError
import exceptions.UnexpectedValueException
import lockstate.AutoDeadboltStateModel
import lockstate.BatteryAlarmValue
import lockstate.JamStatusValue
import lockstate.SecureModeValue
import model.SystemState
import systemstate.ImmutableV2BleSystemState
import app.ble.decode3.AutoDeadboltStateDecoder
import app.ble.decode3.BatteryAlarmDecoder
import statedecode.BatterySource
import app.ble.decode3.JamStatusDecoder
import statedecode.RawBatterySource
import app.ble.decode3.SecureModeDecoder

/**
 * Serves as both RawBatterySource and BatterySource, so each decoder reads the same array through
 * getBytes.
 */
internal data class DecodedBleBatteryInfo(private val raw: ByteArray) : RawBatterySource, BatterySource {
    override fun getBytes(): ByteArray = raw

    /**
     * Arguments are evaluated in the order written, so a decoder that throws stops the remaining
     * fields from being read. batteryPercentage is the raw signed byte at index 12, passed on
     * unconverted. An array of 12 bytes or fewer throws IndexOutOfBounds, reporting index 12 and
     * the actual size.
     */
    override fun getToBatteryState(): SystemState =
        ImmutableV2BleSystemState(
            autoDeadboldState = when(AutoDeadboltStateDecoder.decodeAutoDeadboltState(this)){
                AutoDeadboltStateModel.LOCKED -> AutoDeadboltState.LOCKED
                AutoDeadboltStateModel.UNLOCKED -> AutoDeadboltState.UNLOCKED
                AutoDeadboltStateModel.LOCKING -> AutoDeadboltState.LOCKING
                AutoDeadboltStateModel.UNLOCKING -> AutoDeadboltState.UNLOCKING
                AutoDeadboltStateModel.UNKNOWN -> AutoDeadboltState.UNKNOWN
                // A decoder error is not raised here; it is reported as UNKNOWN, the same as an
                // unknown state.
                AutoDeadboltStateModel.ERROR -> AutoDeadboltState.UNKNOWN
            },
            jammed = when(val value = JamStatusDecoder.decodeJamStatus(this)){
                // Any jam value other than these two throws instead of guessing a jammed state.
                JamStatusValue.NOT_JAMMED -> false
                JamStatusValue.JAMMED -> true
                else -> throw UnexpectedValueException.create(JamStatusValue::class.java.name, value.value)
            },
            locked = when(val value = SecureModeDecoder.decodeSecureMode(this)){
                // Only LOCKED yields true; ERROR throws, and every other secure-mode value counts
                // as unlocked.
                SecureModeValue.LOCKED -> true
                SecureModeValue.ERROR -> throw UnexpectedValueException.create(SecureModeValue::class.java.name, value.value)
                else -> false
            },
            batteryPercentage = getBytes().getOrNull(12) ?: throw IndexOutOfBounds.createError(
                "DecodedBleBatteryInfo.bleBatteryPercentage: Index out of bounds for the data array",
                12,
                dataSize = getBytes().size
            ),
            batteryAlarm = when(val value = BatteryAlarmDecoder.decodeBatteryAlarm(this)){
                // The four known alarm levels map one to one; any other value throws.
                BatteryAlarmValue.NONE -> BatteryAlarm.NONE
                BatteryAlarmValue.LOW -> BatteryAlarm.LOW
                BatteryAlarmValue.VERY_LOW -> BatteryAlarm.VERY_LOW
                BatteryAlarmValue.TOO_LOW -> BatteryAlarm.TOO_LOW
                else -> throw UnexpectedValueException.create(BatteryAlarmValue::class.java.name, value.value)
            }
        )
}
