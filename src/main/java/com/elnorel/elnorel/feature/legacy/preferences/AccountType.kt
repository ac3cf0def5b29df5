/*
 * Lists the account environments, each with a display name, and maps a stored constant name back
 * to a value.
 */
package com.elnorel.elnorel.feature.legacy.preferences

enum class AccountType(val uiName: String) {
    PROD("production"),
    TEST("staging"),
    SANDBOX("sandbox"),
    CUSTOM("custom"),
    ;

    companion object {
        fun parseOrDefault(enumString: String): AccountType {
            return try {
                // Matches the constant name, such as "TEST" and not "staging"; any failure,
                // including an unknown name, yields PROD.
                AccountType.valueOf(enumString)
            } catch (e: Exception) {
                PROD
            }
        }
    }
}
