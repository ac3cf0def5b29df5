/*
 * Holds one access code page: data bytes, a byte index and signature bytes. The getters return the
 * stored arrays themselves, and equality, hashing and text form use array contents.
 */
package app.accesscode2

import java.util.Arrays

class AccessCodePage(
  private val data: ByteArray,
  private val index: Byte,
  private val signature: ByteArray
) {
  fun getData(): ByteArray {
    return data
  }

  fun getIndex(): Byte {
    return index
  }

  fun getSignature(): ByteArray {
    return signature
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as AccessCodePage

    // contentEquals compares elements, while == on ByteArray compares references, so equal bytes
    // in two different arrays would not match.
    if (!data.contentEquals(other.data)) return false
    if (index != other.index) return false
    if (!signature.contentEquals(other.signature)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = data.contentHashCode()
    result = 31 * result + index
    result = 31 * result + signature.contentHashCode()
    return result
  }

  override fun toString(): String {
    return "AccessCodePage(data=${data.contentToString()}, index=$index, signature=${signature.contentToString()})"
  }
}
