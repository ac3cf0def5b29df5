package ble.version;

import analytics.pairs.HexByte;
import kotlin.collections.CollectionsKt;

/**
 * Four raw bytes compared position by position. Equals and hashCode both use all four, so they
 * stay consistent.
 */
public final class QuadVersionC implements BleVersion {
  public final byte first;
  public final byte second;
  public final byte third;
  public final byte fourth;

  public QuadVersionC(byte first, byte second, byte third, byte fourth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof QuadVersionC)) {
      return false;
    } else if (this.first != ((QuadVersionC)o).first) {
      return false;
    } else if (this.second != ((QuadVersionC)o).second) {
      return false;
    } else if (this.third != ((QuadVersionC)o).third) {
      return false;
    } else {
      return this.fourth == ((QuadVersionC)o).fourth;
    }
  }

  @Override
  public final int hashCode() {
    int firstHash = HexByte.hash(this.first);
    // With field hashes a, b, c, d this is ((a*31+b)*31+c)*31+d, wrapping on int overflow.
    return ((firstHash * 31 + HexByte.hash(this.second)) * 31 + HexByte.hash(this.third)) * 31 + HexByte.hash(this.fourth);
  }

  @Override
  public final String toString() {
    // Bytes are passed in field order, first to fourth.
    return HexFormatKt.joinHex(this, CollectionsKt.listOf(new HexByte[]{HexByte.of(this.first), HexByte.of(this.second), HexByte.of(this.third), HexByte.of(this.fourth)}));
  }
}
