/*
 * Names three account types; parseType maps an exact constant name to its type and anything
 * unmatched to PROD.
 */
package com.elnorel.elnorel.legacy.preferences

enum class AccountType {
    PROD, TEST, SANDBOX;

    companion object {
        fun parseType(enumString: String): AccountType {
            return try {
                AccountType.valueOf(enumString)
            } catch (e: Exception) {
                AccountType.PROD
            }
        }
    }
}
