/*
 * Reads the hardware revision as two bytes from the frame's getRange28To29 window using
 * ByteUtils.bytesToShort, then widens the result without its sign. The bounds check comes before
 * slicing, so a short frame gives INSUFFICIENT_DATA, while a failure inside the slice or
 * conversion gives DECODE_FAILED.
 */
package app.ble.decode;

import codec.ByteUtils;
import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import errors.InputErrorCodes;
import app.ble.lock.RawBleFrame;

public abstract class HardwareRevisionDecoder {
    public static int decodeHardwareRevision(RawBleFrame rawBleFrame) {
        // Inclusive window: the frame needs more bytes than the window's last index.
        if (RawBleFrame.getRange28To29().getLast() < rawBleFrame.getRaw().length) {
            short hardwareRevision;
            try {
                hardwareRevision = ByteUtils.bytesToShort(kotlin.collections.ArraysKt.sliceArray(rawBleFrame.getRaw(), RawBleFrame.getRange28To29()));
            } catch (Throwable th) {
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleHardwareRevision.bleHardwareRevision: Failed to decode hardware revision. Found " + th.getMessage(), RawBleFrame.getRange28To29().getFirst(), null, rawBleFrame.getRaw().length);
            }
            // read as unsigned 16-bit value
            return hardwareRevision & 0xffff;
        }
        throw ErrorFactory.createError(InputErrorCodes.INSUFFICIENT_DATA, "DecodedBleHardwareRevision.bleHardwareRevision: Insufficient data length for the data array", RawBleFrame.getRange28To29().getFirst(), null, rawBleFrame.getRaw().length);
    }
}
