/*
 * Decodes the auto deadbolt state from byte 0 of a lock status payload; an unknown code throws an
 * invalid-data error and an empty payload throws an out-of-bounds one.
 */
package app.ble.decode3

import app.error3.ErrorFactory
import app.error3.InvalidDataErrorType
import app.error3.OutOfBoundsErrorType
import ble.auth.BleLockStatus
import states.AutoDeadboltState

fun BleLockStatus.bleAutoDeadboltState(): AutoDeadboltState =
        this.raw.getOrNull(0)?.let { byteData ->
            AutoDeadboltState.entries.find { it.code == byteData.toUByte() }
                ?: throw ErrorFactory.createError(
                    InvalidDataErrorType,
                    "DecodedBleAutoDeadboltState.bleAutoDeadboltState: Invalid data for auto deadbolt state. Found ${byteData}, expected one of ${AutoDeadboltState.entries.joinToString { it.value.toString() }}",
                    0,
                )
        } ?: throw ErrorFactory.createError(
            OutOfBoundsErrorType,
            "DecodedBleAutoDeadboltState.bleAutoDeadboltState: Index out of bounds for the data array",
            0,
            dataSize = raw.size,
        )
