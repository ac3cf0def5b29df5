package app.ble.decode;

import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import errors.InputErrorCodes;
import support.ResultMarker;

public abstract class SkuDecoder {
    /**
     * Decodes the SKU window as text using charset dp.a_2.b. Short input gives INSUFFICIENT_DATA,
     * and any other failure gives DECODE_FAILED.
     */
    public static String decodeSku(SkuSource skuSource) {
        if (skuSource.getSkuRange().f() < skuSource.getBytes().length) {
            try {
                byte[] bArr = kotlin.collections.f_2.d1(skuSource.getBytes(), skuSource.getSkuRange());
                return new String(bArr, dp.a_2.b);
            } catch (Throwable e) {
                int marker = ResultMarker.value;
                throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleSku.bleSku: Failed to decode SKU. Found " + e.getMessage(), skuSource.getSkuRange().e(), null, skuSource.getBytes().length, 40);
            }
        } else {
            int marker = ResultMarker.value;
            throw ErrorFactory.createError(InputErrorCodes.INSUFFICIENT_DATA, "DecodedBleSku.bleSku: Insufficient data length for the data array", skuSource.getSkuRange().e(), null, skuSource.getBytes().length, 40);
        }
    }
}
