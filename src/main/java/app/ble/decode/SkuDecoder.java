/*
 * Turns a byte window of an SkuSource into a String, after checking that the window's last index
 * fits inside the array.
 */
package app.ble.decode;

import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import errors.InputErrorCodes;

public abstract class SkuDecoder {
    /**
     * Decodes the SKU window as text using charset kotlin.text.Charsets.UTF_8. Short input gives INSUFFICIENT_DATA,
     * and any other failure gives DECODE_FAILED.
     */
    public static String decodeSku(SkuSource skuSource) {
        // For a window ending at index 9, a 10-byte array passes and a 9-byte array is rejected
        // before slicing.
        if (skuSource.getSkuRange().getLast() < skuSource.getBytes().length) {
            try {
                byte[] skuBytes = kotlin.collections.ArraysKt.sliceArray(skuSource.getBytes(), skuSource.getSkuRange());
                // The String constructor replaces malformed UTF-8 bytes instead of throwing, so
                // bad content still returns a string.
                return new String(skuBytes, kotlin.text.Charsets.UTF_8);
            } catch (Throwable e) {
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleSku.bleSku: Failed to decode SKU. Found " + e.getMessage(), skuSource.getSkuRange().getFirst(), null, skuSource.getBytes().length);
            }
        } else {
            throw ErrorFactory.createError(InputErrorCodes.INSUFFICIENT_DATA, "DecodedBleSku.bleSku: Insufficient data length for the data array", skuSource.getSkuRange().getFirst(), null, skuSource.getBytes().length);
        }
    }
}
