/*
 * Reads the one lock-handing byte from a BLE lock payload and maps it to a LockHanding entry. It
 * throws an out-of-bounds error when the payload has fewer than 14 bytes, and an invalid-data
 * error when no entry matches.
 */
package app.ble.decode2

import app.error3.DataErrorKind
import app.error3.ErrorFactory
import app.error3.ErrorKind
import lock.LockHanding

data object BleLockHandingDecoder {
    fun decodeLockHanding(payload: BleLockPayload): LockHanding {
        // The lock handing value is stored at byte offset 13.
        val data = payload.data.getOrNull(13)
            ?: throw ErrorFactory.createError(
                ErrorKind.OUT_OF_BOUNDS, "DecodeBleLockHanding.lockHanding: Index out of bounds for the data array", 13, dataSize = payload.data.size
            )

        // The first entry whose value equals the raw byte is returned.
        return LockHanding.entries.find { it.value == data }
            ?: throw ErrorFactory.createError(
                DataErrorKind.INVALID,
                "DecodeBleLockHanding.lockHanding: Invalid data for lock handing. Found ${data}, expected one of ${LockHanding.entries.joinToString { it.label.toString() }}",
                13
            )
    }
}
