/*
 * Extracts provisioning info as a QuadVersionC from a V2 system-info payload, handing the byte
 * work to ProvisioningRangeDecoder.decodeRange. The payload length alone decides whether any bytes
 * are read, and there is no separate bounds check here.
 */
package app.ble.decode;

import ble.auth.DecodedV2BleSystemInfo;
import errors.DecodeErrorCodes;
import app.error3.ErrorFactory;
import ble.version.QuadVersionC;
import kotlin.ranges.IntRange;

public abstract class ProvisioningInfoDecoder {
    /**
     * Only 44- and 48-byte payloads carry provisioning info, read from the IntRange(40, 43) window. Any
     * other length returns null.
     */
    public static QuadVersionC decodeProvisioningInfo(DecodedV2BleSystemInfo decodedV2BleSystemInfo) {
        QuadVersionC quadVersionCDecodeRange;
        // The whole branch sits in the try, so any Throwable, including one from decodeRange, is
        // rethrown as DECODE_FAILED carrying the payload length.
        try {
            int length = decodedV2BleSystemInfo.getRaw().length;
            if (length != 44) {
                if (length == 48) {
                    quadVersionCDecodeRange = ProvisioningRangeDecoder.decodeRange(decodedV2BleSystemInfo.getRaw(), new IntRange(40, 43));
                } else {
                    // Null is a normal result here, not an error, so callers must handle it.
                    quadVersionCDecodeRange = null;
                }
            } else {
                // Both accepted lengths read the same window, so a 44-byte payload ends exactly at
                // index 43.
                quadVersionCDecodeRange = ProvisioningRangeDecoder.decodeRange(decodedV2BleSystemInfo.getRaw(), new IntRange(40, 43));
            }
            return quadVersionCDecodeRange;
        } catch (Throwable e) {
            throw ErrorFactory.createError(DecodeErrorCodes.DECODE_FAILED, "DecodedBleProvisioningInfo.bleProvisioningInfo: Failed to decode provisioning info. Found " + e.getMessage(), 24, null, decodedV2BleSystemInfo.getRaw().length);
        }
    }
}
