/*
 * Pairs an optional device id with an optional access code. It equals only another
 * RemoteClientAccessCode whose two strings match, and a null field hashes as 0 through Kotlin's
 * nullable hashCode.
 */
package app.accesscode2

class RemoteClientAccessCode(
  private val deviceId: String?,
  private val accessCode: String?
) {
  fun getAccessCode(): String? {
    return accessCode
  }

  fun getDeviceId(): String? {
    return deviceId
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RemoteClientAccessCode) return false

    if (deviceId != other.deviceId) return false
    return accessCode == other.accessCode
  }

  override fun hashCode(): Int {
    var result = deviceId.hashCode()
    result = 31 * result + accessCode.hashCode()
    return result
  }

  override fun toString(): String {
    return "RemoteClientAccessCode(deviceId=$deviceId, accessCode=$accessCode)"
  }
}
