/*
 * Reads the hardware variant as two bytes from the frame's getRange30To31 window using
 * ByteUtils.bytesToShort, and returns it as an unsigned int. Both a short frame and a conversion
 * failure end in an ErrorFactory error that reports the window start and the frame length.
 */
package app.ble.decode;

import codec.ByteUtils;
import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import app.ble.lock.RawBleFrame;

public abstract class HardwareVariantDecoder {
    public static int decodeHardwareVariant(RawBleFrame rawBleFrame) {
        // Inclusive window: the frame must be longer than the window's last index, or no slicing
        // is tried.
        if (RawBleFrame.getRange30To31().getLast() < rawBleFrame.getRaw().length) {
            short hardwareVariant;
            try {
                hardwareVariant = ByteUtils.bytesToShort(kotlin.collections.ArraysKt.sliceArray(rawBleFrame.getRaw(), RawBleFrame.getRange30To31()));
            } catch (Throwable th) {
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleHardwareVariant.bleHardwareVariant: Failed to decode hardware variant. Found " + th.getMessage(), RawBleFrame.getRange30To31().getFirst(), null, rawBleFrame.getRaw().length);
            }
            // read as unsigned 16-bit value
            return hardwareVariant & 0xffff;
        }
        throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleHardwareVariant.bleHardwareVariant: Insufficient data length for the data array", RawBleFrame.getRange30To31().getFirst(), null, rawBleFrame.getRaw().length);
    }
}
