package app.ble.decode;

import analytics.pairs.l_2;
import ble.version.QuadVersionC;
import xm.g_2;

public abstract class ProvisioningRangeDecoder {
    /**
     * Delegates unchanged to decodeRangeStrict.
     */
    public static final QuadVersionC decodeRange(byte[] bArr, g_2 intRange) {
        return decodeRangeStrict(bArr, intRange);
    }

    public static final QuadVersionC decodeRangeStrict(byte[] bArr, g_2 intRange) {
        // Rejects a range whose f() value reaches the array length, before any byte is read.
        if (intRange.f() >= bArr.length) {
            throw new IllegalArgumentException(("Invalid range: " + intRange + " for byte array of size: " + bArr.length).toString());
        }
        if (kotlin.collections.m_2.i0(intRange) == 4) {
            // The four bytes from e() onward, each converted by l_2.c, become the four version
            // components.
            return new QuadVersionC(l_2.c(bArr[intRange.e()]), l_2.c(bArr[intRange.e() + 1]), l_2.c(bArr[intRange.e() + 2]), l_2.c(bArr[intRange.e() + 3]));
        }
        throw new IllegalArgumentException(("Range must contain exactly 4 elements for provisioning info. Got: " + kotlin.collections.m_2.i0(intRange)).toString());
    }
}
