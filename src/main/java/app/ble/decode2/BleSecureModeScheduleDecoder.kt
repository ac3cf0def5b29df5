/*
 * Decodes the secure-mode schedule parts of a FrameLayout2 frame: the payload bytes as a copied
 * array, and a schedule type byte mapped to a SecureModeScheduleType entry. Each method reads the
 * frame on its own, and each turns a bad index into an OUT_OF_BOUNDS error.
 */
package app.ble.decode2

import app.ble.lock.FrameLayout2
import app.error3.DataErrorKind
import app.error3.ErrorFactory
import app.error3.ErrorKind
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting.SecureModeScheduleType

data object BleSecureModeScheduleDecoder {
    /**
     * copyOfRange excludes its end index, so last + 1 keeps the final payload byte; for example, a
     * payloadRange of 4..9 copies 6 bytes.
     */
    fun extractScheduleData(frame: FrameLayout2): ByteArray = runCatching {
        frame.raw.copyOfRange(frame.payloadRange.first, frame.payloadRange.last + 1)
    }.getOrElse {
        // A range that runs past raw or is inverted is rethrown with the exclusive end index.
        throw ErrorFactory.createError(
            ErrorKind.OUT_OF_BOUNDS,
            "DecodeBleSecureModeSchedule.secureModeScheduleData: Index out of bounds for the data array, expected range ${frame.payloadRange.first}..${frame.payloadRange.last} but found ${it.message}",
            frame.payloadRange.last + 1,
            dataSize = frame.raw.size
        )
    }

    fun decodeScheduleType(frame: FrameLayout2): SecureModeScheduleType {
        // The type byte is read at the index equal to bodyLength.
        val data =
            frame.raw.getOrNull(frame.bodyLength) ?: throw ErrorFactory.createError(
                ErrorKind.OUT_OF_BOUNDS,
                "DecodeBleSecureModeSchedule.secureModeScheduleType: Index out of bounds for the data array",
                frame.bodyLength,
                dataSize = frame.raw.size

            )

        // Byte.toUInt() sign-extends, so a byte of -1 compares as 4294967295, not 255.
        return SecureModeScheduleType.entries.find { it.value == data.toUInt() } ?: throw ErrorFactory.createError(
            DataErrorKind.INVALID,
            "DecodeBleSecureModeSchedule.secureModeScheduleType: Invalid data for secure mode schedule type. Found ${data}, expected one of ${SecureModeScheduleType.entries.joinToString { it.value.toString() }}",
            frame.bodyLength
        )
    }
}
