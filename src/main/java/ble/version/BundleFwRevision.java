/*
 * Holds four byte fields as an immutable BleVersion value. Equality compares all four fields, the
 * hash combines their HexByte hashes, and the text form prints each field through HexByte.text.
 */
package ble.version;

import analytics.pairs.HexByte;

public final class BundleFwRevision implements BleVersion {
  public final byte major;
  public final byte minor;
  public final byte build;
  public final byte format;

  public BundleFwRevision(byte major, byte minor, byte build, byte format) {
    this.major = major;
    this.minor = minor;
    this.build = build;
    this.format = format;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof BundleFwRevision)) {
      return false;
    } else {
      BundleFwRevision other = (BundleFwRevision)o;
      if (this.major != other.major) {
        return false;
      } else if (this.minor != other.minor) {
        return false;
      } else if (this.build != other.build) {
        return false;
      } else {
        return this.format == other.format;
      }
    }
  }

  @Override
  public final int hashCode() {
    int majorHash = HexByte.hash(this.major);
    int minorHash = HexByte.hash(this.minor);
    int buildHash = HexByte.hash(this.build);
    // Works out to ((major*31 + minor)*31 + build)*31 + format over the HexByte hashes, so
    // swapping two fields' values usually changes the result; int overflow simply wraps.
    return (buildHash + (minorHash + majorHash * 31) * 31) * 31 + HexByte.hash(this.format);
  }

  @Override
  public final String toString() {
    StringBuilder builder = (new StringBuilder("BleBundleFwRevision(major=")).append(HexByte.text(this.major)).append(", minor=").append(HexByte.text(this.minor)).append(", build=").append(HexByte.text(this.build)).append(", format=");
    // The byte widens to int here and is cast back to byte below, so the value given to
    // HexByte.text is the same format byte.
    int formatValue = this.format;
    return builder.append(HexByte.text((byte)formatValue)).append(')').toString();
  }
}
