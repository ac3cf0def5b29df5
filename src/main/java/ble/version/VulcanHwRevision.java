package ble.version;

import analytics.pairs.HexByte;

/**
 * Two bytes plus a flag. Equal bytes with a different flag are not equal.
 */
public final class VulcanHwRevision implements BleVersion {
  public final byte major;

  public final byte minor;

  public final boolean isMinorHardwareVariant;

  public VulcanHwRevision(byte major, byte minor, boolean isMinorHardwareVariant) {
    this.major = major;
    this.minor = minor;
    this.isMinorHardwareVariant = isMinorHardwareVariant;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof VulcanHwRevision)) {
      return false;
    } else {
      VulcanHwRevision other = (VulcanHwRevision)o;
      if (this.major != other.major) {
        return false;
      } else if (this.minor != other.minor) {
        return false;
      } else {
        return this.isMinorHardwareVariant == other.isMinorHardwareVariant;
      }
    }
  }

  @Override
  public final int hashCode() {
    int majorHash = HexByte.hash(this.major);
    int minorHash = HexByte.hash(this.minor);
    minorHash += majorHash * 31;
    // Boolean.hashCode adds 1231 for true or 1237 for false to (majorHash*31+minorHash)*31.
    return Boolean.hashCode(this.isMinorHardwareVariant) + minorHash * 31;
  }

  @Override
  public final String toString() {
    StringBuilder start = new StringBuilder().append("BleVulcanHwRevision(major=");
    byte value = this.major;
    StringBuilder builder = start.append(HexByte.text(value)).append(", minor=");
    value = this.minor;
    builder = builder.append(HexByte.text(value)).append(", isMinorHardwareVariant=");
    boolean variant = this.isMinorHardwareVariant;
    // The flag prints as true or false, not through HexByte.text like the bytes.
    return builder.append(variant).append(')').toString();
  }
}
