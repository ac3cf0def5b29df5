/*
 * Groups a confirmation code, a numeric uuid, an access code count, a list of pages and a list of
 * removable page indexes. Only the confirmation code can be read outside the module. The count has
 * no getter and appears only in equality, hashing and toString.
 */
package app.accesscode2

class SupervisedAccessCodePageBundle(
  private val confirmationCode: String,
  private val uuid: Long,
  private val accessCodeCount: Int,
  private val accessCodePages: List<AccessCodePage>,
  private val removablePageIndexs: List<Int>
) {
  internal fun getAccessCodePages(): List<AccessCodePage> {
    return accessCodePages
  }

  fun getConfirmationCode(): String {
    return confirmationCode
  }

  internal fun getRemovablePageIndexs(): List<Int> {
    return removablePageIndexs
  }

  internal fun getUuid(): Long {
    return uuid
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SupervisedAccessCodePageBundle) return false

    if (confirmationCode != other.confirmationCode) return false
    if (uuid != other.uuid) return false
    if (accessCodeCount != other.accessCodeCount) return false
    // Compares pages in order through AccessCodePage.equals, so pages with the same bytes in
    // different arrays still match.
    if (accessCodePages != other.accessCodePages) return false
    return removablePageIndexs == other.removablePageIndexs
  }

  override fun hashCode(): Int {
    var result = confirmationCode.hashCode()
    // Long.hashCode xors the high and low 32 bits.
    result = 31 * result + uuid.hashCode()
    result = 31 * result + accessCodeCount.hashCode()
    result = 31 * result + accessCodePages.hashCode()
    result = 31 * result + removablePageIndexs.hashCode()
    return result
  }

  override fun toString(): String {
    return "SupervisedAccessCodePageBundle(confirmationCode=$confirmationCode, uuid=$uuid, accessCodeCount=$accessCodeCount, accessCodePages=$accessCodePages, removablePageIndexs=$removablePageIndexs)"
  }
}
