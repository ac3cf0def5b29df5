/*
 * Exposes IV, nonce, salt and key byte arrays, plus a helper that joins the key and the salt into
 * one array.
 */
package crypto.keys;

import kotlin.collections.ArraysKt;

public interface KeyMaterial {
  byte[] getIv();

  byte[] getNonce();

  byte[] getSalt();

  byte[] getKey();

  public abstract static class Combiner {
    // Key bytes followed by the salt bytes.
    public static byte[] combine(KeyMaterial material) {
      return ArraysKt.plus(material.getKey(), material.getSalt());
    }
  }
}
