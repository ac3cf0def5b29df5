/*
 * Decodes the MCU firmware revision by slicing the frame's getRange20To23 window and passing those
 * bytes to HardwareRevisionParser.parseHardwareRevision, which returns a QuadVersionB. A short
 * frame yields INSUFFICIENT_DATA before any slicing, and a parse exception yields DECODE_FAILED at
 * the window start.
 */
package app.ble.decode;

import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import errors.InputErrorCodes;
import app.ble.lock.RawBleFrame;
import ble.version.HardwareRevisionParser;
import ble.version.QuadVersionB;

public abstract class McuFirmwareRevisionDecoder {
    public static QuadVersionB decodeMcuFirmwareRevision(RawBleFrame rawBleFrame) {
        // Inclusive window: a frame exactly as long as the last index fails this test.
        if (RawBleFrame.getRange20To23().getLast() < rawBleFrame.getRaw().length) {
            try {
                return HardwareRevisionParser.parseHardwareRevision(kotlin.collections.ArraysKt.sliceArray(rawBleFrame.getRaw(), RawBleFrame.getRange20To23()));
            } catch (Exception e) {
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleMcuFirmwareRevision.bleMcuFirmwareRevision: Failed to decode MCU firmware revision. Found " + e.getMessage(), RawBleFrame.getRange20To23().getFirst(), null, rawBleFrame.getRaw().length);
            }
        }
        throw ErrorFactory.createError(InputErrorCodes.INSUFFICIENT_DATA, "DecodedBleMcuFirmwareRevision.bleMcuFirmwareRevision: Insufficient data length for the data array", RawBleFrame.getRange20To23().getFirst(), null, rawBleFrame.getRaw().length);
    }
}
