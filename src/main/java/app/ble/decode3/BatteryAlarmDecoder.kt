/*
 * Decodes the battery alarm from byte 13 of a lock status payload, so the payload needs at least
 * 14 bytes.
 */
package app.ble.decode3

import app.error3.ErrorFactory
import app.error3.InvalidDataErrorType
import app.error3.OutOfBoundsErrorType
import ble.auth.BleLockStatus as DecodedBleBatteryInfo
import states.BatteryAlarm

fun DecodedBleBatteryInfo.bleBatteryAlarm(): BatteryAlarm =
        this.raw.getOrNull(13)?.let { byteData ->
            BatteryAlarm.entries.find { it.code == byteData }
                ?: throw ErrorFactory.createError(
                    InvalidDataErrorType,
                    "DecodedBleBatteryInfo.bleBatteryAlarm: Invalid data for battery alarm. Found ${byteData}, expected one of ${BatteryAlarm.entries.joinToString { it.value.toString() }}",
                    13,
                )
        } ?: throw ErrorFactory.createError(
            OutOfBoundsErrorType,
            "DecodedBleBatteryInfo.bleBatteryAlarm: Index out of bounds for the data array",
            13,
            dataSize = raw.size,
        )
