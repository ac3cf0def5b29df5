/*
 * Wraps the single setup flow parsed from JSON. It says whether the device belongs to the current
 * user, belongs to someone else, or is available to provision.
 */
package com.tallevo.ble.connection.decorators.models

import com.google.gson.annotations.SerializedName

data class SetupResourcesResponse(
    val setupFlow: SetupFlow?
) {
    /**
     * value repeats the SerializedName string. DEVICE_AVAILABLE_TO_PROVISION maps to
     * availableToProvision, not to its constant name.
     */
    enum class SetupFlow(val value: String) {
        @SerializedName("deviceOwnedByCurrentUser")
        DEVICE_OWNED_BY_CURRENT_USER("deviceOwnedByCurrentUser"),

        @SerializedName("deviceOwnedBySomeoneElse")
        DEVICE_OWNED_BY_SOMEONE_ELSE("deviceOwnedBySomeoneElse"),

        @SerializedName("availableToProvision")
        DEVICE_AVAILABLE_TO_PROVISION("availableToProvision"),

        /**
         * Gson picks UNKNOWN only when the JSON holds the string "unknown". It does not fall back
         * to it for other strings.
         */
        @SerializedName("unknown")
        UNKNOWN("unknown"),
    }
}
