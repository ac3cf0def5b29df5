/*
 * Reads a manufacture date from the source's range of bytes, decoding the slice with
 * ByteUtils.bytesToIntLE. An array too short for the range raises INSUFFICIENT_DATA before
 * slicing, and any failure while decoding raises DECODE_FAILED. Both report the range start and
 * the array length.
 */
package app.ble.decode;

import codec.ByteUtils;
import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import errors.InputErrorCodes;

public abstract class ManufactureDateDecoder {
    public static long decodeManufactureDate(ManufactureDateSource manufactureDateSource) {
        // The range is inclusive: a range ending at index 7 needs 8 or more bytes.
        if (manufactureDateSource.getRange().getLast() < manufactureDateSource.getBytes().length) {
            try {
                return ByteUtils.bytesToIntLE(kotlin.collections.ArraysKt.sliceArray(manufactureDateSource.getBytes(), manufactureDateSource.getRange()));
            } catch (Throwable e) {
                // The caught throwable's message is appended to the new error text.
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleManufactureDate.bleManufactureDate: Failed to decode manufacture date. Found " + e.getMessage(), manufactureDateSource.getRange().getFirst(), null, manufactureDateSource.getBytes().length);
            }
        } else {
            throw ErrorFactory.createError(InputErrorCodes.INSUFFICIENT_DATA, "DecodedBleManufactureDate.bleManufactureDate: Insufficient data length for the data array", manufactureDateSource.getRange().getFirst(), null, manufactureDateSource.getBytes().length);
        }
    }
}
