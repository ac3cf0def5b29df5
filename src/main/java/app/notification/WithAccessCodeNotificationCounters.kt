/*
 * Pairs a general count with an access-code count, using value equality so two instances match
 * exactly when both counts match.
 */
package app.notification

class WithAccessCodeNotificationCounters(override val general: UInt, val accessCode: UInt) : NotificationCounters(general) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WithAccessCodeNotificationCounters) return false
        if (general != other.general) return false
        if (accessCode != other.accessCode) return false

        return true
    }

    /**
     * Combines both counts with multiplier 31, consistent with equals so equal instances hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = general.hashCode()
        result = 31 * result + accessCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "WithAccessCodeNotificationCounters(general=$general, accessCode=$accessCode)"
    }
}
