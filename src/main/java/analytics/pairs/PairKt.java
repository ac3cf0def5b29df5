package analytics.pairs;

import kotlin.Pair;

public abstract class PairKt {
  /**
   * Creates a pair of the two given values.
   */
  public static final Pair pair(Object key, Object value) {
    // Plain factory for kotlin.Pair; key and value are not checked.
    return new Pair(key, value);
  }
}
