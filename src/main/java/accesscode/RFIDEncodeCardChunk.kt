/*
 * Describes one chunk of card data to be written at an offset. Equality and hashing are overridden
 * because a data class would compare the byte array by reference, and two chunks holding the same
 * bytes in different arrays must match.
 */
package accesscode

typealias RFIDOffset = Int
typealias RFIDEncodingData = ByteArray

internal data class RFIDEncodeCardChunk(
  val encodeDataType: EncodeDataType,
  val offset: RFIDOffset,
  val encodingCardData: RFIDEncodingData) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as RFIDEncodeCardChunk

    if (encodeDataType != other.encodeDataType) return false
    if (offset != other.offset) return false
    // contentEquals compares the array element by element, not by identity.
    if (!encodingCardData.contentEquals(other.encodingCardData)) return false

    return true
  }

  /**
   * The hash combines the same three fields as equals and uses contentHashCode, so chunks that are
   * equal always hash alike.
   */
  override fun hashCode(): Int {
    var result = encodeDataType.hashCode()
    result = 31 * result + offset
    result = 31 * result + encodingCardData.contentHashCode()
    return result
  }
}
