/*
 * Pulls the firmware bundle validation out of a raw frame by slicing the frame's shared
 * getRange12To15 window and passing those bytes to BundleValidationParser. The window is checked
 * against the frame length before slicing. A short frame gives INSUFFICIENT_DATA and a parser
 * failure gives DECODE_FAILED.
 */
package app.ble.decode;

import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import errors.InputErrorCodes;
import app.ble.lock.RawBleFrame;
import ble.version.BundleValidationParser;
import ble.version.BleFirmwareBundleValidation;

public abstract class FirmwareBundleValidationDecoder {
    public static BleFirmwareBundleValidation decodeFirmwareBundleValidation(RawBleFrame rawBleFrame) {
        // Inclusive bound: the frame must be at least one byte longer than the window's last
        // index.
        if (RawBleFrame.getRange12To15().getLast() < rawBleFrame.getRaw().length) {
            try {
                return BundleValidationParser.parseValidation(kotlin.collections.ArraysKt.sliceArray(rawBleFrame.getRaw(), RawBleFrame.getRange12To15()));
            } catch (Throwable th) {
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleFirmwareBundleValidation.bleFirmwareBundleValidation: Failed to decode firmware bundle validation. Found " + th.getMessage(), RawBleFrame.getRange12To15().getFirst(), null, rawBleFrame.getRaw().length);
            }
        }
        // Reached only when the window runs past the frame, because a successful parse returns
        // from inside the try.
        throw ErrorFactory.createError(InputErrorCodes.INSUFFICIENT_DATA, "DecodedBleFirmwareBundleValidation.bleFirmwareBundleValidation: Insufficient data length for the data array", RawBleFrame.getRange12To15().getFirst(), null, rawBleFrame.getRaw().length);
    }
}
