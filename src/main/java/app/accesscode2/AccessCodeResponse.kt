/*
 * Carries a nullable list of pending access code strings, a list of page numbers pending deletion,
 * and optional request and current code strings. Equality and hashing compare all four by value.
 */
package app.accesscode2

class AccessCodeResponse(
  private val pendingAccessCodeList: List<String>?,
  private val pendingDeletePages: List<Int>,
  private val requestCode: String?,
  private val currentAccessCode: String?
) {
  fun getCurrentAccessCode(): String? {
    return currentAccessCode
  }

  fun getPendingAccessCodeList(): List<String>? {
    return pendingAccessCodeList
  }

  fun getPendingDeletePages(): List<Int> {
    return pendingDeletePages
  }

  fun getRequestCode(): String? {
    return requestCode
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AccessCodeResponse) return false

    // List equality compares element by element and order matters, so [1, 2] and [2, 1] differ.
    if (pendingAccessCodeList != other.pendingAccessCodeList) return false
    if (pendingDeletePages != other.pendingDeletePages) return false
    if (requestCode != other.requestCode) return false
    return currentAccessCode == other.currentAccessCode
  }

  override fun hashCode(): Int {
    // Calling hashCode on a null reference uses Kotlin's Any? extension, which yields 0, so null
    // fields hash without throwing.
    var result = pendingAccessCodeList.hashCode()
    result = 31 * result + pendingDeletePages.hashCode()
    result = 31 * result + requestCode.hashCode()
    result = 31 * result + currentAccessCode.hashCode()
    return result
  }

  override fun toString(): String {
    return "AccessCodeResponse(pendingAccessCodeList=$pendingAccessCodeList, pendingDeletePages=$pendingDeletePages, requestCode=$requestCode, currentAccessCode=$currentAccessCode)"
  }
}
