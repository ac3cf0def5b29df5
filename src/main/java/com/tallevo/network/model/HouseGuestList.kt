/*
 * Exposes a map of named user lists as typed properties, each looked up again on every access. A
 * missing key yields an empty list rather than null, so callers can iterate any category without
 * null checks.
 */
package com.tallevo.network.model

data class HouseGuestList(
    val mappedUserLists: Map<String, List<HouseUser>>
) {
    val owners: List<HouseUser> get() = mappedUserLists[KEY_OWNERS] ?: emptyList()
    val guests: List<HouseUser> get() = mappedUserLists[KEY_GUESTS] ?: emptyList()
    val invitations: List<HouseUser> get() = mappedUserLists[KEY_INVITATIONS] ?: emptyList()
    val pinOnly: List<HouseUser> get() = mappedUserLists[KEY_PIN_ONLY] ?: emptyList()
    val fingerprintOnly: List<HouseUser> get() = mappedUserLists[KEY_FINGER_ONLY] ?: emptyList()
    val rfidOnly: List<HouseUser> get() = mappedUserLists[KEY_RFID_ONLY] ?: emptyList()
    val associatedPinToFingerOnly: List<HouseUser>
        get() = mappedUserLists[KEY_ASSOCIATED_PIN_TO_FINGER_ONLY] ?: emptyList()

    /**
     * Each key must match the map's key text exactly; a misspelled key does not fail but reads as
     * an empty list.
     */
    private companion object {
        private const val KEY_OWNERS = "owners"
        private const val KEY_GUESTS = "guests"
        private const val KEY_INVITATIONS = "invitations"
        private const val KEY_PIN_ONLY = "pinOnly"
        private const val KEY_FINGER_ONLY = "fingerOnly"
        private const val KEY_RFID_ONLY = "rfidOnly"
        private const val KEY_ASSOCIATED_PIN_TO_FINGER_ONLY = "associatedPinToFingerOnly"
    }
}
