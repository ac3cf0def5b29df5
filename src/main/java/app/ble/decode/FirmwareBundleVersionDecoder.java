/*
 * Decodes the firmware bundle version from a raw frame by slicing its shared getRange8To11 window
 * and passing those bytes to FirmwareRevisionParser.parseVersion. A short frame is rejected with
 * INSUFFICIENT_DATA before slicing, and a parse failure is rewrapped as DECODE_FAILED at the
 * window start.
 */
package app.ble.decode;

import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import errors.InputErrorCodes;
import app.ble.lock.RawBleFrame;
import ble.version.FirmwareBundleVersion;
import ble.version.FirmwareRevisionParser;

public abstract class FirmwareBundleVersionDecoder {
    public static FirmwareBundleVersion decodeFirmwareBundleVersion(RawBleFrame rawBleFrame) {
        // For a window ending at index 11, a 12-byte frame passes and an 11-byte frame falls
        // through to the error below.
        if (RawBleFrame.getRange8To11().getLast() < rawBleFrame.getRaw().length) {
            try {
                return FirmwareRevisionParser.parseVersion(kotlin.collections.ArraysKt.sliceArray(rawBleFrame.getRaw(), RawBleFrame.getRange8To11()));
            } catch (Throwable th) {
                // Any Throwable is wrapped here, and its message is appended to the new error
                // text.
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleFirmwareBundleVersion.bleFirmwareBundleVersion: Failed to decode firmware bundle version. Found " + th.getMessage(), RawBleFrame.getRange8To11().getFirst(), null, rawBleFrame.getRaw().length);
            }
        }
        throw ErrorFactory.createError(InputErrorCodes.INSUFFICIENT_DATA, "DecodedBleFirmwareBundleVersion.bleFirmwareBundleVersion: Insufficient data length for the data array", RawBleFrame.getRange8To11().getFirst(), null, rawBleFrame.getRaw().length);
    }
}
