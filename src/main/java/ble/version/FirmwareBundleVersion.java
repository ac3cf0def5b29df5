package ble.version;

import analytics.pairs.HexByte;

/**
 * Five raw bytes and no interface. Equality needs all five to match, hardwareVariant included.
 */
public final class FirmwareBundleVersion {
  public final byte major;
  public final byte minor;
  public final byte sprint;
  public final byte hardwareVariant;
  public final byte build;

  public FirmwareBundleVersion(byte major, byte minor, byte sprint, byte hardwareVariant, byte build) {
    this.major = major;
    this.minor = minor;
    this.sprint = sprint;
    this.hardwareVariant = hardwareVariant;
    this.build = build;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof FirmwareBundleVersion)) {
      return false;
    } else {
      FirmwareBundleVersion other = (FirmwareBundleVersion)o;
      if (this.major != other.major) {
        return false;
      } else if (this.minor != other.minor) {
        return false;
      } else if (this.sprint != other.sprint) {
        return false;
      } else if (this.hardwareVariant != other.hardwareVariant) {
        return false;
      } else {
        return this.build == other.build;
      }
    }
  }

  @Override
  public final int hashCode() {
    int result = HexByte.hash(this.major);
    int next = HexByte.hash(this.minor);
    // The first steps give (major*31+minor)*31+sprint over the field hashes.
    result = (next + result * 31) * 31 + HexByte.hash(this.sprint);
    next = HexByte.hash(this.hardwareVariant);
    // This folds in hardwareVariant. The return then adds build, completing a base-31 polynomial
    // in field order.
    next += result * 31;
    int buildHash = HexByte.hash(this.build);
    // Reordering these steps changes hash values, though equality stays the same.
    return buildHash + next * 31;
  }

  @Override
  public final String toString() {
    StringBuilder start = new StringBuilder().append("BleFirmwareBundleVersion(major=");
    byte value = this.major;
    StringBuilder builder = start.append(HexByte.text(value)).append(", minor=");
    value = this.minor;
    builder = builder.append(HexByte.text(value)).append(", sprint=");
    value = this.sprint;
    builder = builder.append(HexByte.text(value)).append(", hardwareVariant=");
    value = this.hardwareVariant;
    builder = builder.append(HexByte.text(value)).append(", build=");
    value = this.build;
    return builder.append(HexByte.text(value)).append(')').toString();
  }
}
