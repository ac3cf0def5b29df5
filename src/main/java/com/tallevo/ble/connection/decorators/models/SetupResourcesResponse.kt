package com.tallevo.ble.connection.decorators.models

import com.google.gson.annotations.SerializedName as NameAlias

data class SetupResourcesResponse(
    val setupFlow: SetupFlow?
) {
    /**
     * value repeats the NameAlias string. DEVICE_AVAILABLE_TO_PROVISION maps to
     * availableToProvision, not to its constant name.
     */
    enum class SetupFlow(val value: String) {
        @NameAlias("deviceOwnedByCurrentUser")
        DEVICE_OWNED_BY_CURRENT_USER("deviceOwnedByCurrentUser"),

        @NameAlias("deviceOwnedBySomeoneElse")
        DEVICE_OWNED_BY_SOMEONE_ELSE("deviceOwnedBySomeoneElse"),

        @NameAlias("availableToProvision")
        DEVICE_AVAILABLE_TO_PROVISION("availableToProvision"),

        @NameAlias("unknown")
        UNKNOWN("unknown"),
    }
}
