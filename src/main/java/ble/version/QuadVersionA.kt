package ble.version

/**
 * Four raw bytes compared position by position. Equals and hashCode both use all four, so they
 * stay consistent.
 */
data class QuadVersionA(
  val first: UByte,
  val second: UByte,
  val third: UByte,
  val fourth: UByte,
) : BleVersion {
  // Bytes are passed in field order, first to fourth.
  override fun toString(): String = joinHex(listOf(first, second, third, fourth))
}
