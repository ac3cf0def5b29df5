package ble.version

/**
 * Two raw bytes. Two versions are equal only when both positions match.
 */
data class BytePairVersion(
  val first: UByte,
  val second: UByte,
) : BleVersion {
  override fun toString(): String = joinHex(listOf(first, second))
}
