/*
 * Enumerates legacy error categories, each tied to a numeric code spaced a thousand apart, and
 * builds private lookup maps from code and from upper-cased description to the constant.
 */
package com.elnorel.elnorel.core.legacy.errors

enum class BmxErrorType(val code: Int) {

    GENERAL_ERROR(1000),
    APOLLO_EXCEPTION(2000),
    NETWORK_EXCEPTION(3000),
    ;

    companion object {

        private val errorMap = BmxErrorType.values().associateBy(BmxErrorType::code)

        private val descriptionMap = mapOf(
                "GENERAL ERROR" to GENERAL_ERROR,
                "APOLLO EXCEPTION" to APOLLO_EXCEPTION,
                "NETWORK EXCEPTION" to NETWORK_EXCEPTION
        ).mapKeys { it.key.uppercase() }
    }
}
