/*
 * Decodes the secure mode from byte 3 of a lock status payload, so the payload needs at least four
 * bytes.
 */
package app.ble.decode3

import app.error3.ErrorFactory
import app.error3.InvalidDataErrorType
import app.error3.OutOfBoundsErrorType
import ble.auth.BleLockStatus
import states.SecureMode

fun BleLockStatus.bleSecureModeStatus(): SecureMode =
    this.raw.getOrNull(3)?.let { byteData ->
        SecureMode.entries.find { it.code == byteData.toUByte() }
            ?: throw ErrorFactory.createError(
                InvalidDataErrorType,
                "DecodedBleSecureMode.bleSecureModeStatus: Invalid data for secure mode status. Found ${byteData}, expected one of ${
                    SecureMode.entries.joinToString {
                        it.value.toString()
                    }
                }",
                3,
            )
    } ?: throw ErrorFactory.createError(
        OutOfBoundsErrorType,
        "DecodedBleSecureMode.bleSecureModeStatus: Index out of bounds for the data array",
        3,
        dataSize = raw.size,
    )
