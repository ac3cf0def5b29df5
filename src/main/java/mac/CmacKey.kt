package mac

import com.google.crypto.tink.prf.Prf
import com.google.crypto.tink.subtle.PrfAesCmac

/**
 * The AES-CMAC key that `crypto.cmac.AesCmac` computes with: Tink's AES-CMAC pseudo-random
 * function over the key bytes (16 or 32 bytes).
 */
class CmacKey(keyBytes: ByteArray) : Prf by PrfAesCmac(keyBytes)
