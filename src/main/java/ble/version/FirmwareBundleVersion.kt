package ble.version

/**
 * Five raw bytes and no interface. Equality needs all five to match, hardwareVariant included.
 */
data class FirmwareBundleVersion(
  val major: UByte,
  val minor: UByte,
  val sprint: UByte,
  val hardwareVariant: UByte,
  val build: UByte,
) {
  override fun toString(): String =
    "BleFirmwareBundleVersion(major=$major, minor=$minor, sprint=$sprint, hardwareVariant=$hardwareVariant, build=$build)"
}
