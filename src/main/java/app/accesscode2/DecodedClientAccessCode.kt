/*
 * Pairs an optional device id with an optional access code and gives the pair value equality and
 * hashing.
 */
package app.accesscode2

class DecodedClientAccessCode(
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
        if (this === other) {
            return true
        }
        // An instance of any other type is never equal, even a RemoteClientAccessCode with the
        // same two strings.
        if (other !is DecodedClientAccessCode) {
            return false
        }
        if (deviceId != other.deviceId) {
            return false
        }
        return accessCode == other.accessCode
    }

    override fun hashCode(): Int {
        // A null field contributes 0.
        var result: Int = deviceId.hashCode()
        result = 31 * result + accessCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "DecodedClientAccessCode(deviceId=" + deviceId + ", accessCode=" + accessCode + ")"
    }
}
