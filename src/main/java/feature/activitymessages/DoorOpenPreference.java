/*
 * An immutable pair of door-open delivery flags, one for notifications and one for email, compared
 * by value.
 */
package feature.activitymessages;

public final class DoorOpenPreference {

    private final boolean isNotificationEnabled;

    private final boolean isEmailEnabled;

    public DoorOpenPreference(boolean isNotificationEnabled, boolean isEmailEnabled) {
        this.isNotificationEnabled = isNotificationEnabled;
        this.isEmailEnabled = isEmailEnabled;
    }

    /**
     * Takes both values explicitly and has no defaults, so to keep a flag, pass its current value.
     */
    public final DoorOpenPreference copy(boolean isNotificationEnabled, boolean isEmailEnabled) {
        return new DoorOpenPreference(isNotificationEnabled, isEmailEnabled);
    }

    public final boolean isEmailEnabled() {
        return this.isEmailEnabled;
    }

    public final boolean isNotificationEnabled() {
        return this.isNotificationEnabled;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DoorOpenPreference)) {
            return false;
        }
        DoorOpenPreference doorOpenPreference = (DoorOpenPreference) other;
        if (this.isNotificationEnabled != doorOpenPreference.isNotificationEnabled) {
            return false;
        }
        return this.isEmailEnabled == doorOpenPreference.isEmailEnabled;
    }

    /**
     * Computes 31 times the first flag's hash plus the second's; Boolean.hashCode gives 1231 for
     * true and 1237 for false, so (true, false) hashes to 1231 * 31 + 1237 = 39398.
     */
    public int hashCode() {
        return (Boolean.hashCode(this.isNotificationEnabled) * 31) + Boolean.hashCode(this.isEmailEnabled);
    }

    public String toString() {
        return "DoorOpenPreference(isNotificationEnabled=" + this.isNotificationEnabled + ", isEmailEnabled=" + this.isEmailEnabled + ")";
    }
}
