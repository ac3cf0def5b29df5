/*
 * Wraps a CmacKey as a MacPrimitive and refuses construction when Tink runs in FIPS mode, because
 * AES-CMAC is marked not FIPS-compatible.
 */
package crypto.cmac;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

import mac.CmacKey;
import mac.MacPrimitive;

import java.security.GeneralSecurityException;

public final class AesCmac implements MacPrimitive {
  private final CmacKey cipher;

  private static final TinkFipsUtil.AlgorithmFipsCompatibility fipsCompatibility =
      TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS;

  public AesCmac(CmacKey cipher) throws GeneralSecurityException {
    // The check runs before the key is stored, so no instance exists in FIPS mode.
    if (!fipsCompatibility.isCompatible()) {
      throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
    }
    this.cipher = cipher;
  }

}
