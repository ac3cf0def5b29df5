/*
 * Reads an activation date from the byte window that the source's range names, decoding the slice
 * with ByteUtils.bytesToIntLE. A bounds check runs first, so a short array raises
 * INSUFFICIENT_DATA, while any failure while slicing or decoding raises DECODE_FAILED. Both errors
 * report the range start and the array length.
 */
package app.ble.decode;

import codec.ByteUtils;
import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import errors.InputErrorCodes;

public abstract class BleActivationDateDecoder {
    public static long decodeActivationDate(ActivationDateSource activationDateSource) {
        // The range is inclusive, so a range ending at index 3 needs at least 4 bytes (3 < 4).
        if (activationDateSource.getDataRange().getLast() < activationDateSource.getBytes().length) {
            try {
                return ByteUtils.bytesToIntLE(kotlin.collections.ArraysKt.sliceArray(activationDateSource.getBytes(), activationDateSource.getDataRange()));
            } catch (Throwable e) {
                // Any Throwable is caught here, not only exceptions, and its message is appended
                // to the new error text.
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleActivationDate.bleActivationDate: Failed to decode activation date. Found " + e.getMessage(), activationDateSource.getDataRange().getFirst(), null, activationDateSource.getBytes().length);
            }
        } else {
            throw ErrorFactory.createError(InputErrorCodes.INSUFFICIENT_DATA, "DecodedBleActivationDate.bleActivationDate: Insufficient data length for the data array", activationDateSource.getDataRange().getFirst(), null, activationDateSource.getBytes().length);
        }
    }
}
