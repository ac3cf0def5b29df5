package ble.version

/**
 * Two bytes plus a flag. Equal bytes with a different flag are not equal.
 */
data class VulcanHwRevision(
  val major: UByte,
  val minor: UByte,
  val isMinorHardwareVariant: Boolean,
) : BleVersion {
  // The flag prints as true or false, the bytes as unsigned numbers.
  override fun toString(): String = "BleVulcanHwRevision(major=$major, minor=$minor, isMinorHardwareVariant=$isMinorHardwareVariant)"
}
