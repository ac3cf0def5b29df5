/*
 * Decodes the lock MCU firmware revision by slicing the frame's getRange16To19 window and passing
 * those bytes to HardwareRevisionParser.parseHardwareRevision, which yields a QuadVersionB. The
 * bounds check guards the slice, and any throwable from slicing or parsing is rewrapped with the
 * window start and frame length.
 */
package app.ble.decode;

import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import app.ble.lock.RawBleFrame;
import ble.version.HardwareRevisionParser;
import ble.version.QuadVersionB;

public abstract class LockMcuFirmwareRevisionDecoder {
    public static QuadVersionB decodeLockMcuFirmwareRevision(RawBleFrame rawBleFrame) {
        // Inclusive window: for a last index of 19, at least 20 bytes are needed.
        if (RawBleFrame.getRange16To19().getLast() < rawBleFrame.getRaw().length) {
            try {
                // The same parser serves the MCU firmware revision, with only the byte window
                // differing.
                return HardwareRevisionParser.parseHardwareRevision(kotlin.collections.ArraysKt.sliceArray(rawBleFrame.getRaw(), RawBleFrame.getRange16To19()));
            } catch (Throwable th) {
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleLockMcuFirmwareRevision.lockMcuFirmwareRevision: Failed to decode lock MCU firmware revision. Found " + th.getMessage(), RawBleFrame.getRange16To19().getFirst(), null, rawBleFrame.getRaw().length);
            }
        }
        throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleLockMcuFirmwareRevision.lockMcuFirmwareRevision: Insufficient data length for the data array", RawBleFrame.getRange16To19().getFirst(), null, rawBleFrame.getRaw().length);
    }
}
