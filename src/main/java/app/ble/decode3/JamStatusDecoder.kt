/*
 * Decodes the jam status from byte 1 of a lock status payload, throwing an invalid-data error for
 * a code that matches no entry.
 */
package app.ble.decode3

import app.error3.ErrorFactory
import app.error3.InvalidDataErrorType
import app.error3.OutOfBoundsErrorType
import ble.auth.BleLockStatus
import states.JamStatus

fun BleLockStatus.bleJamStatus(): JamStatus =
    this.raw.getOrNull(1)?.let { byteData ->
        JamStatus.entries.find { it.code == byteData.toUByte() }
            ?: throw ErrorFactory.createError(
                InvalidDataErrorType,
                "DecodedBleJamStatus.bleJamStatus: Invalid data for jam status. Found ${byteData}, expected one of ${JamStatus.entries.joinToString { it.value.toString() }}",
                1,
            )
    } ?: throw ErrorFactory.createError(
        OutOfBoundsErrorType,
        "DecodedBleJamStatus.bleJamStatus: Index out of bounds for the data array",
        1,
        dataSize = raw.size,
    )
