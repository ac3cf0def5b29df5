/*
 * Names the credential kinds and maps their wire strings back to constants.
 */
package com.tallevo.model.supporting.credentials.schedule

enum class CredentialAccessType(val accessTypeStr: String) {
    FINGERPRINT_ACCESS("fingerprintAccess"),
    CONTACTLESS_KEY("contactlessKey"),
    ENTRY_CODE("entryCode"),
    FACE("face"),
    NONE("none"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive. Null or blank input gives NONE, while any
         * unmatched text gives UNKNOWN, and so does 'unknown' itself through the else branch.
         */
        internal fun translate(value: String?): CredentialAccessType {
            if (value.isNullOrBlank()) {
                return CredentialAccessType.NONE
            }
            return when (value) {
                FINGERPRINT_ACCESS.accessTypeStr -> CredentialAccessType.FINGERPRINT_ACCESS
                CONTACTLESS_KEY.accessTypeStr -> CredentialAccessType.CONTACTLESS_KEY
                ENTRY_CODE.accessTypeStr -> CredentialAccessType.ENTRY_CODE
                FACE.accessTypeStr -> CredentialAccessType.FACE
                NONE.accessTypeStr -> CredentialAccessType.NONE
                else -> CredentialAccessType.UNKNOWN
            }
        }
    }
}
