package ble.version;

import analytics.pairs.HexByte;
import kotlin.collections.CollectionsKt;

/**
 * Two raw bytes. Two versions are equal only when both positions match.
 */
public final class BytePairVersion implements BleVersion {
  public final byte first;
  public final byte second;

  public BytePairVersion(byte first, byte second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof BytePairVersion)) {
      return false;
    } else if (this.first != ((BytePairVersion)o).first) {
      return false;
    } else {
      return this.second == ((BytePairVersion)o).second;
    }
  }

  @Override
  public final int hashCode() {
    // With field hashes a and b this is a*31+b, so (a, b) and (b, a) usually differ.
    return HexByte.hash(this.first) * 31 + HexByte.hash(this.second);
  }

  @Override
  public final String toString() {
    return HexFormatKt.joinHex(this, CollectionsKt.listOf(new HexByte[]{HexByte.of(this.first), HexByte.of(this.second)}));
  }
}
