/*
 * An immutable triple of message delivery flags for notification, email and SMS, compared by
 * value.
 */
package feature.activitymessages;

public final class MessagesPreferences {

    private final boolean isNotificationEnabled;

    private final boolean isEmailEnabled;

    private final boolean isSmsEnabled;

    public MessagesPreferences(boolean isNotificationEnabled, boolean isEmailEnabled, boolean isSmsEnabled) {
        this.isNotificationEnabled = isNotificationEnabled;
        this.isEmailEnabled = isEmailEnabled;
        this.isSmsEnabled = isSmsEnabled;
    }

    /**
     * Every flag must be passed; to change just one, pass the other two from the getters.
     */
    public final MessagesPreferences copy(boolean isNotificationEnabled, boolean isEmailEnabled, boolean isSmsEnabled) {
        return new MessagesPreferences(isNotificationEnabled, isEmailEnabled, isSmsEnabled);
    }

    public final boolean isEmailEnabled() {
        return this.isEmailEnabled;
    }

    public final boolean isNotificationEnabled() {
        return this.isNotificationEnabled;
    }

    public final boolean isSmsEnabled() {
        return this.isSmsEnabled;
    }

    /**
     * Compares the flags one by one in declaration order, the same three fields hashCode uses, so
     * equal objects share a hash.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessagesPreferences)) {
            return false;
        }
        MessagesPreferences messagesPreferences = (MessagesPreferences) other;
        if (this.isNotificationEnabled != messagesPreferences.isNotificationEnabled) {
            return false;
        }
        if (this.isEmailEnabled != messagesPreferences.isEmailEnabled) {
            return false;
        }
        return this.isSmsEnabled == messagesPreferences.isSmsEnabled;
    }

    /**
     * Folds the flags left to right, multiplying by 31 before each addition; with 1231 for true,
     * all three true give ((1231 * 31 + 1231) * 31) + 1231 = 1222383.
     */
    public int hashCode() {
        return (((Boolean.hashCode(this.isNotificationEnabled) * 31) + Boolean.hashCode(this.isEmailEnabled)) * 31) + Boolean.hashCode(this.isSmsEnabled);
    }

    public String toString() {
        return "MessagesPreferences(isNotificationEnabled=" + this.isNotificationEnabled + ", isEmailEnabled=" + this.isEmailEnabled + ", isSmsEnabled=" + this.isSmsEnabled + ")";
    }
}
