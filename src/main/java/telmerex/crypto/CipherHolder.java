/*
 * Final class holding a cipher reference and key bytes, both starting null.
 */
package telmerex.crypto;

import javax.crypto.Cipher;

public final class CipherHolder {
    private Cipher cipher = null;
    private byte[] keyBytes = null;
}
