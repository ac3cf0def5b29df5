/*
 * Maps access-level strings to a fixed set of enum values. Several strings collapse to one
 * constant, and input that matches none of them falls back to UNKNOWN.
 */
package com.tallevo.model.manageduser

enum class AccessLevel {
    OWNER,
    MANAGER,
    GUEST,
    NONE,
    KEYPAD_ONLY,
    RFID_ONLY,
    FINGERPRINT_ONLY,
    UNKNOWN;

    companion object {
        private const val OWNER_STR = "owner"
        private const val SUPER_USER_STR = "superuser"
        private const val MANAGER_STR = "manager"
        private const val USER_STR = "user"
        private const val GUEST_STR = "guest"
        private const val KEYPAD_ONLY_STR = "keypadOnly"
        private const val RFID_ONLY_STR = "contactlessKeyOnly"
        private const val FINGERPRINT_ONLY_STR = "fingerprintOnly"
        private const val ASSOCIATED_PIN_ONLY_FINGERPRINT_STR = "associatedPinToFingerOnly"
        /**
         * This is public, unlike the other strings, because UserAccessibleAlarm passes it to
         * translate when alarm data is missing, which yields NONE.
         */
        const val NONE_STR = "none"

        /**
         * Matching is exact and case-sensitive, so "Owner" returns UNKNOWN. "superuser" gives
         * OWNER, "user" gives GUEST, and both fingerprint strings give FINGERPRINT_ONLY.
         */
        internal fun translate(value: String): AccessLevel {
            return when (value) {
                OWNER_STR, SUPER_USER_STR -> OWNER
                MANAGER_STR -> MANAGER
                GUEST_STR, USER_STR -> GUEST
                NONE_STR -> NONE
                KEYPAD_ONLY_STR -> KEYPAD_ONLY
                RFID_ONLY_STR -> RFID_ONLY
                FINGERPRINT_ONLY_STR, ASSOCIATED_PIN_ONLY_FINGERPRINT_STR -> FINGERPRINT_ONLY
                else -> UNKNOWN
            }
        }
    }
}
